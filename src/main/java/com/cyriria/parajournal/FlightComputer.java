/*
 * Derives flight statistics from a stream of recorded track points and writes them back to the
 * flight log. Each point passed to addSample updates running altitude extremes, a vario rate over
 * a short sliding window, start and end values and a thinned coordinate track. The first point
 * also fixes the altitude source and geocodes the start location. getTPFreeFlight then thins that
 * track further and searches it for the three turnpoints giving the longest route, which
 * getDistance3TP sums into kilometres. updateFlight drives the whole sequence from the database
 * and copies only the results its UpdateFields flags select into the stored flight.
 */
package com.cyriria.parajournal;

import android.content.Context;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;

public class FlightComputer {
    private final static String LOGTAG = "MAPVIEWACTIVITY";

    /**
     * Per-sample altitude and time deltas of the vario window, kept in step: both lists always
     * gain and lose an entry together.
     */
    private LinkedList<Integer> altDiffs;
    private LinkedList<Long> timeDiffs;
    /**
     * The first sample's position plus every fifth sample's, in degrees; compressTrack later
     * removes points from it in place, so after that it is no longer the plain sampled track.
     */
    private LinkedList<LatLng> compressedTrack;
    private Context context;
    /**
     * Starts true but is reset from the first sample: a zero barometric altitude there switches
     * every later altitude to the GPS value.
     */
    private boolean hasBarometricData = true;
    private String startLocation;
    /**
     * Both start outside the range they bound, so the first comparison replaces them; the first
     * sample's vario is 0, so after one sample both are 0.
     */
    private float maxVario = -20;
    private float minVario = 20;
    private int maxAltitude;
    private int minAltitude;
    private int startAltitude;
    private int endAltitude;
    private long startDateTime;
    private long endDateTime;

    /**
     * Vario window length in ms; once the summed time of the window exceeds it, the oldest delta
     * is dropped.
     */
    private final long MAXTIMEDIFF = 3000;
    /**
     * Number of samples seen; 1 marks the first sample, and multiples of 5 choose which positions
     * enter compressedTrack.
     */
    private int counter = 0;
    private boolean trackIsCompressed = false;
    /**
     * Cached result of getTPFreeFlight; once set it is never recomputed, so samples added
     * afterwards change neither the turnpoints nor the distance.
     */
    private LatLng[] track3TP = null;
    private int prevAlt = 0;
    private long prevTime = 0;

    private UpdateFields updateFields;

    /**
     * Flags choosing which stored flight fields updateFlight overwrites; a new instance has all of
     * them false until setAll is called.
     */
    public static class UpdateFields {
        public boolean startLocation;
        public boolean startDateTime;
        public boolean startLandingAltitude;
        public boolean minMaxAltitude;
        public boolean varioRate;
        public boolean duration;
        public boolean distance;

        public UpdateFields() {};

        public void setAll(boolean _value) {
            this.startLocation = _value;
            this.startDateTime = _value;
            this.startLandingAltitude = _value;
            this.minMaxAltitude = _value;
            this.varioRate = _value;
            this.duration = _value;
            this.distance = _value;
        }
    }

    /**
     * With no flags given, every field is marked for update.
     */
    public FlightComputer(Context _context) {
        this(_context, null);
    }

    public FlightComputer(Context _context, UpdateFields _updateFields) {
        context = _context;
        altDiffs = new LinkedList<>();
        timeDiffs = new LinkedList<>();
        compressedTrack = new LinkedList<>();
        if (_updateFields == null) {
            updateFields = new UpdateFields();
            updateFields.setAll(true);
        } else {
            updateFields = _updateFields;
        }
    }

