package com.lanvatec.am1000;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvatec.am1000.bttask.GainTask;
import com.lanvatec.am1000.data.BeanCluster;
import com.lanvatec.am1000.graph.BarGraph;
import com.lanvatec.am1000.stub.AmplifierStandIn;
import com.lanvatec.am1000.utils.EngelProParams;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/** Manual mode, opened from the main screen's Manual button with the amplifier stand-in connected. */
public class ManualModeTest extends AppTestCase {

    private AmplifierStandIn amplifier;
    /**
     * Kept so reopen and statusBackInManualMode can resume it after destroying the manual screen.
     */
    private ActivityMain main;
    /**
     * The live manual screen; destroyed after each test unless a helper already destroyed it and
     * set this to null.
     */
    private ActivityManualViewPager manual;

    @Before
    public void noEarlierSelection() {
        // The channel grid, clusters and flags are static and would otherwise come from an earlier test.
        AMAplication.mManualListChannels = null;
        AMAplication.mClusterList = null;
        AMAplication.importedStatus = false;
        AMAplication.lteActive = false;
    }

    @After
    public void leaveManualMode() {
        // EventBus and the AsyncTask queue outlive a test: a screen left registered, or its gain
        // task left running, would answer and block the next test.
        if (manual != null) controller(manual).pause().stop().destroy();
    }

    // ---- jobs ----

    @Test
    public void openingReadsShowTheLevelsTheAm1000Holds() throws Exception {
        // The first UHF input page shows 20 dB once the opening reads end; the drags take it to 17
        // dB and the next page to 15 dB.
        ActivityManualViewPager m = openManual("AM1000-1234");
        assertEquals("20 dB", inputText(m, 1, R.id.vuhf_bd_tev));
        dragLevel(inputPage(m, 1).findViewById(R.id.vuhf_bd_outLevel), -3);
        dragLevel(inputPage(m, 2).findViewById(R.id.vuhf_bd_outLevel), -5);
        // One reply is polled for until the commands have arrived, then another is read once.
        awaitRead("020215", "05");
        assertEquals("03", amplifier.read("02020E"));

        m = reopen(m);
        assertEquals("17 dB", inputText(m, 1, R.id.vuhf_bd_tev));
        assertEquals("15 dB", inputText(m, 2, R.id.vuhf_bd_tev));
    }

    @Test
    public void openingReadsShowTheBandsLnbAndFiTheAm3100Holds() throws Exception {
        ActivityManualViewPager m = openManual("AM3100-5678");
        // The drags take pages 2 and 3 from 20 dB to 18 and 16 dB, the FI gain to 15 dB and the
        // tilt to -3 dB, as the reopened screen shows.
        dragLevel(inputPage(m, 2).findViewById(R.id.vuhf_bd_outLevel), -2);
        dragLevel(inputPage(m, 3).findViewById(R.id.vuhf_bd_outLevel), -4);
        View fi = inputPage(m, 4);
        // LNB and the horizontal/high button are switched on the FI page before its gain and tilt
        // are dragged.
        fi.findViewById(R.id.lnb_on_off_btn).performClick();
        fi.findViewById(R.id.hor_high_btn).performClick();
        dragLevel(fi.findViewById(R.id.w_fragment_fi_gain_outputlevel), -5);
        dragLevel(fi.findViewById(R.id.w_fragment_fi_tilt_outputlevel), -3);
        awaitRead("02020A", "03");
        assertEquals("01", amplifier.read("020403"));

        m = reopen(m);
        assertEquals("18 dB", inputText(m, 2, R.id.vuhf_bd_tev));
        assertEquals("16 dB", inputText(m, 3, R.id.vuhf_bd_tev));
        fi = inputPage(m, 4);
        assertEquals("LNB ON", ((TextView) fi.findViewById(R.id.lnb_on_off_btn)).getText().toString());
        // Only the horizontal/high button comes back active after the reads; vertical/low stays
        // off.
        assertTrue(fi.findViewById(R.id.hor_high_btn).isActivated());
        assertFalse(fi.findViewById(R.id.vert_low_btn).isActivated());
        assertEquals("15 dB", inputText(m, 4, R.id.w_fragment_fi_gain_tev));
        assertEquals("-3 dB", inputText(m, 4, R.id.w_fragment_fi_tilt_tev));
    }

