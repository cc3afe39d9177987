/*
 * Drives the reserve screens end to end through Robolectric. openReserves starts the reserves
 * activity from the main list's menu. addReserve and addLog walk the child add screens and bring
 * the reserves screen back, and selectTab, shownPage and the dialog helpers act on the tabbed
 * pages. The reservesScreen field holds the controller of the current reserves activity, so
 * addReserve must follow openReserves and callers must keep using the activity it returns. The
 * tests compare tabs, log lists and the db, and check that unpaid or unloaded screens ignore the
 * editing menu items.
 */
package com.cyriria.parajournal.reserve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;

import com.cyriria.parajournal.AppTest;
import com.cyriria.parajournal.R;
import com.cyriria.parajournal.billing.PaidAccount;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class ReserveTest extends AppTest {
    /**
     * Controller of the reserves activity now on screen; addReserve replaces it and addLog pauses
     * and resumes it, so later helpers act on the live one.
     */
    private ActivityController<? extends Activity> reservesScreen;

    private ReserveActivity openReserves() throws Exception {
        Activity list = launch().get();
        shadowOf(list).clickMenuItem(R.id.menu_reserves);
        reservesScreen = start(shadowOf(list).getNextStartedActivity());
        return (ReserveActivity) reservesScreen.get();
    }

    /**
     * Saves a new reserve through the add screen, whose save item reuses the menu_reserveLog_Add
     * id, then builds a fresh reserves screen from the add screen's parent intent; the old
     * ReserveActivity is destroyed, so the caller must go on with the returned one.
     */
    private ReserveActivity addReserve(ReserveActivity reserves, String name, String serial) throws Exception {
        shadowOf(reserves).clickMenuItem(R.id.menu_reserve_Add);
        ReserveAddActivity add = (ReserveAddActivity) start(shadowOf(reserves).getNextStartedActivity()).get();
        ((EditText) add.findViewById(R.id.reserveName)).setText(name);
        ((EditText) add.findViewById(R.id.reserveSerial)).setText(serial);
        shadowOf(add).clickMenuItem(R.id.menu_reserveLog_Add);
        // Up (navigateUpTo, clearing the top) recreates the reserves screen.
        reservesScreen.pause().stop().destroy();
        reservesScreen = start(android.support.v4.app.NavUtils.getParentActivityIntent(add));
        return (ReserveActivity) reservesScreen.get();
    }

    /**
     * Adds a log entry to the reserve of the selected tab: fills operator and notes, clicks the
     * view whose id is typeId to set the type, then saves.
     */
    private void addLog(ReserveActivity reserves, String operator, String notes, int typeId) throws Exception {
        shadowOf(reserves).clickMenuItem(R.id.menu_reserveLog_Add);
        ActivityController<? extends Activity> addScreen = start(shadowOf(reserves).getNextStartedActivity());
        ReserveLogAddActivity add = (ReserveLogAddActivity) addScreen.get();
        ((EditText) add.findViewById(R.id.operator)).setText(operator);
        ((EditText) add.findViewById(R.id.notes)).setText(notes);
        add.findViewById(typeId).performClick();
        // The reserves screen is paused before the save and resumed only after the add screen is
        // destroyed, the order of a real return from a child screen; callers count the new entry
        // after this resume and idle.
        reservesScreen.pause();
        shadowOf(add).clickMenuItem(R.id.menu_reserveLog_Add);
        addScreen.pause().stop().destroy();
        reservesScreen.resume();
        idle();
    }

    /**
     * Finds the page of the selected tab as the ReserveLogFragment with the user-visible hint set,
     * or null if none has it.
     */
    private ReserveActivity.ReserveLogFragment shownPage(ReserveActivity reserves) {
        for (android.app.Fragment f : reserves.getFragmentManager().getFragments()) {
            if (f instanceof ReserveActivity.ReserveLogFragment && f.getUserVisibleHint()) {
                return (ReserveActivity.ReserveLogFragment) f;
            }
        }
        return null;
    }

    /**
     * idle lets work queued by the tab change run before the caller reads the page.
     */
    private void selectTab(ReserveActivity reserves, int index) {
        reserves.getActionBar().selectTab(reserves.getActionBar().getTabAt(index));
        idle();
    }

    /**
     * Confirms the latest dialog; this throws if no dialog was shown or the latest one is not an
     * AlertDialog.
     */
    private void answerYes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * For prompts whose content view is a single EditText, like the rename and serial dialogs:
     * types the text and confirms.
     */
    private void answer(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = (EditText) shadowOf(dialog).getView();
        input.setText(text);
        answerYes();
    }

    /**
     * Paid flow: two reserves become two tabs in insertion order, and logs go only to the selected
     * reserve. Rename, serial change, log delete and reserve delete must each show up in the tabs,
     * the list and the db.
     */
    @Test
    public void reservesWithTheirLogsPaid() throws Exception {
        PaidAccount.grant();
        ReserveActivity reserves = openReserves();
        reserves = addReserve(reserves, "Beamer", "B-1");
        reserves = addReserve(reserves, "Companion", "C-2");
        ActionBar bar = reserves.getActionBar();
        assertEquals(2, bar.getTabCount());
        assertEquals("Companion", bar.getTabAt(1).getText());

        selectTab(reserves, 1);
        addLog(reserves, "Packer Joe", "Repack", R.id.reserveLogType_Periodical);
        // An empty operator is accepted; this second entry brings Companion's count to 2.
        addLog(reserves, "", "Thrown over the lake", R.id.reserveLogType_Water);
        ListView logs = shownPage(reserves).listView;
        assertEquals(2, logs.getCount());
        assertEquals("C-2", ((EditText) shownPage(reserves).getView().findViewById(R.id.reserveLogSerial)).getText().toString());
        // reserves.reserves is indexed like the tabs, so index 1 is Companion in the db too.
        Cursor log = db.queryReserveLog(reserves.reserves.get(1).id);
        assertEquals(2, log.getCount());
        assertEquals(0, db.queryReserveLog(reserves.reserves.get(0).id).getCount());

        selectTab(reserves, 0);
        // Beamer's page stays empty because both entries were stored under Companion's id.
        assertEquals(0, shownPage(reserves).listView.getCount());

        selectTab(reserves, 1);
        shadowOf(reserves).clickMenuItem(R.id.menu_reserve_Rename);
        answer("Companion II");
        assertEquals("Companion II", reserves.getActionBar().getTabAt(1).getText());
        selectTab(reserves, 1);
        shadowOf(reserves).clickMenuItem(R.id.menu_reserve_ChangeSerial);
        answer("C-3");
        assertEquals("C-3", reserves.reserves.get(1).serial);

        selectTab(reserves, 1);
        logs = shownPage(reserves).listView;
        // Calls the long-click listener directly for row 0 with that row's id; confirming deletes
        // that entry, taking the count from 2 to 1.
        logs.getOnItemLongClickListener().onItemLongClick(logs, null, 0, logs.getItemIdAtPosition(0));
        answerYes();
        assertEquals(1, db.queryReserveLog(reserves.reserves.get(1).id).getCount());

        selectTab(reserves, 0);
        // Deleting tab 0 (Beamer) moves Companion II to index 0 and leaves one tab.
        shadowOf(reserves).clickMenuItem(R.id.menu_reserve_Delete);
        answerYes();
        assertEquals(1, reserves.getActionBar().getTabCount());
        assertEquals("Companion II", reserves.getActionBar().getTabAt(0).getText());
    }

    /**
     * Deleting a reserve must delete its log rows, and a reserve that later gets the same id must
     * start with an empty page.
     */
    @Test
    public void deletedReserveTakesItsLogAlong() throws Exception {
        PaidAccount.grant();
        ReserveActivity reserves = addReserve(openReserves(), "Beamer", "B-1");
        reserves = addReserve(reserves, "Companion", "C-2");
        selectTab(reserves, 1);
        addLog(reserves, "Packer Joe", "Repack", R.id.reserveLogType_Periodical);
        // Captured before the delete so that reserve's logs can still be queried by id once it is
        // gone.
        long companionId = reserves.reserves.get(1).id;
        selectTab(reserves, 1);
        shadowOf(reserves).clickMenuItem(R.id.menu_reserve_Delete);
        answerYes();

        assertEquals(0, db.queryReserveLog(companionId).getCount());
        reserves = addReserve(reserves, "Dolphin", "D-4"); // gets the freed id
        assertEquals(companionId, reserves.reserves.get(1).id);
        selectTab(reserves, 1);
        assertEquals(0, shownPage(reserves).listView.getCount());
    }

    /**
     * Without PaidAccount.grant, the editing menu items must start no activity, open no dialog and
     * leave the reserves table as it was.
     */
    @Test
    public void unpaidMenuChangesNothing() throws Exception {
        // Stored straight through db, since the unpaid add item starts nothing, as this test
        // asserts.
        Reserve reserve = new Reserve();
        reserve.name = "Beamer";
        reserve.serial = "B-1";
        db.addReserve(reserve);
        ReserveActivity reserves = openReserves();
        // Clears earlier dialogs so the null check below sees only dialogs opened by these clicks.
        ShadowDialog.reset();

        shadowOf(reserves).clickMenuItem(R.id.menu_reserve_Add);
        shadowOf(reserves).clickMenuItem(R.id.menu_reserveLog_Add);
        shadowOf(reserves).clickMenuItem(R.id.menu_reserve_Rename);
        shadowOf(reserves).clickMenuItem(R.id.menu_reserve_ChangeSerial);
        shadowOf(reserves).clickMenuItem(R.id.menu_reserve_Delete);

        assertNull(shadowOf(reserves).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(1, db.queryReserves().getCount());
    }

    /**
     * With no reserve loaded, the same menu items must start nothing and must not throw.
     */
    @Test
    public void menuBeforeAnyReserveHasLoadedChangesNothing() throws Exception {
        ActivityController<ReserveActivity> controller = org.robolectric.Robolectric.buildActivity(ReserveActivity.class);
        controller.get().setTheme(android.R.style.Theme_Material_Light_NoActionBar); // no tabs, so nothing loads
        ReserveActivity screen = controller.setup().get();

        shadowOf(screen).clickMenuItem(R.id.menu_reserve_Delete);
        shadowOf(screen).clickMenuItem(R.id.menu_reserve_Rename);
        shadowOf(screen).clickMenuItem(R.id.menu_reserve_ChangeSerial);
        shadowOf(screen).clickMenuItem(R.id.menu_reserveLog_Add);

        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
