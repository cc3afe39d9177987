/*
 * Recomputes a logged flight's summary by replaying its stored track points. recalculateFlight
 * loads the points from FlightLogDatabase and feeds each one in cursor order to addSample.
 * addSample updates altitude extremes, start and landing values, times and a smoothed climb rate,
 * and keeps the first and every fifth position for the distance search. On the first sample it
 * also resolves a place name through the Android Geocoder, and fetches current weather over HTTP
 * when the weather option is on and premium is unlocked. Distance and turnpoints are computed
 * lazily by optimize when first requested, so they should be read only after all samples are
 * added; RecalcOptions chooses which results are written back.
 */
package com.cyriria.parajournal.utilities;

import android.content.Context;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.maps.model.LatLng;
import com.cyriria.parajournal.R;
import com.cyriria.parajournal.database.FlightLogDatabase;
import com.cyriria.parajournal.billing.Billing;
import com.cyriria.parajournal.flightdetail.TrackPoint;
import com.cyriria.parajournal.flightlog.FlightLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class FlightComputer {
    /**
     * Used for strings, analytics and geocoding, and cast to ResultCallback in notifyProgress to
     * report distance-search progress.
     */
    private Context context;
    private RecalcOptions options;
    private int cloudCover;
    private int landingAltitude;
    private int maxAltitude;
    private int minAltitude;
    /**
     * Previous sample's raw reading from the chosen altitude source; zero marks a missing reading.
     */
    private int prevAltitude;
    private int sampleCount;
    private String siteName;
    private int startAltitude;
    private int temperature;
    private int windBearing;
    private long endTime;
    private long prevTime;
    private long startTime;
    private float distance;
    private float maxVario;
    private float minVario;
    private float windSpeed;
    /**
     * Decided on the first sample and kept for the whole flight.
     */
    private boolean useBaroAltitude;
    /**
     * Null until optimize runs; afterwards either six points or an empty array.
     */
    private LatLng[] turnpoints;
    /**
     * Sliding window of per-sample altitude and time changes behind the averaged vario in
     * addSample.
     */
    private LinkedList<Integer> altitudeDeltas;
    /**
     * Positions in degrees of the first sample and every fifth sample, the candidates for
     * turnpoints.
     */
    private LinkedList<LatLng> points;
    private LinkedList<Long> timeDeltas;

    public FlightComputer(Context context) {
        this(context, null);
    }

    /**
     * The vario extremes start at opposite sentinels, -20 for the maximum and 20 for the minimum,
     * so the first sample's vario of zero replaces both. A null options object means every result
     * is recalculated.
     */
    public FlightComputer(Context context, RecalcOptions options) {
        useBaroAltitude = true;
        maxVario = -20f;
        minVario = 20f;
        sampleCount = 0;
        turnpoints = null;
        prevAltitude = 0;
        prevTime = 0;
        this.context = context;
        altitudeDeltas = new LinkedList<>();
        timeDeltas = new LinkedList<>();
        points = new LinkedList<>();
        if (options == null) {
            this.options = new RecalcOptions();
            this.options.setAll(true);
        } else {
            this.options = options;
        }
        logRecalcOptions();
    }

    // Great-circle distance in kilometres (haversine formula)
    private float distanceKm(LatLng latLng1, LatLng latLng2) {
        // Degree differences are converted to radians; with the 6371 km Earth radius, points one
        // degree of latitude apart give about 111.2 km.
        double dLat = ((latLng2.latitude - latLng1.latitude) * Math.PI) / 180.0d;
        double dLon = ((latLng2.longitude - latLng1.longitude) * Math.PI) / 180.0d;
        double a = (Math.sin(dLat / 2.0d) * Math.sin(dLat / 2.0d)) + (Math.cos((latLng1.latitude * Math.PI) / 180.0d) * Math.cos((latLng2.latitude * Math.PI) / 180.0d) * Math.sin(dLon / 2.0d) * Math.sin(dLon / 2.0d));
        return (float) ((Math.atan2(Math.sqrt(a), Math.sqrt(1.0d - a)) * 2.0d) * 6371.0d);
    }

    /**
     * Replays every track point of the flight, then overwrites only the record fields whose option
     * flag is set. Returns flightId on every path.
     */
    static long recalculateFlight(Context context, long flightId, RecalcOptions options) {
        FlightLogDatabase db = FlightLogDatabase.getInstance(context);
        db.ensureOpen();
        FlightComputer flightComputer = new FlightComputer(context, options);
        FlightLog fLog = db.getFlight(flightId);
        Cursor trackCursor = db.queryTrackPoints(flightId, 0);
        // Without track points there is nothing to replay, and the flight is left unchanged.
        if (trackCursor.getCount() == 0) {
            trackCursor.close();
            return flightId;
        }
        if (trackCursor.getCount() > 0) {
            trackCursor.moveToFirst();
            while (!trackCursor.isAfterLast()) {
                flightComputer.addSample(TrackPoint.fromCursor(trackCursor));
                trackCursor.moveToNext();
            }
        }
        trackCursor.close();
        if (options.distance) {
            fLog.distance = flightComputer.getDistance();
            // Old type-2 rows are deleted before the new turnpoints are inserted, so repeated
            // recalculation does not accumulate them. Coordinates are stored as integer
            // microdegrees, e.g. 46.123456 becomes 46123456.
            db.deleteTrackPointsByType(flightId, 2);
            for (LatLng trackpoint : flightComputer.getTurnpoints()) {
                TrackPoint pt = new TrackPoint();
                pt.pointType = 2;
                pt.latitude = (int) (trackpoint.latitude * 1000000.0d);
                pt.longitude = (int) (trackpoint.longitude * 1000000.0d);
                pt.flightId = flightId;
                db.addTrackPoint(pt);
            }
        }
        // This writes to the caller's options object, so an empty or unknown stored site is
        // replaced by the geocoded name.
        if (fLog.startLocation.isEmpty() || fLog.startLocation.equals(context.getString(R.string.unknown))) {
            options.site = true;
        }
        // Each field keeps its stored value unless its option flag is set.
        fLog.startLocation = options.site ? flightComputer.getSiteName() : fLog.startLocation;
        fLog.startDateTime = options.startDateTime ? flightComputer.getStartTime() : fLog.startDateTime;
        fLog.maxAltitude = options.minMaxAltitude ? flightComputer.getMaxAltitude() : fLog.maxAltitude;
        fLog.minAltitude = options.minMaxAltitude ? flightComputer.getMinAltitude() : fLog.minAltitude;
        fLog.startAltitude = options.startLandingAltitude ? flightComputer.getStartAltitude() : fLog.startAltitude;
        fLog.endAltitude = options.startLandingAltitude ? flightComputer.getLandingAltitude() : fLog.endAltitude;
        fLog.maxVario = options.varioRate ? flightComputer.getMaxVario() : fLog.maxVario;
        fLog.minVario = options.varioRate ? flightComputer.getMinVario() : fLog.minVario;
        fLog.distance = options.distance ? flightComputer.getDistance() : fLog.distance;
        fLog.duration = options.duration ? flightComputer.getDuration() : fLog.duration;
        fLog.windDirection = options.weather ? flightComputer.getWindBearing() : fLog.windDirection;
        fLog.windSpeed = options.weather ? flightComputer.getWindSpeed() : fLog.windSpeed;
        fLog.temperature = options.weather ? flightComputer.getTemperature() : fLog.temperature;
        fLog.cloudCover = options.weather ? flightComputer.getCloudCover() : fLog.cloudCover;
        db.updateFlight(fLog);
        return flightId;
    }

    /**
     * Asks the Geocoder for one English address, preferring the locality and falling back to the
     * administrative area. A lookup error, no result, or a null or empty name all yield the
     * localized unknown string.
     */
    private String findLocality(double latitude, double longitude) {
        String locality;
        Geocoder geocoder = new Geocoder(context, Locale.ENGLISH);
        List<Address> locations = null;
        try {
            locations = geocoder.getFromLocation(latitude, longitude, 1);
        } catch (IOException e) {
            AnalyticsLogger.logError("FlightComputerClass", "Error fetching start location", context);
        }
        String address = "";
        if (!(locations == null || locations.isEmpty() || locations.get(0) == null)) {
            if (locations.get(0).getLocality() != null) {
                address = locations.get(0).getLocality();
            } else {
                address = locations.get(0).getAdminArea();
            }
        }
        locality = address;
        if (locality == null || locality.isEmpty()) {
            locality = context.getString(R.string.unknown);
        }
        return locality;
    }

    /**
     * Fills temperature, windSpeed, windBearing and cloudCover from the response's "currently"
     * object. A network, empty-body or JSON failure is only logged, and any field not yet assigned
     * keeps its previous value.
     */
    private void fetchWeather(double latitude, double longitude, long timestamp) {
        // The timestamp is in milliseconds; the request takes seconds. The system property
        // "weather.server" can point the request at another server.
        String apiUrl = String.format(System.getProperty("weather.server", "https://api.darksky.net") + "/forecast/YOUR_DARKSKY_API_KEY/%s,%s,%s?exclude=flags,alerts,daily,minutely,hourly&units=si", latitude, longitude, timestamp / 1000);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(apiUrl).openConnection();
            try {
                // The whole body is collected into one string before parsing.
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder response = new StringBuilder();
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    response.append(line);
                    response.append("\n");
                }
                reader.close();
                if (response.toString().isEmpty()) {
                    AnalyticsLogger.logError("FlightComputerClass", "DarkSky API: " + response.toString(), context);
                    return;
                }
                try {
                    JSONObject data = ((JSONObject) new JSONTokener(response.toString()).nextValue()).getJSONObject("currently");
                    this.temperature = (int) Math.round(data.getDouble("temperature"));
                    // Positive speeds are converted to knots by UnitConverter; zero or negative
                    // speeds become 0.
                    this.windSpeed = data.getDouble("windSpeed") > 0.0d ? UnitConverter.convertWindSpeedToKnots((float) data.getDouble("windSpeed"), 1) : 0.0f;
                    this.windBearing = data.getInt("windBearing");
                    // The fraction is scaled to eighths: 0.4 gives round(3.2) = 3.
                    this.cloudCover = (int) Math.round(data.getDouble("cloudCover") * 8.0d);
                } catch (JSONException e) {
                    AnalyticsLogger.logError("FlightComputerClass", e.getMessage(), this.context);
                }
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            AnalyticsLogger.logError("FlightComputerClass", e.getMessage(), this.context);
        }
    }

    /**
     * Requires context to implement ResultCallback. The callback receives total, then progress, a
     * message and a finished flag; once progress reaches total, the done string replaces the
     * distance-optimizing one.
     */
    private void notifyProgress(int progress, int total) {
        boolean finished = progress >= total;
        ((ResultCallback) this.context).onResult(total, progress, this.context.getString(finished ? R.string.importIGC_done : R.string.recalculate_optimizeDistance), finished, 0L);
    }

    // Chooses six sampled points, five legs, that maximize the summed leg distance
    private void optimize() {
        // buckets[legs][k] holds the longest chain of that many legs found so far ending at
        // sampled point k, with its total in distance and each leg's start index in chain. Row 0
        // is never written and is the base for one-leg chains.
        SampleBuffer[][] buckets = new SampleBuffer[6][this.points.size()];
        for (int i = 0; i < 6; i++) {
            for (int j = 0; j < this.points.size(); j++) {
                buckets[i][j] = new SampleBuffer();
            }
        }
        AnalyticsLogger.logInfo("FlightComputerClass", "getTPFreeFlight");
        // Each pass extends the previous row by one leg: for every end k it tries each earlier j
        // and keeps the best total. Five passes over n points cost about 5·n²/2 distance
        // evaluations, so 1,000 points give roughly 2.5 million.
        for (int legs = 1; legs < 6; legs++) {
            int j;
            float newVal;
            // At legs = 5 this already reports finished with the done message.
            notifyProgress(legs, 5);
            int k = 0;
            while (k < this.points.size()) {
                for (j = 0; j < k; j++) {
                    LatLng lastPoint = this.points.get(k);
                    LatLng currentPoint = this.points.get(j);
                    // A leg is skipped when either end has zero latitude or longitude.
                    if (!(lastPoint.latitude == 0.0d || lastPoint.longitude == 0.0d || currentPoint.latitude == 0.0d || currentPoint.longitude == 0.0d)) {
                        newVal = buckets[legs - 1][j].distance + distanceKm(currentPoint, lastPoint);
                        // Only a strictly longer total replaces the cell, so among equal totals
                        // the first j tried, the smallest, is kept.
                        if (newVal > buckets[legs][k].distance) {
                            buckets[legs][k].distance = newVal;
                            // Copy the predecessor's first legs-1 indices before adding j, so each
                            // cell keeps its own chain and is never aliased to the row above.
                            System.arraycopy(buckets[legs - 1][j].chain, 0, buckets[legs][k].chain, 0, legs - 1);
                            buckets[legs][k].chain[legs - 1] = j;
                        }
                    }
                }
                k++;
            }
        }
        float maxDist = 0f;
        int maxIdx = -1;
        // Strict comparison keeps the lowest end index among equal best totals.
        for (int j = 0; j < this.points.size(); j++) {
            if (maxDist < buckets[5][j].distance) {
                maxDist = buckets[5][j].distance;
                maxIdx = j;
            }
        }
        // No chain has a positive length (too few fixes): there are no turnpoints and no distance.
        if (maxIdx < 0) {
            this.turnpoints = new LatLng[0];
            this.distance = 0f;
            notifyProgress(1, 1);
            return;
        }
        LatLng[] bestChain = new LatLng[6];
        // The five stored indices are the start points of the five legs, and maxIdx is the end
        // of the best chain, so the six turnpoints add up to the distance.
        bestChain[0] = this.points.get(buckets[5][maxIdx].chain[0]);
        bestChain[1] = this.points.get(buckets[5][maxIdx].chain[1]);
        bestChain[2] = this.points.get(buckets[5][maxIdx].chain[2]);
        bestChain[3] = this.points.get(buckets[5][maxIdx].chain[3]);
        bestChain[4] = this.points.get(buckets[5][maxIdx].chain[4]);
        bestChain[5] = this.points.get(maxIdx);
        this.turnpoints = bestChain;
        this.distance = maxDist;
        notifyProgress(1, 1);
    }

    /**
     * Sends one analytics event for each enabled option.
     */
    private void logRecalcOptions() {
        if (this.options.distance) {
            AnalyticsLogger.trackEvent(this.context, "FlightComputerClass", "Recalculation", "Distance");
        }
        if (this.options.duration) {
            AnalyticsLogger.trackEvent(this.context, "FlightComputerClass", "Recalculation", "Duration");
        }
        if (this.options.minMaxAltitude) {
            AnalyticsLogger.trackEvent(this.context, "FlightComputerClass", "Recalculation", "Min/Max altitude");
        }
        if (this.options.startDateTime) {
            AnalyticsLogger.trackEvent(this.context, "FlightComputerClass", "Recalculation", "Start date and time");
        }
        if (this.options.startLandingAltitude) {
            AnalyticsLogger.trackEvent(this.context, "FlightComputerClass", "Recalculation", "Start / Landing altitude");
        }
        if (this.options.site) {
            AnalyticsLogger.trackEvent(this.context, "FlightComputerClass", "Recalculation", "Site");
        }
        if (this.options.varioRate) {
            AnalyticsLogger.trackEvent(this.context, "FlightComputerClass", "Recalculation", "Vario rate");
        }
        if (this.options.weather) {
            AnalyticsLogger.trackEvent(this.context, "FlightComputerClass", "Recalculation", "Weather (Premium)");
        }
    }

    /**
     * Sums the current window; addSample calls it after appending the newest delta and before
     * dropping the oldest.
     */
    private int sumAltitudeDeltas() {
        int sum = 0;
        ListIterator<Integer> listIter = this.altitudeDeltas.listIterator();
        while (listIter.hasNext()) {
            sum += listIter.next();
        }
        return sum;
    }

    /**
     * Same as sumAltitudeDeltas, for the time window in milliseconds.
     */
    private long sumTimeDeltas() {
        long sum = 0;
        ListIterator<Long> listIter = this.timeDeltas.listIterator();
        while (listIter.hasNext()) {
            sum += listIter.next();
        }
        return sum;
    }

    public int getCloudCover() {
        return this.cloudCover;
    }

    public int getLandingAltitude() {
        return this.landingAltitude;
    }

    public int getMaxAltitude() {
        return this.maxAltitude;
    }

    public int getMinAltitude() {
        return this.minAltitude;
    }

    public int getStartAltitude() {
        return this.startAltitude;
    }

    public int getTemperature() {
        return this.temperature;
    }

    public int getWindBearing() {
        return this.windBearing;
    }

    /**
     * Runs optimize on demand. A zero result is not cached, so each call while the distance is
     * zero repeats the search.
     */
    public float getDistance() {
        if (this.distance == 0.0f) {
            optimize();
        }
        return this.distance;
    }

    public float getMaxVario() {
        return this.maxVario;
    }

    public float getMinVario() {
        return this.minVario;
    }

    public float getWindSpeed() {
        return this.windSpeed;
    }

    /**
     * Milliseconds from first to last sample. If the end is earlier than the start, one day
     * (86,400,000 ms) is added: a start of 86,000,000 and an end of 600,000 give 1,000,000 ms.
     */
    public long getDuration() {
        return this.endTime < this.startTime ? (this.endTime - this.startTime) + 86400000 : this.endTime - this.startTime;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public String getSiteName() {
        return this.siteName;
    }

    /**
     * Runs optimize on the first call; later calls return the same array, which is empty when no
     * chain was found.
     */
    public LatLng[] getTurnpoints() {
        if (this.turnpoints == null) {
            optimize();
        }
        return this.turnpoints;
    }

    /**
     * Samples are expected in time order, one per call, since every delta is taken against the
     * previous call's sample.
     */
    public void addSample(TrackPoint sample) {
        float vario;
        this.sampleCount++;
        if (this.sampleCount == 1) {
            vario = 0.0f;
            // A nonzero barometric reading on the first sample selects barometric altitude for the
            // whole flight; otherwise GPS is used.
            this.useBaroAltitude = sample.altitudeBaro != 0;
            this.maxAltitude = sample.altitudeGps == 0 ? sample.altitudeBaro : sample.altitudeGps;
            this.minAltitude = sample.altitudeGps == 0 ? sample.altitudeBaro : sample.altitudeGps;
            this.startAltitude = sample.altitudeGps == 0 ? sample.altitudeBaro : sample.altitudeGps;
            this.startTime = sample.timeStamp;
            // Weather and geocoding use only the first fix's position and time.
            if (this.options.weather && Billing.isPremiumUnlocked(this.context)) {
                fetchWeather(sample.latitude / 1000000.0d, sample.longitude / 1000000.0d, sample.timeStamp);
            }
            if (this.siteName == null) {
                this.siteName = "";
            }
            // siteName starts null and is assigned only here, so the first sample always geocodes
            // the start position.
            this.siteName = (this.siteName.isEmpty() || this.siteName.equals("?")) ? findLocality(sample.latitude / 1000000.0d, sample.longitude / 1000000.0d) : this.siteName;
        } else {
            int altitude = this.useBaroAltitude ? sample.altitudeBaro : sample.altitudeGps;
            // A zero reading counts as missing and repeats the previous altitude. After a missing
            // previous reading, the first nonzero one becomes its own baseline, so neither case
            // produces a false climb or sink.
            if (altitude == 0) {
                altitude = this.prevAltitude;
            } else if (this.prevAltitude == 0) {
                this.prevAltitude = altitude;
            }
            int deltaAltitude = altitude - this.prevAltitude;
            long deltaTime = sample.timeStamp - this.prevTime;

            this.altitudeDeltas.addLast(deltaAltitude);
            this.timeDeltas.addLast(deltaTime);

            int totalDelta = sumAltitudeDeltas();
            long totalTime = sumTimeDeltas();
            // Until the window spans more than 3,000 ms, vario is the raw change since the
            // previous sample. After that each call drops the oldest entry, so the window slides
            // with a fixed count. Vario is then the sum taken before the drop, divided by whole
            // seconds: deltas of 2, 1, 3 and 2 m at 1,000 ms each give 8 m over 4 s, a vario of
            // 2.0. Here totalTime exceeds 3,000, so the divisor is at least 3.
            if (this.sampleCount <= 2 || totalTime <= 3000) {
                vario = (float) deltaAltitude;
            } else {
                this.altitudeDeltas.removeFirst();
                this.timeDeltas.removeFirst();
                vario = ((float) totalDelta) / ((float) (totalTime / 1000));
            }
        }
        // These take the raw reading, not the substitute for a zero, so a zero landing reading
        // yields 0 and the next sample restarts its baseline.
        this.landingAltitude = this.useBaroAltitude ? sample.altitudeBaro : sample.altitudeGps;
        this.endTime = sample.timeStamp;
        this.prevAltitude = this.useBaroAltitude ? sample.altitudeBaro : sample.altitudeGps;
        this.prevTime = sample.timeStamp;
        this.maxVario = Math.max(this.maxVario, vario);
        this.minVario = Math.min(this.minVario, vario);
        // After the first sample, the altitude extremes come only from nonzero GPS readings, even
        // when vario uses barometric altitude.
        if (sample.altitudeGps != 0) {
            this.maxAltitude = Math.max(this.maxAltitude, sample.altitudeGps);
            this.minAltitude = Math.min(this.minAltitude, sample.altitudeGps);
        }
        // Samples 1, 5, 10, 15 and so on are kept, so 12 samples give three candidate points.
        if (this.sampleCount == 1 || this.sampleCount % 5 == 0) {
            this.points.addLast(new LatLng(sample.latitude / 1000000.0d, sample.longitude / 1000000.0d));
        }
    }

    /**
     * Flags naming which flight fields recalculateFlight overwrites; each starts false.
     */
    public static class RecalcOptions {
        public boolean distance;
        public boolean duration;
        public boolean minMaxAltitude;
        public boolean site;
        public boolean startDateTime;
        public boolean startLandingAltitude;
        public boolean varioRate;
        public boolean weather;

        public void setAll(boolean value) {
            this.site = value;
            this.startDateTime = value;
            this.startLandingAltitude = value;
            this.minMaxAltitude = value;
            this.varioRate = value;
            this.duration = value;
            this.distance = value;
            this.weather = value;
        }
    }
}
