package com.lanvatec.am1000;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.lanvatec.am1000.stub.AmplifierStandIn;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

/**
 * A configuration file exported by the app, opened from outside (a VIEW intent on its file: URI),
 * starts the app in the file's mode with the file loaded.
 */
public class OpenFileTest extends AppTestCase {

    /**
     * The channel and cluster lists are static on the application class, so without this a
     * selection from an earlier test would still be there when the next one starts.
     */
    @Before
    public void freshLists() {
        AMAplication.mAutoListChannels = null;
        AMAplication.mManualListChannels = null;
        AMAplication.mClusterList = null;
    }

    @Test
    public void anExportedAutoFileOpensAutoModeWithItsChannels() throws Exception {
        ActivityMain main = connectMain("AM1000-1234");
        main.findViewById(R.id.w_view_activity_main_but_auto).performClick();
        ActivityAutoViewPager auto = startNext(main, ActivityAutoViewPager.class);
        idle();
        GridView grid = (GridView) auto.findViewById(R.id.w_view_fragment_autocluster_grv);
        // Channel numbers start at 21, so tap turns channel 24 into grid position 3.
        for (int channel : new int[]{24, 25, 40})
            tap(grid, channel);
        exportAs(auto.findViewById(R.id.w_view_fragment_autocluster_exportbtn), "hall");
        // The auto export of an AM1000 is expected under the .am1000a extension, which is also
        // what the intent filter checked in openFile must match.
        File file = new File(Environment.getExternalStorageDirectory(), "hall.am1000a");
        assertTrue(file.exists());
        // Clearing the selection before leaving means the checks after reopening can only pass if
        // the values come from the file.
        auto.findViewById(R.id.w_view_fragment_autocluster_trashbtn).performClick();
        leave(auto, main);

        ActivityMain opened = openFile(file);
        ActivityAutoViewPager fromFile = startNext(opened, ActivityAutoViewPager.class);
        idle();
        grid = (GridView) fromFile.findViewById(R.id.w_view_fragment_autocluster_grv);
        // Channels 21 to 69 make the 49 grid cells, so index channel - 21 runs from 0 to 48 in
        // both the list and the grid.
        for (int channel = 21; channel <= 69; channel++) {
            boolean chosen = channel == 24 || channel == 25 || channel == 40;
            assertEquals("channel " + channel, chosen ? 1 : 0, AMAplication.mAutoListChannels.get(channel - 21).getAntenna());
            View cell = grid.getChildAt(channel - 21 - grid.getFirstVisiblePosition());
            // Unchosen cells scrolled out of view give null and are skipped. A chosen channel is
            // checked even when off screen, so the test needs channels 24, 25 and 40 to be
            // visible.
            if (chosen || cell != null)
                assertEquals("cell " + channel, chosen, cell.findViewById(R.id.w_item_clustergrid_imv).isActivated());
        }
    }

    @Test
    public void anExportedManualFileOpensManualModeWithItsClusters() throws Exception {
        // The split is chosen with the AM1000's buttons or the AM3100's configuration list.
        for (String name : new String[]{"AM1000-1234", "AM3100-5678"}) {
            boolean am3100 = name.startsWith("AM3100");
            // Each loop pass starts with empty lists and no known device type, so the second
            // device is identified afresh rather than inheriting the first one's state.
            freshLists();
            AMAplication.deviceType = AMAplication.DeviceType.NO_DEVICE;
            ActivityMain main = connectMain(name);
            main.findViewById(R.id.w_view_activity_main_but_manual).performClick();
            ActivityManualViewPager manual = startNext(main, ActivityManualViewPager.class);
            idle();
            if (am3100) {
                manual.findViewById(R.id.w_view_fragment_uhfsplit_btn_config).performClick();
                // Per the assertion below, this item sets mConfigState to 4, while the AM1000's
                // 4_2 button sets it to 8.
                shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(1); // 9/0/1
            } else {
                manual.findViewById(R.id.w_view_fragment_uhfsplit_but_4_2).performClick();
            }
            int split = AMAplication.mConfigState;
            assertEquals(am3100 ? 4 : 8, split);
            // The arrow moves from the split page to the start/stop grid, where channels are
            // grouped into clusters.
            manual.findViewById(R.id.w_manual_arrow_right).performClick();
            idle();
            GridView grid = (GridView) manual.findViewById(R.id.w_view_fragment_startstop_grv);
            // Tapping 30 and then 33 makes one cluster from 30 to 33: the first cluster's start
            // and end checked after reopening, and the cells showing "1".
            tap(grid, 30);
            tap(grid, 33);
            exportAs(manual.findViewById(R.id.w_view_fragment_start_stop_but_export), "roof");
            // Each device type writes manual files under its own extension, and openFile checks
            // that both resolve to the main screen.
            File file = new File(Environment.getExternalStorageDirectory(), am3100 ? "roof.engelpro3100m" : "roof.engelprom");
            assertTrue(file.exists());
            manual.findViewById(R.id.w_view_fragment_start_stop_but_trash).performClick();
            leave(manual, main);

            ActivityMain opened = openFile(file);
            ActivityManualViewPager fromFile = startNext(opened, ActivityManualViewPager.class);
            idle();
            // The device name as the message tells which of the two passes failed.
            assertEquals(name, split, AMAplication.mConfigState);
            if (am3100)
                assertEquals("9/0/1", text(fromFile, R.id.w_view_fragment_uhfsplit_btn_config));
            else
                assertTrue(fromFile.findViewById(R.id.w_view_fragment_uhfsplit_but_4_2).isActivated());
            assertEquals(30, AMAplication.mClusterList.get(0).getStartValue());
            assertEquals(33, AMAplication.mClusterList.get(0).getEndValue());
            fromFile.findViewById(R.id.w_manual_arrow_right).performClick();
            idle();
            grid = (GridView) fromFile.findViewById(R.id.w_view_fragment_startstop_grv);
            for (int channel = 21; channel <= 69; channel++) {
                View cell = grid.getChildAt(channel - 21 - grid.getFirstVisiblePosition());
                if (cell != null)
                    assertEquals(name + " cell " + channel, channel >= 30 && channel <= 33 ? "1" : "0",
                            ((TextView) cell.findViewById(R.id.w_item_clustergrid_tevcluster)).getText().toString());
            }
            // Leaving at the end of each pass lets the next pass's launch start disconnected.
            leave(fromFile, opened);
        }
    }