    public String getStartLocation() {
        return startLocation;
    }
    public float getMaxVario() {
        return maxVario;
    }
    public float getMinVario() {
        return minVario;
    }
    public int getMaxAltitude() {
        return maxAltitude;
    }
    public int getMinAltitude() {
        return minAltitude;
    }
    public int getStartAltitude() {
        return startAltitude;
    }
    public int getEndAltitude() {
        return endAltitude;
    }
    public long getStartDateTime() {
        return startDateTime;
    }
    public long getEndDateTime() {
        return endDateTime;
    }
    public long getDuration() {
        // An end before the start is taken as crossing midnight, and one day of milliseconds is
        // added: start 86,399,000 and end 1,000 give 2,000.
        return endDateTime < startDateTime ? (endDateTime - startDateTime) + 86400000 : (endDateTime - startDateTime);
    }
    public float getDistance3TP() {
        float[] disResults = {0.0f, 0.0f, 0.0f};
        float totalDistance = 0.0f;

        // At least one sample must have been added, since LinkedList throws on getFirst of an
        // empty list; computing turnpoints here also compresses the track and fills the cache.
        if (track3TP == null) { getTPFreeFlight(); }

        Debug.i(LOGTAG, "getDistance3TP");

        // track3TP holds start, the three turnpoints and end; the legs run over indices 1 to 3.
        Location.distanceBetween(compressedTrack.getFirst().latitude, compressedTrack.getFirst().longitude, track3TP[1].latitude, track3TP[1].longitude, disResults);
        totalDistance += disResults[0];
        Location.distanceBetween(track3TP[1].latitude, track3TP[1].longitude, track3TP[2].latitude, track3TP[2].longitude, disResults);
        totalDistance += disResults[0];
        Location.distanceBetween(track3TP[2].latitude, track3TP[2].longitude, track3TP[3].latitude, track3TP[3].longitude, disResults);
        totalDistance += disResults[0];
        Location.distanceBetween(compressedTrack.getLast().latitude, compressedTrack.getLast().longitude, track3TP[3].latitude, track3TP[3].longitude, disResults);
        totalDistance += disResults[0];
        // Location.distanceBetween yields metres, so dividing by 1000 returns kilometres.
        return totalDistance / 1000.0f;
    }
    public void addSample(FlightTrackPoint _flightTrackPoint) {
        int curAltDiff;
        long curTimeDiff;
        int sumAltDiff;
        long sumTimeDiff;
        float vario = 0.0f;

        ++counter;

        if (counter > 1) {
            // Delta against the previous sample, using the altitude source fixed by the first
            // sample.
            curAltDiff = (hasBarometricData ? _flightTrackPoint.altB : _flightTrackPoint.altG) - prevAlt;
            curTimeDiff = _flightTrackPoint.timeStamp - prevTime;
            altDiffs.addLast(curAltDiff);
            timeDiffs.addLast(curTimeDiff);
            sumAltDiff = sumAltDiff();
            sumTimeDiff = sumTimeDiff();
            // Only one delta is removed per sample, and never while the window holds its first
            // delta: with 1000 ms spacing the sums run 1000, 2000, 3000, then 4000, which trims
            // back to 3000.
            if ((counter > 2) && (sumTimeDiff > MAXTIMEDIFF)) {
                altDiffs.removeFirst();
                timeDiffs.removeFirst();
                sumAltDiff = sumAltDiff();
                sumTimeDiff = sumTimeDiff();
            }
            // The divisor is the summed time in seconds, fractions kept, so samples less than a
            // second apart don't divide by zero. A 5 unit climb over 2500 ms gives 2.0.
            vario = ((float)sumAltDiff / (sumTimeDiff != 0 ? sumTimeDiff / 1000f : 1));
        }
        else {
            // Only the first sample runs this branch, seeding the extremes, the start values and
            // the geocoded start location.
            hasBarometricData = _flightTrackPoint.altB != 0;
            maxAltitude = hasBarometricData ? _flightTrackPoint.altB : _flightTrackPoint.altG;
            minAltitude = hasBarometricData ? _flightTrackPoint.altB : _flightTrackPoint.altG;
            startAltitude = hasBarometricData ? _flightTrackPoint.altB : _flightTrackPoint.altG;
            startDateTime = _flightTrackPoint.timeStamp;
            // Coordinates are stored as integer microdegrees; dividing by 1,000,000 gives degrees,
            // so 46123456 becomes 46.123456.
            determineStartLocation((double)_flightTrackPoint.lat/1000000, (double)_flightTrackPoint.lon/1000000);
        }
        // End and previous values are overwritten by each sample, so after the last one they
        // describe the landing point.
        endAltitude = hasBarometricData ? _flightTrackPoint.altB : _flightTrackPoint.altG;
        endDateTime = _flightTrackPoint.timeStamp;
        prevAlt = hasBarometricData ? _flightTrackPoint.altB : _flightTrackPoint.altG;
        prevTime = _flightTrackPoint.timeStamp;
        maxVario = Math.max(maxVario, vario);
        minVario = Math.min(minVario, vario);
        maxAltitude = Math.max(maxAltitude, hasBarometricData ? _flightTrackPoint.altB : _flightTrackPoint.altG);
        minAltitude = Math.min(minAltitude, hasBarometricData ? _flightTrackPoint.altB : _flightTrackPoint.altG);
        // Keeps samples 1, 5, 10, 15 and so on; the last sample is in the track only when its
        // count is a multiple of 5.
        if ((counter == 1) || ((counter % 5) == 0)) {
            compressedTrack.addLast(new LatLng((double)_flightTrackPoint.lat/1000000, (double)_flightTrackPoint.lon/1000000));
        }
    }
    /**
     * A geocoder failure or an empty result stores the localized "unknown" string. A missing or
     * empty feature name falls back to the locality.
     */
    private void determineStartLocation(double _lat, double _lon) {
        // The English locale fixes the language of the returned names, and at most one address is
        // requested.
        Geocoder coder = new Geocoder(context,  Locale.ENGLISH);
        List<Address> address = null;
        try {
            address = coder.getFromLocation(_lat, _lon, 1);
        } catch (IOException e) {
            Debug.e(LOGTAG, "Error fetching start location", context);
        }
        if ((address == null) || address.isEmpty() || (address.get(0) == null)) {
            startLocation = context.getString(R.string.unknown);
        }
        else {
            startLocation = (address.get(0).getFeatureName() == null || address.get(0).getFeatureName().isEmpty()) ? address.get(0).getLocality() : address.get(0).getFeatureName();
        }
    }
    /**
     * Recomputed from the whole window on each call rather than kept as a running total.
     */
    private int sumAltDiff() {
        int ret = 0;
        ListIterator<Integer> iterator = altDiffs.listIterator();
        while (iterator.hasNext()) {
            ret += iterator.next();
        }
        return ret;
    }
    private long sumTimeDiff() {
        long ret = 0;
        ListIterator<Long> iterator = timeDiffs.listIterator();
        while (iterator.hasNext()) {
            ret += iterator.next();
        }
        return ret;
    }
    /**
     * Samples must have been added first, since getFirst and getLast throw on an empty track.
     */
    public LatLng[] getTPFreeFlight() {
        if (track3TP == null) {
            // Start and end are taken before compression; compressTrack never removes the first or
            // last point, so they remain the track's ends.
            LatLng s = compressedTrack.getFirst();
            LatLng e = compressedTrack.getLast();
            int cTP1 = 0, cTP2 = 0, cTP3 = 0;
            float distanceLeg1, distanceLeg2, distanceLeg3, distanceLeg4;
            float totalDistance = 0, maxTotalDistance = 0;
            float[] disResults = {0.0f, 0.0f, 0.0f};
            int candTP1, candTP2, candTP3;

            Debug.i(LOGTAG, "getTPFreeFlight");

            compressTrack();

            // Exhaustive search over strictly increasing index triples: the first turnpoint starts
            // at index 2, and each leaves room for the next before the final point, so distance
            // calls grow with the cube of the track length.
            for (candTP1=2; candTP1<compressedTrack.size()-3; ++candTP1) {
                Location.distanceBetween(s.latitude, s.longitude, compressedTrack.get(candTP1).latitude, compressedTrack.get(candTP1).longitude, disResults);
                distanceLeg1 = disResults[0];
                for (candTP2=candTP1+1; candTP2<compressedTrack.size()-2; ++candTP2) {
                    Location.distanceBetween(compressedTrack.get(candTP1).latitude, compressedTrack.get(candTP1).longitude, compressedTrack.get(candTP2).latitude, compressedTrack.get(candTP2).longitude, disResults);
                    distanceLeg2 = disResults[0];
                    for (candTP3=candTP2+1; candTP3<compressedTrack.size()-1; ++candTP3) {
                        Location.distanceBetween(compressedTrack.get(candTP2).latitude, compressedTrack.get(candTP2).longitude, compressedTrack.get(candTP3).latitude, compressedTrack.get(candTP3).longitude, disResults);
                        distanceLeg3 = disResults[0];
                        Location.distanceBetween(compressedTrack.get(candTP3).latitude, compressedTrack.get(candTP3).longitude, e.latitude, e.longitude, disResults);
                        distanceLeg4 = disResults[0];
                        totalDistance = distanceLeg1 + distanceLeg2 + distanceLeg3 + distanceLeg4;
                        // Only a strictly greater total replaces the best, so ties keep the
                        // earliest triple; with five or fewer points no triple exists and all
                        // three turnpoints fall back to index 0, the start.
                        if (totalDistance > maxTotalDistance) {
                            maxTotalDistance = totalDistance;
                            cTP1 = candTP1;
                            cTP2 = candTP2;
                            cTP3 = candTP3;
                        }
                    }
                }
            }
            track3TP = new LatLng[5];
            track3TP[0] = s;
            track3TP[1] = compressedTrack.get(cTP1);
            track3TP[2] = compressedTrack.get(cTP2);
            track3TP[3] = compressedTrack.get(cTP3);
            track3TP[4] = e;
        }
        return track3TP;
    }
    /**
     * Thins compressedTrack in place by dropping each point closer than 100 m to the last kept
     * point; indices 0 to 2 and the final point are never removed.
     */
    void compressTrack() {
        if (!trackIsCompressed) {
            float[] disResults = {0.0f, 0.0f, 0.0f};
            for (int posA = 2; posA < compressedTrack.size() - 2; ++posA) {
                for (int posB = posA + 1; posB < compressedTrack.size() - 1; ) {
                    disResults[0] = 0.0f;
                    disResults[1] = 0.0f;
                    disResults[2] = 0.0f;
                    Location.distanceBetween(compressedTrack.get(posA).latitude, compressedTrack.get(posA).longitude, compressedTrack.get(posB).latitude, compressedTrack.get(posB).longitude, disResults);
                    if (disResults[0] < 100) {
                        // After a removal the next point slides into posB, so posB is not advanced
                        // and the same anchor is tested against it.
                        compressedTrack.remove(posB);
                    } else {
                        // The far point is kept and becomes the new anchor.
                        ++posA;
                        posB = posA + 1;
                    }
                }
            }
        }
        // Set even when the loop removed nothing, so a second call never thins again.
        trackIsCompressed = true;
    }
    /**
     * Recalculates one stored flight from its track points and returns the same id; the given
     * flags decide which fields are rewritten and may be changed here.
     */
    public static long updateFlight(Context _context, long _flightId, UpdateFields _updateFields, boolean _hasUI) {
        FlightLogDatabase dbFlightLog = FlightLogDatabase.construct(_context);
        dbFlightLog.openIfClosed();

        FlightComputer flightComputer = new FlightComputer(_context, _updateFields);
        Flight flight = dbFlightLog.fetchFlight(_flightId);
        FlightTrackPoint flightTrackPoint;

        LatLng[] tps;

        Cursor c = dbFlightLog.fetchAllFlightTrackPoints(_flightId, 0);
        // An empty result closes the cursor and, with a UI, shows a toast; the flight row is then
        // left untouched.
        if (c.getCount() > 0) {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                flightTrackPoint = FlightTrackPoint.createFromCursor(c);
                flightComputer.addSample(flightTrackPoint);
                c.moveToNext();
            }
            c.close();
            // Turnpoints are replaced only when distance is selected: rows with codes 2, 3 and 4
            // are deleted, then all five returned points, start and end included, are inserted
            // with type 2.
            if (_updateFields.distance) {
                dbFlightLog.deleteFlightTrackPoints(_flightId, 2); //Erase current 3TP
                dbFlightLog.deleteFlightTrackPoints(_flightId, 3); //Erase current 3TP
                dbFlightLog.deleteFlightTrackPoints(_flightId, 4); //Erase current 3TP
                tps = flightComputer.getTPFreeFlight(); //Get new 3TP
                for (int x = 0; x < tps.length; ++x) { //Store new 3TP
                    flightTrackPoint = new FlightTrackPoint();
                    flightTrackPoint.type = 2;
                    // Casting to int truncates toward zero, so 46.1234567 degrees is stored as
                    // 46123456.
                    flightTrackPoint.lat = (int) (tps[x].latitude * 1000000);
                    flightTrackPoint.lon = (int) (tps[x].longitude * 1000000);
                    flightTrackPoint.flightId = _flightId;
                    dbFlightLog.insertFlightTrackPoint(flightTrackPoint);
                }
            }

            // A flight with no start location always gets one; because the caller's flags object
            // is set here, the change stays visible to the caller afterwards.
            if (flight.startLocation.isEmpty()) { _updateFields.startLocation = true; }
            flight.startLocation = _updateFields.startLocation               ? flightComputer.getStartLocation()   : flight.startLocation;
            flight.startDateTime = _updateFields.startDateTime               ? flightComputer.getStartDateTime()   : flight.startDateTime;
            flight.maxAltitude = _updateFields.minMaxAltitude                ? flightComputer.getMaxAltitude()     : flight.maxAltitude;
            flight.minAltitude = _updateFields.minMaxAltitude                ? flightComputer.getMinAltitude()     : flight.minAltitude;
            flight.startAltitude = _updateFields.startLandingAltitude        ? flightComputer.getStartAltitude()   : flight.startAltitude;
            flight.endAltitude = _updateFields.startLandingAltitude          ? flightComputer.getEndAltitude()     : flight.endAltitude;
            flight.maxVario = _updateFields.varioRate                        ? flightComputer.getMaxVario()        : flight.maxVario;
            flight.minVario = _updateFields.varioRate                        ? flightComputer.getMinVario()        : flight.minVario;
            // Reuses the turnpoints computed above, since the result is cached on this instance.
            flight.distance = _updateFields.distance                         ? flightComputer.getDistance3TP()     : flight.distance;
            flight.duration = _updateFields.duration                         ? flightComputer.getDuration()        : flight.duration;
            dbFlightLog.updateFlight(flight);

            // The analytics event is logged only when a track was found and the flight was
            // updated.
            ParaJournalApp app = (ParaJournalApp)_context.getApplicationContext();
            com.cyriria.parajournal.utilities.AnalyticsLogger.trackEvent(app, LOGTAG, "Function", "RecalculateFlightValues");
        }
        else {
            c.close();
            if (_hasUI) {
                Toast.makeText(_context, R.string.noFlightTrack, Toast.LENGTH_LONG).show();
            }
        }
        return _flightId;
    }
}