    @Test
    public void lnbSwitchedBeforeTheOpeningReadsEndReachesTheAm3100() throws Exception {
        amplifier = AmplifierStandIn.bond("AM3100-5678").get(0);
        main = launchAndIdentify();
        main.findViewById(R.id.w_view_activity_main_but_manual).performClick();
        // No wait for the opening reads here: the LNB tap lands while they may still be running.
        ActivityManualViewPager m = manual = startNext(main, ActivityManualViewPager.class);
        TextView lnb = (TextView) inputPage(m, 4).findViewById(R.id.lnb_on_off_btn);
        lnb.performClick();
        assertEquals("LNB ON", lnb.getText().toString());
        awaitRead("020403", "01");
    }

    @Test
    public void am1000TabsSplitButtonsAndPreampDialog() throws Exception {
        ActivityManualViewPager m = openManual("AM1000-1234");
        ViewPager inputs = (ViewPager) m.findViewById(R.id.uhfsplit_pager);
        m.findViewById(R.id.button_bdiiifm).performClick();
        // Each tab button moves the inner input pager: button_bdiiifm to page 2, marked active,
        // with the right arrow hidden there.
        assertEquals(2, inputs.getCurrentItem());
        assertTrue(m.findViewById(R.id.button_bdiiifm).isActivated());
        assertFalse(m.findViewById(R.id.button_uhf).isActivated());
        assertEquals(View.GONE, m.findViewById(R.id.w_manual_arrow_right).getVisibility());
        m.findViewById(R.id.button_uhf).performClick();
        assertEquals(0, inputs.getCurrentItem());

        // Choosing the 4/2 split marks only that button and swaps the cluster image to its
        // drawable.
        m.findViewById(R.id.w_view_fragment_uhfsplit_but_4_2).performClick();
        assertTrue(m.findViewById(R.id.w_view_fragment_uhfsplit_but_4_2).isActivated());
        assertFalse(m.findViewById(R.id.w_view_fragment_uhfsplit_but_3_3).isActivated());
        assertEquals(R.drawable.img_4_2_clusters_uhfsplit, imageOf(m, R.id.w_view_fragment_uhfsplit_imv_cluster));

        m.findViewById(R.id.w_barchart_preamp1_btn).performClick();
        pick(3); // 15 dB
        assertEquals("UHF1-Preamp\n15 dB", text(m, R.id.w_barchart_preamp1_btn));
        // 15 dB chosen is 20 dB less an attenuation of 5, the reply awaited.
        awaitRead("020211", "05");

        toStartStop(m);
        // The start/stop page shows the image that matches the split chosen on the first page.
        assertEquals(R.drawable.img_clusters_4_2, imageOf(m, R.id.w_view_fragment_startstop_imv_clusters));
    }

    @Test
    public void am3100TabsConfigurationDialogAndThirdPreamp() throws Exception {
        ActivityManualViewPager m = openManual("AM3100-5678");
        ViewPager inputs = (ViewPager) m.findViewById(R.id.uhfsplit_pager);
        m.findViewById(R.id.button_fi).performClick();
        // On the AM3100 the FI tab is page 4 and button_bdi page 3; button_uhf returns to the UHF
        // page for the configuration dialog.
        assertEquals(4, inputs.getCurrentItem());
        m.findViewById(R.id.button_bdi).performClick();
        assertEquals(3, inputs.getCurrentItem());
        m.findViewById(R.id.button_uhf).performClick();

        m.findViewById(R.id.w_view_fragment_uhfsplit_btn_config).performClick();
        pick(2); // 7/0/3
        // The configuration button takes the chosen item as its label, and the cluster image
        // follows it.
        assertEquals("7/0/3", text(m, R.id.w_view_fragment_uhfsplit_btn_config));
        assertEquals(R.drawable.am3100_7_0_3_clusters, imageOf(m, R.id.w_view_fragment_uhfsplit_imv_cluster));

        m.findViewById(R.id.w_barchart_preamp3_btn).performClick();
        pick(1); // 5 dB
        // The third preamp exists only on this device; the awaited reply shows its 5 dB setting
        // arrived.
        awaitRead("02020F", "0F");

        toStartStop(m);
        assertEquals(R.drawable.am3100_startstop_7_0_3_clusters, imageOf(m, R.id.w_view_fragment_startstop_imv_clusters));
    }

