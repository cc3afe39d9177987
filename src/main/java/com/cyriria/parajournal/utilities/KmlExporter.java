/*
 * Builds a KML document for one flight, with one placemark for each of the two point types that
 * has rows, then offers the file to other apps through a chooser. exportKml writes the header,
 * calls writePlacemark for type 0 and then type 2, and shares only after the writer has been
 * closed without an error.
 */
package com.cyriria.parajournal.utilities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.cyriria.parajournal.database.FlightLogDatabase;
import com.cyriria.parajournal.flightdetail.TrackPoint;
import com.cyriria.parajournal.flightlog.FlightLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Locale;

/**
 * Writes a flight's stored track (type-0 points) and turnpoints (type-2 points) as a KML file in
 * the cache folder "kml" and shares it through GenericFileProvider.
 */
public class KmlExporter {

    public static void exportKml(Context context, FlightLog flightLog) {
        File folder = new File(context.getCacheDir(), "kml");
        folder.mkdirs();
        // One file per flight id; exporting the same flight again overwrites it.
        File file = new File(folder, "flight" + flightLog.rowId + ".kml");
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
            writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<kml xmlns=\"http://www.opengis.net/kml/2.2\">\n<Document>\n<name>"
                    + escape(flightLog.startLocation) + "</name>\n");
            writePlacemark(context, writer, flightLog.rowId, 0, "Track");
            writePlacemark(context, writer, flightLog.rowId, 2, "Turnpoints");
            writer.write("</Document>\n</kml>\n");
        } catch (IOException e) {
            // On a write failure the message is logged and nothing is shared; the partly written
            // file stays in the cache folder.
            AnalyticsLogger.logError("KmlExporter", e.getMessage(), context);
            return;
        }

        Uri uri = GenericFileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("application/vnd.google-earth.kml+xml");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(share, "Share KML");
        // Called with the application context, so the chooser starts a task of its own.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(chooser);
    }

    private static void writePlacemark(Context context, Writer writer, long flightId, int pointType, String name)
            throws IOException {
        Cursor cursor = FlightLogDatabase.getInstance(context).queryTrackPoints(flightId, pointType);
        // A point type with no rows writes no placemark at all, while rows that all lack a
        // position still give a placemark with an empty coordinate list.
        if (cursor.getCount() > 0) {
            writer.write("<Placemark>\n<name>" + name + "</name>\n<LineString>\n<altitudeMode>absolute</altitudeMode>\n<coordinates>\n");
            while (cursor.moveToNext()) {
                TrackPoint point = TrackPoint.fromCursor(cursor);
                // Fixes without a position are left out, as on the map.
                if (point.latitude == 0 || point.longitude == 0) {
                    continue;
                }
                // GPS altitude is preferred; barometric altitude is used only when the GPS
                // altitude is 0.
                int altitude = point.altitudeGps != 0 ? point.altitudeGps : point.altitudeBaro;
                // KML puts longitude first. Stored values are degrees times 1e6, so 6100000
                // becomes 6.100000; Locale.ROOT keeps the decimal point, which a comma locale
                // would turn into an extra tuple separator.
                writer.write(String.format(Locale.ROOT, "%.6f,%.6f,%d\n",
                        point.longitude / 1E6, point.latitude / 1E6, altitude));
            }
            writer.write("</coordinates>\n</LineString>\n</Placemark>\n");
        }
        cursor.close();
    }

    private static String escape(String text) {
        // & is replaced first, so the ampersands of the entities added after it are not escaped
        // twice; a null site gives an empty name.
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
