package com.cyriria.parajournal.flightdetail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.cyriria.parajournal.AppTest;
import com.cyriria.parajournal.R;
import com.cyriria.parajournal.flightlog.FlightLog;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class FlightDetailTest extends AppTest {

    private Activity list;
    private ActivityController<? extends Activity> screen;

    private FlightDetailActivity openFromMenu(int itemId) throws Exception {
        list = launch().get();
        shadowOf(list).clickMenuItem(itemId);
        screen = start(shadowOf(list).getNextStartedActivity());
        return (FlightDetailActivity) screen.get();
    }

    private void leave() {
        screen.get().onBackPressed();
        screen.pause().stop().destroy();
        idle();
    }

    @Test
    public void addFlightFromListMenu() throws Exception {
        FlightDetailActivity detail = openFromMenu(R.id.menu_addflight);
        ((EditText) detail.findViewById(R.id.startLocation)).setText("Annecy");
        ((EditText) detail.findViewById(R.id.wing)).setText("Alpha");
        ((EditText) detail.findViewById(R.id.durationHour)).setText("1");
        ((EditText) detail.findViewById(R.id.durationMinute)).setText("30");
        ((EditText) detail.findViewById(R.id.distance)).setText("12.5");
        ((ToggleButton) detail.findViewById(R.id.swTandem)).setChecked(true);
        leave();

        FlightLog stored = db.getLastFlight();
        assertEquals("Annecy", stored.startLocation);
        assertEquals("Alpha", stored.wing);
        assertEquals(5400000L, stored.duration);
        assertEquals(12.5f, stored.distance, 0.001f);
        assertEquals(1, stored.isTandem);
    }
}