    @Test
    public void startStopTapsUndoTrashAndExport() throws Exception {
        ActivityManualViewPager m = openManual("AM1000-1234");
        toStartStop(m);
        tap(m, 10, 20); // 31..41 is cut to 7 channels
        // Grid position p is channel 21 + p, so positions 10 and 20 are channels 31 and 41.
        assertRange(1, 31, 37);

        // Six columns on the AM1000 image; cluster 2 becomes the one the next taps set.
        selectCluster(m, 2, 6);
        tap(m, 5, 25); // 26..46 stops before cluster 1's 31
        assertRange(2, 26, 30);
        // Index 25 is channel 46, beyond the cut range, and stays without a cluster (0).
        assertEquals(0, AMAplication.mManualListChannels.get(25).getCluster());
        assertEquals(1, AMAplication.mManualListChannels.get(11).getCluster()); // where the cut ends

        // Undo drops the last cluster set, cluster 2, and leaves cluster 1 as it was.
        m.findViewById(R.id.w_view_fragment_start_stop_but_undo).performClick();
        assertTrue(AMAplication.mClusterList.get(1).isNull());
        assertRange(1, 31, 37);

        selectCluster(m, 3, 6);
        tap(m, 22, 2); // 43 down to 23 is cut at 37, which stays cluster 1's
        // Tapping from higher to lower still yields an ascending range; index 16 is channel 37.
        assertRange(3, 38, 43);
        assertEquals(1, AMAplication.mManualListChannels.get(16).getCluster());

        // An empty name saves nothing: only a toast shows, and no file appears in external
        // storage.
        export(m, "");
        assertEquals(m.getString(R.string.txt_data_no_saved), ShadowToast.getTextOfLatestToast());
        assertEquals(0, storage().list().length);
        export(m, "split");
        // each cluster's channel list holds its whole range, the tapped start channel too
        JsonArray saved = JsonParser.parseString(new String(Files.readAllBytes(new File(storage(), "split.engelprom").toPath())))
                .getAsJsonObject().getAsJsonArray("clusterList");
        // Cluster 1 (31..37) gives 7 entries; index 2 is cluster 3 (38..43) with 6, cluster 2
        // having been undone.
        assertEquals(7, saved.get(0).getAsJsonObject().getAsJsonArray("channelList").size());
        assertEquals(6, saved.get(2).getAsJsonObject().getAsJsonArray("channelList").size());

        // Trash clears cluster 1 and frees its channels: index 10, channel 31, is back to cluster
        // 0.
        m.findViewById(R.id.w_view_fragment_start_stop_but_trash).performClick();
        assertTrue(AMAplication.mClusterList.get(0).isNull());
        assertEquals(0, AMAplication.mManualListChannels.get(10).getCluster());
    }

    @Test
    public void importBringsBackAnExportedAm1000Split() throws Exception {
        ActivityManualViewPager m = openManual("AM1000-1234");
        m.findViewById(R.id.w_view_fragment_uhfsplit_but_4_2).performClick();
        // The split is switched to 3/3 between export and import, so the active 4/2 button
        // afterwards comes from the file.
        exportAndImport(m, () -> m.findViewById(R.id.w_view_fragment_uhfsplit_but_3_3).performClick(), "split.engelprom");
        assertTrue(m.findViewById(R.id.w_view_fragment_uhfsplit_but_4_2).isActivated());
        assertFalse(m.findViewById(R.id.w_view_fragment_uhfsplit_but_3_3).isActivated());

        // an empty or a malformed file changes nothing
        Files.write(new File(storage(), "empty.engelprom").toPath(), new byte[0]);
        Files.write(new File(storage(), "bad.engelprom").toPath(), "{\"clusterList\":".getBytes());
        for (String bad : new String[]{"empty.engelprom", "bad.engelprom"}) {
            // Import is pressed once for each file, and the file is then picked by name from the
            // dialog.
            m.findViewById(R.id.w_view_fragment_uhfsplit_but_import).performClick();
            pickFile(bad);
        }
        // Cluster 1 still spans 41..44 and the 4/2 split stays, both from the earlier import.
        assertRange(1, 41, 44);
        assertTrue(m.findViewById(R.id.w_view_fragment_uhfsplit_but_4_2).isActivated());
        toStartStop(m);
        assertEquals(R.drawable.img_clusters_4_2, imageOf(m, R.id.w_view_fragment_startstop_imv_clusters));
    }