    @Test
    public void aFileThatCannotBeReadOpensItsModeWithNothingChosen() throws Exception {
        // The amplifier is bonded so the launch from the file can connect, since openFile waits
        // for the main screen to start the next activity.
        AmplifierStandIn.bond("AM1000-1234");
        // This file is never written: only its extension picks auto mode, and the unreadable file
        // must leave no channel chosen.
        ActivityMain opened = openFile(new File(Environment.getExternalStorageDirectory(), "gone.am1000a"));
        ActivityAutoViewPager auto = startNext(opened, ActivityAutoViewPager.class);
        idle();
        assertEquals(49, ((GridView) auto.findViewById(R.id.w_view_fragment_autocluster_grv)).getCount());
        assertFalse(AMAplication.isInAutoAnyClusterSelected());
        leave(auto, opened);

        File bad = new File(Environment.getExternalStorageDirectory(), "bad.engelprom");
        // Writes a JSON object that breaks off after its first key, so parsing fails.
        Files.write(bad.toPath(), "{\"clusterList\":".getBytes());
        opened = openFile(bad);
        ActivityManualViewPager manual = startNext(opened, ActivityManualViewPager.class);
        idle();
        assertEquals(49, ((GridView) manual.findViewById(R.id.w_view_fragment_startstop_grv)).getCount());
        // The manual screen still shows all 49 channels, and the first cluster is left empty.
        assertTrue(AMAplication.mClusterList.get(0).isNull());
        leave(manual, opened);
    }

    private static ActivityMain connectMain(String name) throws InterruptedException {
        AmplifierStandIn.bond(name);
        return launchAndIdentify();
    }

    private static void tap(GridView grid, int channel) {
        int position = channel - 21;
        // getChildAt takes an index among the visible children, so the first visible position is
        // subtracted. Channel 40 at position 19, with position 5 first on screen, is child 14.
        View cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
        grid.performItemClick(cell, position, grid.getItemIdAtPosition(position));
        // Idling runs the handlers the click posted before the next tap or check.
        idle();
    }

    /** The export button's dialog, given a name and confirmed. */
    private static void exportAs(View exportButton, String name) {
        exportButton.performClick();
        idle();
        enterName(name);
    }

    /** The user leaves the mode screen and the main screen, which ends the link and the app. */
    private static void leave(android.app.Activity mode, ActivityMain main) throws InterruptedException {
        // The mode screen is torn down before the main screen beneath it, in back-stack order.
        controller(mode).pause().stop().destroy();
        controller(main).stop().destroy();
        // Waiting for the app to report no connection keeps the next openFile from finding the old
        // link still up.
        idleUntil(() -> !((AMAplication) app()).isConnected());
        // A new process knows no device type until the identify reply.
        AMAplication.deviceType = AMAplication.DeviceType.NO_DEVICE;
    }

    /** A file manager's VIEW intent on the file: the manifest resolves it and the app connects. */
    private static ActivityMain openFile(File file) throws InterruptedException {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
        PackageManager pm = app().getPackageManager();
        // MATCH_DEFAULT_ONLY only returns activities whose filter has the DEFAULT category, as a
        // file manager's implicit intent requires.
        ResolveInfo target = pm.resolveActivity(view, PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(ActivityMain.class.getName(), target.activityInfo.name);
        Intent other = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(file.getPath() + ".txt")));
        // The same path with ".txt" added must resolve to nothing, which shows the filter matches
        // the app's extensions and not every file: URI.
        assertNull("only the app's own extensions", pm.resolveActivity(other, PackageManager.MATCH_DEFAULT_ONLY));
        final ActivityMain opened = start(ActivityMain.class, view);
        // Returns once the main screen has asked for its next activity, which callers then take
        // with startNext.
        idleUntil(() -> shadowOf(opened).peekNextStartedActivity() != null);
        return opened;
    }
}
