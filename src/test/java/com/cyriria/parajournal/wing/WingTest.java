/*
 * Robolectric tests of the wing screen, reached from the flight list's menu after openWings adds
 * three flights on two wings. Each wing gets an action bar tab. shownPage finds the page fragment
 * whose user-visible hint is set, so selectTab, with its idle(), has to run before a page is read.
 * Log entries are added through the add screen and confirmed with answerYes. Adding and renaming
 * are tried both with PaidAccount granted and without it.
 */
package com.cyriria.parajournal.wing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import com.cyriria.parajournal.AppTest;
import com.cyriria.parajournal.R;
import com.cyriria.parajournal.billing.PaidAccount;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class WingTest extends AppTest {
    private static final long DAY = 86400000L;
    private ActivityController<? extends Activity> wingsScreen;

    private WingActivity openWings() throws Exception {
        // Alpha gets two flights of 5400000 and 3600000 ms with distances 12.5 and 40, and Beta
        // one; pagesShowTotalsPerWing depends on these.
        addFlight("Annecy", "Alpha", DAY, 12.5f, 5400000);
        addFlight("Bassano", "Alpha", 2 * DAY, 40f, 3600000);
        addFlight("Chamonix", "Beta", 3 * DAY, 20f, 1800000);
        Activity list = launch().get();
        shadowOf(list).clickMenuItem(R.id.menu_wings);
        wingsScreen = start(shadowOf(list).getNextStartedActivity());
        return (WingActivity) wingsScreen.get();
    }

    private WingActivity.WingLogListFragment shownPage(WingActivity wings) {
        // Returns the first WingLogListFragment whose user-visible hint is true, or null; the
        // hint, not the tab index, marks the page on show.
        for (android.app.Fragment f : wings.getFragmentManager().getFragments()) {
            if (f instanceof WingActivity.WingLogListFragment && f.getUserVisibleHint()) {
                return (WingActivity.WingLogListFragment) f;
            }
        }
        return null;
    }

    private void selectTab(WingActivity wings, int index) {
        wings.getActionBar().selectTab(wings.getActionBar().getTabAt(index));
        idle();
    }

    private void addLog(WingActivity wings, String operator, String notes) throws Exception {
        shadowOf(wings).clickMenuItem(R.id.menu_wingLog_Add);
        ActivityController<? extends Activity> addScreen = start(shadowOf(wings).getNextStartedActivity());
        Activity add = addScreen.get();
        ((EditText) add.findViewById(R.id.operator)).setText(operator);
        ((EditText) add.findViewById(R.id.notes)).setText(notes);
        add.findViewById(R.id.wingLogType_Repair).performClick();
        // The wings screen is paused before saving and resumed once the add screen is destroyed,
        // as on a device; idle() then lets the list settle before it is counted.
        wingsScreen.pause();
        shadowOf(add).clickMenuItem(R.id.menu_wingLog_Add);
        addScreen.pause().stop().destroy();
        wingsScreen.resume();
        idle();
    }

    private void answerYes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void pagesShowTotalsPerWing() throws Exception {
        WingActivity wings = openWings();
        ActionBar bar = wings.getActionBar();

        assertEquals(2, bar.getTabCount());
        // Beta comes first, so Alpha's page is tab 1.
        assertEquals("Beta", bar.getTabAt(0).getText());
        selectTab(wings, 1);
        WingActivity.WingLogListFragment alpha = shownPage(wings);
        // Alpha's flights total 5400000 + 3600000 = 9000000 ms, which is 2.5 hours, shown as 2:30;
        // the longer of 12.5 and 40 gives 40.0km.
        assertEquals("2:30", ((EditText) alpha.getView().findViewById(R.id.wingTotalTime)).getText().toString());
        assertEquals("40.0km", ((EditText) alpha.getView().findViewById(R.id.wingLongestFlightDistance)).getText().toString());
    }

    @Test
    public void logEntriesAndRenamePaid() throws Exception {
        PaidAccount.grant();
        WingActivity wings = openWings();
        selectTab(wings, 1);
        addLog(wings, "Line check GmbH", "Trim lines");
        addLog(wings, "", "Patch on top surface");
        ListView logs = shownPage(wings).listView;
        assertEquals(2, logs.getCount());

        // The listener is called directly with position 0 and that row's id; answerYes confirms
        // the delete the count then shows.
        logs.getOnItemLongClickListener().onItemLongClick(logs, null, 0, logs.getItemIdAtPosition(0));
        answerYes();
        assertEquals(1, shownPage(wings).listView.getCount());

        shadowOf(wings).clickMenuItem(R.id.menu_wing_Rename);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Alpha 2");
        answerYes();

        // After the rename, the remaining log and both Alpha flights are stored under the new
        // name.
        assertEquals(1, db.queryWingLogByWing("Alpha 2").getCount());
        assertEquals(2, countFlightsOn("Alpha 2"));
        // The tab order may change with the new name, so the page is picked by the text of tab 0.
        int page = wings.getActionBar().getTabAt(0).getText().equals("Alpha 2") ? 0 : 1;
        selectTab(wings, page);
        WingActivity.WingLogListFragment renamed = shownPage(wings);
        assertEquals("Alpha 2", renamed.getArguments().getString("wing"));
        assertEquals(1, renamed.listView.getCount());
    }

    private int countFlightsOn(String wing) {
        int count = 0;
        android.database.Cursor flights = db.queryAllFlights();
        while (flights.moveToNext()) {
            // A row with a null wing never matches, since equals is called on the argument.
            count += wing.equals(flights.getString(flights.getColumnIndex("wing"))) ? 1 : 0;
        }
        flights.close();
        return count;
    }

    @Test
    public void unpaidAddAndRenameChangeNothing() throws Exception {
        WingActivity wings = openWings();
        // Clears dialogs left from earlier, so the null check only sees what the two clicks open.
        ShadowDialog.reset();

        shadowOf(wings).clickMenuItem(R.id.menu_wingLog_Add);
        shadowOf(wings).clickMenuItem(R.id.menu_wing_Rename);

        assertNull(shadowOf(wings).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void menuBeforeAnyWingHasLoadedChangesNothing() throws Exception {
        // Built directly instead of through launch, so the theme can be set before setup() creates
        // the activity.
        ActivityController<WingActivity> controller = org.robolectric.Robolectric.buildActivity(WingActivity.class);
        controller.get().setTheme(android.R.style.Theme_Material_Light_NoActionBar); // no tabs, so nothing loads
        WingActivity screen = controller.setup().get();

        shadowOf(screen).clickMenuItem(R.id.menu_wingLog_Add);
        shadowOf(screen).clickMenuItem(R.id.menu_wing_Rename);

        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