    @Test
    public void importBringsBackAnExportedAm3100Split() throws Exception {
        ActivityManualViewPager m = openManual("AM3100-5678");
        m.findViewById(R.id.w_view_fragment_uhfsplit_btn_config).performClick();
        pick(2); // 7/0/3
        exportAndImport(m, () -> {
            m.findViewById(R.id.w_view_fragment_uhfsplit_btn_config).performClick();
            pick(0); // 10/0/0
        }, "split.engelpro3100m");
        // Switched to 10/0/0 before importing, the label is back at 7/0/3 from the file.
        assertEquals("7/0/3", text(m, R.id.w_view_fragment_uhfsplit_btn_config));
    }

    @Test
    public void manualLevelOpensTheGainChartWithTheClustersTheDeviceReports() throws Exception {
        ActivityManualViewPager m = manualLevel("AM1000-1234");
        // The run has written both the set slot and the empty one, which read back differently,
        // plus the answer to request 0207.
        assertEquals("151800", amplifier.read("020600"));
        assertEquals("FAFAFA", amplifier.read("020601"));
        assertEquals("07", amplifier.read("0207"));
        BarGraph chart = chart(m, ActivityManualViewPager.PAGE_GAIN_STATUS);
        // Six bars on the AM1000, one per slot: the set slot named 21 - 24 and the next OFF.
        assertEquals(6, chart.getBars().size());
        assertEquals("21 - 24", chart.getBars().get(0).getName());
        assertEquals("OFF", chart.getBars().get(1).getName());
        // The Finish button shows on the chart page after a Manual level run.
        assertEquals(View.VISIBLE, m.findViewById(R.id.act_bar_finish_btn).getVisibility());
    }

    @Test
    public void autoLevelStartOpensTheLevelChartAtTheChosenTarget() throws Exception {
        ActivityManualViewPager m = openManual("AM1000-1234");
        toStartStop(m);
        // A single tap gives cluster 1 only channel 21, hence the bar name 21 - 21.
        tap(m, 0);
        m.findViewById(R.id.w_view_fragment_startstop_but_auto_level).performClick();
        assertEquals(ActivityManualViewPager.PAGE_LEVEL, pager(m).getCurrentItem());
        // Dragging up by 2 from the 100 dB starting target shows 102 dB.
        dragLevel(m.findViewById(R.id.w_view_fragment_autolevel_imv_level), 2);
        assertEquals("102 dB", text(m, R.id.w_view_fragment_autolevel_tev_data));

        m.findViewById(R.id.w_view_fragment_autolevel_but_start).performClick();
        // The loading overlay shows while the run lasts and is gone once the level chart page is
        // reached.
        assertEquals(View.VISIBLE, m.findViewById(R.id.w_view_fragment_autolevel_lil_loading).getVisibility());
        idleUntil(() -> pager(m).getCurrentItem() == ActivityManualViewPager.PAGE_LEVEL_STATUS);
        assertEquals(View.GONE, m.findViewById(R.id.w_view_fragment_autolevel_lil_loading).getVisibility());
        // Page 3 holds the level chart; its first bar sits at the 102 dB target.
        assertEquals("21 - 21", chart(m, 3).getBars().get(0).getName());
        assertEquals(102f, chart(m, 3).getBars().get(0).getValue(), 0);

        // the global gain (20 dB) steps down and back up: the bars follow both steps
        chartView(m, 3, R.id.w_fragment_barchart_gain_btn).performClick();
        // The gain dialog's level control is fetched once and dragged twice: 102 drops to 101 and
        // returns to 102.
        View globalGain = ShadowDialog.getLatestDialog().findViewById(R.id.w_gain_level_dialog_outputlevel);
        dragLevel(globalGain, -1);
        assertEquals(101f, chart(m, 3).getBars().get(0).getValue(), 0);
        dragLevel(globalGain, 1);
        assertEquals(102f, chart(m, 3).getBars().get(0).getValue(), 0);
        // Dismissed so that the chart's toggle below is the next thing tapped.
        ShadowDialog.getLatestDialog().dismiss();

        chartView(m, 3, R.id.w_level_gain_toggle_btn).performClick();
        // The level chart's toggle switches to the gain chart page.
        assertEquals(ActivityManualViewPager.PAGE_GAIN_STATUS, pager(m).getCurrentItem());
    }

