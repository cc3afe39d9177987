/*
 * Robolectric tests that reach the full-screen map the way a user does: from the flight list to
 * the detail screen, then through its map menu item. Each test first stores a flight through the
 * shared test base, and for most tests a recorded track too, then opens the map and inspects what
 * was drawn on the GoogleMap: map type, polylines, markers and camera bounds. Other tests check
 * the way back to the detail screen, the KML share and a flight that has no track.
 */
package com.cyriria.parajournal.flightdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.cyriria.parajournal.AppTest;
import com.cyriria.parajournal.R;
import com.cyriria.parajournal.flightlog.MainActivity;
import com.cyriria.parajournal.setup.SettingsRow;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import org.junit.Test;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class MapViewTest extends AppTest {

    /** From the launcher: tap the flight, then the detail screen's full-screen map item. */
    private MapViewActivity openMap(long flightId) throws Exception {
        // Only row 0 is tapped, so the flight under test must be the first one in the list.
        MainActivity list = (MainActivity) launch().get();
        ListView rows = list.getListView();
        rows.performItemClick(null, 0, rows.getItemIdAtPosition(0));
        // The shadow only records the intent the list fired, so it is started here to get the real
        // detail screen; the same is done for the map.
        Activity detail = start(shadowOf(list).getNextStartedActivity()).get();
        shadowOf(detail).clickMenuItem(R.id.menu_fullScreenMap);
        return (MapViewActivity) start(shadowOf(detail).getNextStartedActivity()).get();
    }

    private long flightWithTrack() {
        // Coordinates are stored in millionths of a degree, so 45910000 is read back as 45.91 on
        // the map. The second argument separates the recorded fixes (0) from the turnpoints (2).
        long id = addFlight("Annecy", "Alpha", 86400000L, 10f, 60000);
        List<TrackPoint> points = new ArrayList<>();
        points.add(trackPoint(id, 0, 0, 45900000, 6100000, 1500));
        points.add(trackPoint(id, 0, 0, 45910000, 6110000, 1600));
        points.add(trackPoint(id, 0, 0, 45920000, 6130000, 1200));
        // This fix has no position and must be left out: the track polyline asserts 3 points and
        // the KML holds 3 coordinate lines.
        points.add(trackPoint(id, 0, 0, 0, 0, 0)); // a fix without position at the end
        points.add(trackPoint(id, 2, 0, 45900000, 6100000, 0));
        points.add(trackPoint(id, 2, 0, 45915000, 6120000, 0));
        points.add(trackPoint(id, 2, 0, 45920000, 6130000, 0));
        db.addTrackPoints(points);
        return id;
    }

    @Test
    public void mapDrawsTrackMarkersAndTurnpoints() throws Exception {
        long id = flightWithTrack();
        SettingsRow settings = settings();
        // Altitude unit 1 is feet: the 1500 m start becomes 1500 / 0.3048 = 4921.26, shown as 4921
        // in the start marker.
        settings.mapViewType = 1;
        settings.unitAltitude = 1;
        save(settings);

        GoogleMap map = openMap(id).map;

        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        // The track is the second polyline and the turnpoint route the third, each with the three
        // positioned points.
        PolylineOptions track = map.getPolylines().get(1);
        assertEquals(3, track.getPoints().size());
        assertEquals(45.91, track.getPoints().get(1).latitude, 1e-9);
        List<MarkerOptions> markers = map.getMarkers();
        assertEquals("Start", markers.get(0).getTitle());
        assertEquals("Altitude: 4921", markers.get(0).getSnippet());
        assertEquals("Landing", markers.get(1).getTitle());
        assertEquals(45.92, markers.get(1).getPosition().latitude, 1e-9);
        assertEquals("TP1", markers.get(2).getTitle());
        assertEquals(3, map.getPolylines().get(2).getPoints().size());
        // The camera bounds enclose the whole track: its highest latitude is 45.92 and its lowest
        // longitude is 6.1.
        assertEquals(45.92, map.getCamera().bounds.northeast.latitude, 1e-9);
        assertEquals(6.1, map.getCamera().bounds.southwest.longitude, 1e-9);
    }

    @Test
    public void mapTypeButtonCycles() throws Exception {
        MapViewActivity mapView = openMap(flightWithTrack());

        // Each click moves to the next map type: 2, then 3, then back to 1, so type 4 never comes
        // up in this cycle.
        mapView.findViewById(R.id.mapType).performClick();
        assertEquals(2, mapView.map.getMapType());
        mapView.findViewById(R.id.mapType).performClick();
        assertEquals(3, mapView.map.getMapType());
        mapView.findViewById(R.id.mapType).performClick();
        assertEquals(1, mapView.map.getMapType());
    }

    @Test
    public void backToFlightShowsTheSameFlight() throws Exception {
        long id = flightWithTrack();
        MapViewActivity mapView = openMap(id);

        shadowOf(mapView).clickMenuItem(R.id.menu_backToFlight);
        Intent back = shadowOf(mapView).getNextStartedActivity();
        FlightDetailActivity detail = (FlightDetailActivity) start(back).get();
        // The detail screen reopened from the map must show the flight the map was drawn for.
        assertEquals(id, detail.getCurrentFlight().rowId);
    }

    @Test
    public void kmlExportSharesTheTrackFileWithoutTheFixLackingAPosition() throws Exception {
        MapViewActivity mapView = openMap(flightWithTrack());

        mapView.findViewById(R.id.exportKML).performClick();

        // The chooser is started from the application context and not from an activity, which is
        // why it needs FLAG_ACTIVITY_NEW_TASK.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertTrue((chooser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The receiving app can read the content URI only because of the read-grant flag on the
        // share intent.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            // With the "\A" delimiter the scanner returns the whole stream as a single token.
            String kml = new Scanner(in).useDelimiter("\\A").next();
            // Each coordinate is written as longitude, latitude, altitude with six decimals, one
            // per line, and the fix without a position is absent.
            assertTrue(kml, kml.contains("6.100000,45.900000,1500\n6.110000,45.910000,1600\n6.130000,45.920000,1200\n</coordinates>"));
            assertTrue(kml, kml.contains("<name>Turnpoints</name>"));
        }
    }

    @Test
    public void flightWithoutTrackOpensAnEmptyMap() throws Exception {
        long id = addFlight("Annecy", "Alpha", 86400000L, 10f, 60000);

        // No track points are stored, yet the map must still open, with no markers.
        GoogleMap map = openMap(id).map;

        assertNotNull(map);
        assertTrue(map.getMarkers().isEmpty());
    }
}