    @Test
    public void chartLteGainAndBarDragSendTheirCommands() throws Exception {
        ActivityManualViewPager m = openManual("AM1000-1234");
        toStartStop(m);
        tap(m, 20, 23); // cluster 1 on 41..44
        selectCluster(m, 2, 6);
        tap(m, 0, 3); // cluster 2 on 21..24, the chart's first bar
        runManualLevel(m);
        int gain = ActivityManualViewPager.PAGE_GAIN_STATUS;
        chartView(m, gain, R.id.w_lte_btn).performClick();
        assertEquals("LTE filter ON", ((TextView) chartView(m, gain, R.id.w_lte_btn)).getText().toString());
        assertEquals(View.VISIBLE, chartView(m, gain, R.id.w_auto_level_btn).getVisibility());
        awaitRead("02040E", "01");

        chartView(m, gain, R.id.w_fragment_barchart_gain_btn).performClick();
        dragLevel(ShadowDialog.getLatestDialog().findViewById(R.id.w_gain_level_dialog_outputlevel), -2);
        awaitRead("020212", "02");
        ShadowDialog.getLatestDialog().dismiss();

        BarGraph chart = chart(m, gain);
        // Drawn once into a bitmap of its own size, as it would be on screen, before the touches
        // are sent.
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));
        // x aims at the first of the six bars, and y is 80 px above the bottom edge.
        float x = chart.getWidth() / 12f, y = chart.getHeight() - 80;
        longPressAndFlingDown(chart, x, y, y);
        // The long press and downward fling leave the first bar at 19.
        assertEquals(19f, chart.getBars().get(0).getValue(), 0);
        awaitRead("020201", "01"); // cluster 2's slot
        // Slot 0, cluster 1's, is untouched; ids are zero-based here, so only id 1, cluster 2,
        // took the gain of 1.
        assertEquals("00", amplifier.read("020200"));
        assertEquals(1, AMAplication.globalConfig.getClusterById(1).getGain());
        assertEquals(0, AMAplication.globalConfig.getClusterById(0).getGain());
        longPressAndFlingDown(chart, x, 2, y); // a long press above the bars selects none
        assertEquals(19f, chart.getBars().get(0).getValue(), 0);

        // The auto level button that LTE brought up leads to the level page.
        chartView(m, gain, R.id.w_auto_level_btn).performClick();
        assertEquals(ActivityManualViewPager.PAGE_LEVEL, pager(m).getCurrentItem());
    }

    @Test
    public void backOnTheChartAsksAndFinishOffersToSaveTheStatus() throws Exception {
        ActivityManualViewPager m = manualLevel("AM3100-5678");
        assertEquals("151800", amplifier.read("020600"));
        // Back on the chart asks before leaving; cancelling the dialog keeps the activity open.
        m.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(m.getString(R.string.go_out_manual_mode), shadowOf(ask).getMessage().toString());
        ask.cancel();
        assertFalse(m.isFinishing());

        // Finish asks whether to save the status; yes leads to the name dialog, the AM3100 status
        // is saved with the .am3100c extension, and the screen finishes.
        m.findViewById(R.id.act_bar_finish_btn).performClick();
        AlertDialog save = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(m.getString(R.string.txt_want_save_status), shadowOf(save).getTitle().toString());
        save.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        enterName("status");
        assertTrue(new File(storage(), "status.am3100c").isFile());
        assertTrue(m.isFinishing());
    }

    @Test
    public void aNakDuringTheRunShowsTheInterruptedProcessDialog() throws Exception {
        ActivityManualViewPager m = openManual("AM1000-1234");
        toStartStop(m);
        amplifier.nak("0306");
        m.findViewById(R.id.w_view_fragment_startstop_but_manual_level).performClick();
        idleUntil(() -> latestDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(m.getString(R.string.txt_interrupted_process), shadowOf(dialog).getTitle().toString());
        // The overlay is gone while the dialog is up, and the pager still moves on to the gain
        // chart.
        assertEquals(View.GONE, m.findViewById(R.id.w_view_fragment_start_stop_lil_loading).getVisibility());
        idleUntil(() -> pager(m).getCurrentItem() == ActivityManualViewPager.PAGE_GAIN_STATUS);
    }

    @Test
    public void aStatusSavedByFinishAndImportedInSettingsKeepsEachClusterInItsSlotOnAm1000() throws Exception {
        // The 4/2 split, with cluster 5 as the later cluster.
        statusBackInManualMode("AM1000-1234", m -> m.findViewById(R.id.w_view_fragment_uhfsplit_but_4_2).performClick(), 5);
    }

    @Test
    public void aStatusSavedByFinishAndImportedInSettingsKeepsEachClusterInItsSlotOnAm3100() throws Exception {
        // The 7/0/3 configuration, with cluster 8 as the later cluster.
        statusBackInManualMode("AM3100-5678", m -> {
            m.findViewById(R.id.w_view_fragment_uhfsplit_btn_config).performClick();
            pick(2); // 7/0/3
        }, 8);
    }

    // ---- helpers ----

    private ActivityManualViewPager openManual(String name) throws Exception {
        amplifier = AmplifierStandIn.bond(name).get(0);
        main = launchAndIdentify();
        return clickManual();
    }

    /** The Manual button, then the opening reads (their last one fills the last input page). */
    private ActivityManualViewPager clickManual() throws Exception {
        main.findViewById(R.id.w_view_activity_main_but_manual).performClick();
        // Stored in the field at once, so the @After method destroys it even if a wait below
        // fails.
        ActivityManualViewPager m = manual = startNext(main, ActivityManualViewPager.class);
        boolean am3100 = AMAplication.deviceType == AMAplication.DeviceType.AM3100;
        // The last opening read fills the last input page: on the AM3100 the FI tilt text, on the
        // AM1000 page 2's level once it differs from 10 dB.
        idleUntil(() -> am3100 ? !inputText(m, 4, R.id.w_fragment_fi_tilt_tev).isEmpty()
                : !inputText(m, 2, R.id.vuhf_bd_tev).equals("10 dB"));
        return m;
    }

    /**
     * Once the app has the reply to its last level command, Back on the first page leaves manual
     * mode; the main screen comes back and Manual is pressed again.
     */
    private ActivityManualViewPager reopen(ActivityManualViewPager m) throws Exception {
        // Left waiting for that reply, the gain task would hold the task queue, and the new reads
        // would never start.
        GainTask gain = ReflectionHelpers.getField(m, "mGainTask");
        idleUntil(() -> !gain.isInProcess());
        m.onBackPressed();
        assertTrue(m.isFinishing());
        // Destroyed here and the field cleared, so the @After method does not destroy it twice;
        // the main screen is resumed, as on returning to it.
        controller(m).pause().stop().destroy();
        manual = null;
        controller(main).resume();
        return clickManual();
    }

    /** The start/stop page with cluster 1 on channels 21..24, then Manual level with its loading overlay. */
    private ActivityManualViewPager manualLevel(String name) throws Exception {
        ActivityManualViewPager m = openManual(name);
        toStartStop(m);
        tap(m, 0, 3);
        return runManualLevel(m);
    }

    /** Manual level on the start/stop page, with its loading overlay, up to the gain chart. */
    private ActivityManualViewPager runManualLevel(ActivityManualViewPager m) throws Exception {
        m.findViewById(R.id.w_view_fragment_startstop_but_manual_level).performClick();
        View loading = m.findViewById(R.id.w_view_fragment_start_stop_lil_loading);
        // Checked right after the click: the overlay must show before any idling.
        assertEquals(View.VISIBLE, loading.getVisibility());
        idleUntil(() -> pager(m).getCurrentItem() == ActivityManualViewPager.PAGE_GAIN_STATUS);
        assertEquals(View.GONE, loading.getVisibility());
        return m;
    }

    /** Clusters 1 on 41..44 and 2 on 21..24 exported as "split", all cleared, the split changed, then the file imported. */
    private void exportAndImport(ActivityManualViewPager m, Runnable otherSplit, String file) throws Exception {
        toStartStop(m);
        tap(m, 20, 23);
        // The maximum cluster count gives the number of image columns to aim the hit.
        selectCluster(m, 2, EngelProParams.getMaxClusters());
        tap(m, 0, 3);
        export(m, "split");
        // Trash after the export, then the left arrow back to the split page, where the split is
        // changed.
        m.findViewById(R.id.w_view_fragment_start_stop_but_trash).performClick();
        m.findViewById(R.id.w_activity_auto_viewpager_imv_arrow_left).performClick();
        idleUntil(() -> pager(m).getCurrentItem() == 0);
        otherSplit.run();
        m.findViewById(R.id.w_view_fragment_uhfsplit_but_import).performClick();
        // The file just exported is the import dialog's first entry, and item 0 is then picked.
        assertEquals(file, ShadowAlertDialog.getLatestAlertDialog().getListView().getItemAtPosition(0).toString());
        pick(0);
        assertRange(1, 41, 44);
        assertRange(2, 21, 24);
    }

    /**
     * Cluster 1 on 40..44 and cluster later on 25..28, Manual level, Finish saves the status;
     * Settings > Import status sends it back; Manual mode again shows each cluster under its own
     * number, takes the last one and, after the import's read, sends each cluster to its own slot.
     */
    private void statusBackInManualMode(String name, Consumer<ActivityManualViewPager> split, int later) throws Exception {
        ActivityManualViewPager m = openManual(name);
        // count is both the number of image columns and the number of the last cluster used below.
        int count = EngelProParams.getMaxClusters();
        split.accept(m);
        toStartStop(m);
        // Positions 19..23 are channels 40..44 for cluster 1; positions 4..7 are 25..28 for the
        // later cluster.
        tap(m, 19, 23);
        selectCluster(m, later, count);
        tap(m, 4, 7);
        runManualLevel(m);
        m.findViewById(R.id.act_bar_finish_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        enterName("st");
        // The status is saved as st; the manual screen is then destroyed and the main screen
        // resumed before Settings opens.
        controller(m).pause().stop().destroy();
        manual = null;
        controller(main).resume();

        main.findViewById(R.id.w_view_activity_main_but_settings).performClick();
        ActivitySettings settings = startNext(main, ActivitySettings.class);
        // Import status lists the saved file; item 0 is chosen, and the wait ends once the
        // settings container shows a fragment again.
        SettingsTest.tap(settings, R.string.txt_import_status);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(0);
        idleUntil(() -> settings.getSupportFragmentManager().findFragmentById(R.id.settings_main_container) != null, 30);
        controller(settings).pause().stop().destroy();
        controller(main).resume();

        ActivityManualViewPager again = clickManual();
        toStartStop(again);
        // Both clusters come back under their own numbers, and the cluster list has count entries.
        assertRange(1, 40, 44);
        assertRange(later, 25, 28);
        assertEquals(count, AMAplication.mClusterList.size());
        // The last cluster takes positions 35 and 36, channels 56..57.
        selectCluster(again, count, count);
        tap(again, 35, 36);
        assertRange(count, 56, 57);

        runManualLevel(again); // the import's read
        // One left-arrow click for each page between the gain chart and the start/stop page takes
        // the pager back.
        for (int page = ActivityManualViewPager.PAGE_GAIN_STATUS; page > ActivityManualViewPager.PAGE_START_STOP; page--)
            again.findViewById(R.id.w_activity_auto_viewpager_imv_arrow_left).performClick();
        idleUntil(() -> pager(again).getCurrentItem() == ActivityManualViewPager.PAGE_START_STOP);
        // Cluster 2 on channels 50..52 is added after the import's read, then Manual level sends
        // the clusters again.
        selectCluster(again, 2, count);
        tap(again, 29, 31);
        runManualLevel(again);
        // Each slot's read starts with what the app wrote for one cluster: slot 0 for cluster 1,
        // slot 1 for cluster 2, slot later - 1 for the later cluster and slot count - 1 for the
        // last; only the first four characters are compared.
        assertEquals("282C", amplifier.read("020600").substring(0, 4));
        assertEquals("3234", amplifier.read("020601").substring(0, 4));
        // The slot index is appended as decimal text, one digit for slots 0..9.
        assertEquals("191C", amplifier.read("02060" + (later - 1)).substring(0, 4));
        assertEquals("3839", amplifier.read("02060" + (count - 1)).substring(0, 4));
    }

    /** A long press on the chart at (x, pressY), then a fling down at (x, flingY). */
    private static void longPressAndFlingDown(BarGraph chart, float x, float pressY, float flingY) {
        long t = SystemClock.uptimeMillis();
        // Down and, after a second of main-looper time, up at the same point: held past Android's
        // default long-press timeout.
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, pressY, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        chart.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, pressY, 0));
        t = SystemClock.uptimeMillis();
        // Then a fling of four events 10 ms apart, each 30 px lower than the last: flingY, +30,
        // +60, +90.
        for (int i = 0; i <= 3; i++)
            chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, i == 0 ? MotionEvent.ACTION_DOWN
                    : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, x, flingY + 30 * i, 0));
    }

    /** What the amplifier now answers to a read request, once the app's commands have reached it. */
    private void awaitRead(String request, String expected) throws Exception {
        idleUntil(() -> expected.equals(amplifier.read(request)));
        assertEquals(expected, amplifier.read(request));
    }

    private static BarGraph chart(ActivityManualViewPager m, int page) {
        return (BarGraph) chartView(m, page, R.id.w_barchart_bag);
    }

    private static View chartView(ActivityManualViewPager m, int page, int id) {
        // The page's fragment is taken from the main pager's adapter and searched by view id.
        return ((FragmentStatePagerAdapter) pager(m).getAdapter()).getItem(page).getView().findViewById(id);
    }

    private static ViewPager pager(ActivityManualViewPager m) {
        return (ViewPager) m.findViewById(R.id.w_view_activity_manual_viewpager_pager);
    }

    /** The view of page i of the UHF split page's own pager. */
    private static View inputPage(ActivityManualViewPager m, int i) {
        ViewPager inputs = (ViewPager) m.findViewById(R.id.uhfsplit_pager);
        return ((FragmentStatePagerAdapter) inputs.getAdapter()).getItem(i).getView();
    }

    private static String inputText(ActivityManualViewPager m, int page, int id) {
        return ((TextView) inputPage(m, page).findViewById(id)).getText().toString();
    }

    /** Picks item i of the list dialog on screen. */
    private static void pick(int i) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The item is clicked through the list view's shadow, then the looper is idled so the
        // choice takes effect.
        shadowOf(dialog.getListView()).performItemClick(i);
        idle();
    }

    private static int imageOf(ActivityManualViewPager m, int id) {
        // The resource id the image view's drawable was created from, compared against drawable
        // ids.
        return shadowOf(((ImageView) m.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void toStartStop(ActivityManualViewPager m) throws Exception {
        // The right arrow on the split page leads to page 1, the start/stop page.
        m.findViewById(R.id.w_manual_arrow_right).performClick();
        idleUntil(() -> pager(m).getCurrentItem() == 1);
    }

    /** Taps on the channel grid of the start/stop page, by position (channel 21 is 0). */
    private static void tap(ActivityManualViewPager m, int... positions) {
        GridView grid = (GridView) m.findViewById(R.id.w_view_fragment_startstop_grv);
        // Each position is an item click on the grid's shadow, in the order given: the first sets
        // the start channel and the second the end.
        for (int p : positions) shadowOf(grid).performItemClick(p);
    }

    /** A tap on cluster n of the start/stop image, which has one column per cluster (its hit areas end short of the right edge). */
    private static void selectCluster(ActivityManualViewPager m, int n, int columns) {
        View image = m.findViewById(R.id.w_view_fragment_startstop_imv_clusters);
        // Drawn once into a bitmap of its own size before the touch, as on screen.
        image.draw(new Canvas(Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888)));
        // x is 0.4 of a column short of column n's right edge; for n = 2 of 6 columns that is
        // 1.4/6 of the width, inside the second column.
        float x = image.getWidth() * (n - 0.6f) / columns;
        long t = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at a third of the image height makes the selection.
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, image.getHeight() / 3f, 0));
    }

    private static void assertRange(int cluster, int start, int end) {
        // Cluster numbers are 1-based; the list is 0-based.
        BeanCluster c = AMAplication.mClusterList.get(cluster - 1);
        // Both ends are compared as one string, so a failure shows the whole range.
        assertEquals(start + ".." + end, c.getStartValue() + ".." + c.getEndValue());
    }

    /** Export with the given file name in the name dialog. */
    private static void export(ActivityManualViewPager m, String name) {
        m.findViewById(R.id.w_view_fragment_start_stop_but_export).performClick();
        // enterName fills the name dialog that the export button opens.
        enterName(name);
    }

    private static File storage() {
        // Exports and saved statuses are written to and read from external storage.
        return Environment.getExternalStorageDirectory();
    }
}
