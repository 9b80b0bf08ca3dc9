package com.lanvatec.am1000;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvatec.am1000.data.ConfigInfo;
import com.lanvatec.am1000.graph.Bar;
import com.lanvatec.am1000.graph.FragmentBarChart;
import com.lanvatec.am1000.stub.AmplifierStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Auto mode (ActivityAutoViewPager), opened with the main screen's Auto button, with the stand-in. */
public class AutoModeTest extends AppTestCase {

    private AmplifierStandIn amplifier;
    /**
     * Set by openAuto and ended in closeAuto; it stays null in a test that fails before the screen
     * opens.
     */
    private ActivityAutoViewPager auto;

    @Before
    public void freshStart() {
        AMAplication.mAutoListChannels = null; // static: it would carry the last test's grid
    }

    /** Ends the screen as the system does, so its attenuation task and event subscriptions stop. */
    @After
    public void closeAuto() {
        // The null check keeps the teardown from throwing over the error of a test that failed
        // before openAuto.
        if (auto != null) controller(auto).pause().stop().destroy();
    }

    private void openAuto(String name) throws InterruptedException {
        amplifier = AmplifierStandIn.bond(name).get(0);
        ActivityMain main = launchAndIdentify();
        main.findViewById(R.id.w_view_activity_main_but_auto).performClick();
        // startNext fails the test unless the Auto button asked for ActivityAutoViewPager.
        auto = startNext(main, ActivityAutoViewPager.class);
        idle();
    }

    private ViewPager pager() {
        return (ViewPager) auto.findViewById(R.id.w_view_activity_atuo_viewpager_pager);
    }

    private void click(int id) {
        auto.findViewById(id).performClick();
        idle();
    }

    /** A finger down on the antenna image, in the top sixth, at this fraction of its width. */
    private void tapAntennaArea(float xFraction) {
        View image = auto.findViewById(R.id.w_view_fragment_autocluster_imv_container);
        long now = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                image.getWidth() * xFraction, image.getHeight() / 12f, 0));
        idle();
    }

    private View cell(int channel) {
        GridView grid = (GridView) auto.findViewById(R.id.w_view_fragment_autocluster_grv);
        // A GridView holds child views only for visible items, so the grid position (channel 30 is
        // position 9) is shifted by the first visible position to get the child index.
        return grid.getChildAt(channel - 21 - grid.getFirstVisiblePosition());
    }

    private void tapChannels(int... channels) {
        GridView grid = (GridView) auto.findViewById(R.id.w_view_fragment_autocluster_grv);
        for (int channel : channels) {
            // Goes through the grid's item click path with the cell's own view and id, as a real
            // tap would; the idle after each tap lets the cell colours and the channel list update
            // before the next channel.
            grid.performItemClick(cell(channel), channel - 21, grid.getItemIdAtPosition(channel - 21));
            idle();
        }
    }

    private int cellTextColor(int channel) {
        return ((TextView) cell(channel).findViewById(R.id.w_item_clustergrid_tev)).getCurrentTextColor();
    }

    private int color(int id) {
        return auto.getResources().getColor(id);
    }

    private int antennaOf(int channel) {
        // Returns the antenna a channel is assigned to, with 0 meaning free, straight from the
        // static list the grid edits.
        return AMAplication.mAutoListChannels.get(channel - 21).getAntenna();
    }

    private AlertDialog alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        return dialog;
    }

    private void pickFromList(int item) {
        ListView list = alert().getListView();
        shadowOf(list).performItemClick(item);
        idle();
    }

    private boolean loading() {
        return auto.findViewById(R.id.w_view_fragment_autolevel_lil_loading).getVisibility() == View.VISIBLE;
    }

    /** Start on the level page: the overlay shows until the run's results open the info chart. */
    private void startRun() throws InterruptedException {
        auto.findViewById(R.id.w_view_fragment_autolevel_but_start).performClick();
        // Checked before any idling: the run works off the main thread, so the overlay is up at
        // once and is cleared only when the results arrive.
        assertTrue(loading());
        // Waits up to about ten seconds; the assertion after it fails the test if the run never
        // reached the info chart.
        idleUntil(() -> pager().getCurrentItem() == ActivityAutoViewPager.PAGE_INFO);
        assertEquals(ActivityAutoViewPager.PAGE_INFO, pager().getCurrentItem());
        assertFalse(loading());
    }

    private View page(int page) {
        // The fragment comes from the pager's adapter rather than the view tree, so a page can be
        // read while it is not the current one.
        return ((ActivityAutoViewPager.AdapterPagerStep) pager().getAdapter()).getFragment(page).getView();
    }

    private List<Bar> bars(int page) {
        return ((FragmentBarChart) ((ActivityAutoViewPager.AdapterPagerStep) pager().getAdapter()).getFragment(page)).getGraph().getBars();
    }

    private List<String> barNames(int page) {
        List<String> names = new ArrayList<>();
        for (Bar bar : bars(page)) names.add(bar.getName());
        return names;
    }

    private String title() {
        return text(auto, R.id.w_action_bar_tev);
    }

    private static File storage(String name) {
        return new File(Environment.getExternalStorageDirectory(), name);
    }

    @Test
    public void channelGridAssignsChannelsToAntennasAndExportsAndImportsThem() throws Exception {
        openAuto("AM1000-1234");
        // The title starts as "Auto cluster"; the Next button at the end changes it to "Auto
        // level".
        assertEquals("Auto cluster", title());

        // Next with nothing selected: the dialog, and the grid stays.
        click(R.id.w_fragment_autocluster_next_btn);
        assertEquals(auto.getString(R.string.txt_no_Clusters_selected), shadowOf(alert()).getTitle());
        assertEquals(ActivityAutoViewPager.PAGE_GRID, pager().getCurrentItem());
        alert().dismiss();

        // Import with no file lists only the "no file" line; picking it changes nothing. The same
        // when the storage cannot be read.
        click(R.id.w_view_fragment_autocluster_importbtn);
        assertEquals(1, alert().getListView().getAdapter().getCount());
        assertEquals(auto.getString(R.string.no_file_to_import), alert().getListView().getAdapter().getItem(0).toString());
        pickFromList(0);
        assertFalse(AMAplication.isInAutoAnyClusterSelected());
        // File.delete removes a directory only when it is empty, and nothing has been exported
        // yet; with the directory gone the import cannot list anything, and mkdirs restores it for
        // the export below.
        assertTrue(storage("").delete());
        click(R.id.w_view_fragment_autocluster_importbtn);
        assertEquals(auto.getString(R.string.no_file_to_import), alert().getListView().getAdapter().getItem(0).toString());
        alert().dismiss();
        assertTrue(storage("").mkdirs());

        // Antenna 1 (the start), then the right area picks antenna 2; cells of the other antenna
        // are drawn as not selectable and a tap does not take them.
        tapChannels(21, 22);
        // Channels of the current antenna 1 are drawn purple.
        assertEquals(color(R.color.color_purple_soft_barchart), cellTextColor(21));
        tapAntennaArea(0.9f);
        // 31 is tapped twice, so it is taken and then freed (0). 21 already belongs to antenna 1,
        // so the tap is refused and it stays 1.
        tapChannels(30, 31, 31, 21);
        assertEquals(Arrays.asList(1, 1, 2, 0), Arrays.asList(antennaOf(21), antennaOf(22), antennaOf(30), antennaOf(31)));
        assertEquals(color(R.color.color_magenta_soft_barchart), cellTextColor(30));
        assertEquals(color(R.color.color_white_soft_barchart), cellTextColor(21));
        assertEquals(color(R.color.color_white_soft_barchart), cellTextColor(31));

        // Export: an empty name saves nothing; a name writes name.am1000a.
        click(R.id.w_view_fragment_autocluster_exportbtn);
        enterName("");
        assertEquals(auto.getString(R.string.txt_data_no_saved), ShadowToast.getTextOfLatestToast());
        click(R.id.w_view_fragment_autocluster_exportbtn);
        enterName("hall");
        assertEquals(auto.getString(R.string.export_result), ShadowToast.getTextOfLatestToast());
        assertTrue(storage("hall.am1000a").exists());
        // The directory holds only hall.am1000a, which shows that the empty name wrote no file.
        assertEquals(Arrays.asList("hall.am1000a"), Arrays.asList(storage("").list()));

        // Trash frees the channels of the current antenna (2); the left area picks antenna 1 again.
        click(R.id.w_view_fragment_autocluster_trashbtn);
        // Only channel 30 was on antenna 2, so the first trash frees it and leaves 21 and 22; the
        // second trash, on antenna 1, frees those.
        assertEquals(0, antennaOf(30));
        tapAntennaArea(0.1f);
        click(R.id.w_view_fragment_autocluster_trashbtn);
        assertFalse(AMAplication.isInAutoAnyClusterSelected());

        // Import lists the file and loads it into the grid.
        click(R.id.w_view_fragment_autocluster_importbtn);
        assertEquals("hall.am1000a", alert().getListView().getAdapter().getItem(0).toString());
        pickFromList(0);
        // Channel 31 was free at export and stays 0; cell 22 is purple again because antenna 1 is
        // current after the import.
        assertEquals(Arrays.asList(1, 1, 2), Arrays.asList(antennaOf(21), antennaOf(22), antennaOf(30)));
        assertEquals(color(R.color.color_purple_soft_barchart), cellTextColor(22));

        click(R.id.w_fragment_autocluster_next_btn);
        assertEquals(ActivityAutoViewPager.PAGE_LEVEL, pager().getCurrentItem());
        assertEquals("Auto level", title());
    }

    @Test
    public void levelPageStepsTheTargetAndSetsTheAm3100Preamps() throws Exception {
        openAuto("AM3100-5678");
        tapChannels(21);
        click(R.id.w_fragment_autocluster_next_btn);
        // The target starts at 100 dB.
        assertEquals("100 dB", text(auto, R.id.w_view_fragment_autolevel_tev_data));

        View level = auto.findViewById(R.id.w_view_fragment_autolevel_imv_level);
        // With 20 dp per step, 3.5 steps move the target by 3 dB (100 to 103). The drags of 30
        // steps each way stop at 110 and 90 dB, so the target is kept within that range.
        dragLevel(level, 3.5f);
        assertEquals("103 dB", text(auto, R.id.w_view_fragment_autolevel_tev_data));
        dragLevel(level, 30);
        assertEquals("110 dB", text(auto, R.id.w_view_fragment_autolevel_tev_data));
        dragLevel(level, -30);
        assertEquals("90 dB", text(auto, R.id.w_view_fragment_autolevel_tev_data));

        // The label's form changes once a value is picked ("10dB" before, "15 dB" after).
        assertEquals("UHF1-Preamp\n10dB", text(auto, R.id.w_level_preamp1_btn));
        click(R.id.w_level_preamp1_btn);
        assertEquals("UHF1 Preamp", shadowOf(alert()).getTitle());
        assertEquals(5, alert().getListView().getAdapter().getCount());
        pickFromList(3);
        assertEquals("UHF1-Preamp\n15 dB", text(auto, R.id.w_level_preamp1_btn));
        click(R.id.w_level_preamp3_btn);
        assertEquals("UHF3 Preamp", shadowOf(alert()).getTitle());
        pickFromList(0);
        assertEquals("UHF3-Preamp\n0 dB", text(auto, R.id.w_level_preamp3_btn));
        // The stored preamp is 20 minus the shown dB: 15 dB is stored as 5, and 0 dB as 20.
        assertEquals(5, ConfigInfo.getInstance().getUHF1Preamp());
        assertEquals(20, ConfigInfo.getInstance().getUHF3Preamp());
    }

    @Test
    public void startRunsAutoClusterAndShowsTheResultCharts() throws Exception {
        openAuto("AM3100-5678");
        // Left, middle and right areas pick antennas 1, 2 and 3.
        tapChannels(21);
        // On an AM3100 the middle area picks antenna 2 and the right area antenna 3. On the AM1000
        // in the first test the right area already gave antenna 2.
        tapAntennaArea(0.5f);
        tapChannels(23, 24);
        tapAntennaArea(0.9f);
        tapChannels(26);
        assertEquals(color(R.color.color_antena3_uhfsplit), cellTextColor(26));
        assertEquals(Arrays.asList(1, 2, 2, 3), Arrays.asList(antennaOf(21), antennaOf(23), antennaOf(24), antennaOf(26)));
        click(R.id.w_fragment_autocluster_next_btn);

        startRun();
        assertEquals("Level status", title());
        // One bar per antenna cluster, named by its first and last channel (23 and 24 form one),
        // followed by OFF bars up to ten on the AM3100.
        assertEquals(Arrays.asList("21 - 21", "23 - 24", "26 - 26", "OFF", "OFF", "OFF", "OFF", "OFF", "OFF", "OFF"),
                barNames(ActivityAutoViewPager.PAGE_INFO));
        // Bar 1 is the cluster on antenna 2; its value equals the 100 dB target the level page
        // started with.
        assertEquals(100f, bars(ActivityAutoViewPager.PAGE_INFO).get(1).getValue(), 0f); // levelled to the target
        assertEquals(color(R.color.color_magenta_soft_barchart), bars(ActivityAutoViewPager.PAGE_INFO).get(1).getColor());

        // The toggle switches to the gain status chart (with the finish button) and back.
        page(ActivityAutoViewPager.PAGE_INFO).findViewById(R.id.w_level_gain_toggle_btn).performClick();
        idle();
        assertEquals(ActivityAutoViewPager.PAGE_GAIN_STATUS, pager().getCurrentItem());
        assertEquals("Gain status", title());
        assertEquals(View.VISIBLE, auto.findViewById(R.id.act_bar_finish_btn).getVisibility());
        // Kept after toggling back, so its buttons are used later while the info page is current.
        View gain = page(ActivityAutoViewPager.PAGE_GAIN_STATUS);
        gain.findViewById(R.id.w_level_gain_toggle_btn).performClick();
        idle();
        assertEquals(ActivityAutoViewPager.PAGE_INFO, pager().getCurrentItem());
        page(ActivityAutoViewPager.PAGE_INFO).findViewById(R.id.w_level_gain_toggle_btn).performClick();
        idle();

        // Preamp 3: the picked value is shown and sent (attenuation 0F = 20 - value).
        assertEquals("UHF3-Preamp\nA10 dB", ((TextView) gain.findViewById(R.id.w_barchart_preamp3_btn)).getText().toString());
        gain.findViewById(R.id.w_barchart_preamp3_btn).performClick();
        idle();
        assertEquals("UHF3 Preamp", shadowOf(alert()).getTitle());
        pickFromList(3);
        assertEquals("UHF3-Preamp\n15 dB", ((TextView) gain.findViewById(R.id.w_barchart_preamp3_btn)).getText().toString());
        idleUntil(() -> "05".equals(amplifier.read("02020F")));
        assertEquals("05", amplifier.read("02020F"));

        // LTE switches the filter on the device and on the button.
        gain.findViewById(R.id.w_lte_btn).performClick();
        idleUntil(() -> "01".equals(amplifier.read("02040E")));
        assertEquals("01", amplifier.read("02040E"));
        assertEquals(auto.getString(R.string.txt_lte_filter_on), ((TextView) gain.findViewById(R.id.w_lte_btn)).getText().toString());

        // After a change the auto level button replaces the toggle and goes back to the level page.
        assertEquals(View.VISIBLE, gain.findViewById(R.id.w_auto_level_btn).getVisibility());
        gain.findViewById(R.id.w_auto_level_btn).performClick();
        idle();
        assertEquals(ActivityAutoViewPager.PAGE_LEVEL, pager().getCurrentItem());
    }

    @Test
    public void startShowsTheAutoClusterErrors() throws Exception {
        openAuto("AM1000-1234");
        // All seven channels are on antenna 1. The run still ends on the info page, but with an
        // error dialog that names only UHF1.
        tapChannels(21, 23, 25, 27, 29, 31, 33); // seven clusters on UHF1: no split holds them
        click(R.id.w_fragment_autocluster_next_btn);

        startRun();
        assertEquals(auto.getString(R.string.txt_interrupted_process), shadowOf(alert()).getTitle());
        String message = shadowOf(alert()).getMessage().toString();
        assertTrue(message, message.contains(auto.getString(R.string.txt_insoluble_comb) + " UHF1"));
        assertFalse(message, message.contains("UHF2"));
        // Six bars on the AM1000, all OFF because the run found no usable clusters.
        assertEquals(Arrays.asList("OFF", "OFF", "OFF", "OFF", "OFF", "OFF"), barNames(ActivityAutoViewPager.PAGE_INFO));
    }

    @Test
    public void aBigLevelDifferenceRestartsTheRunWithoutTheCheck() throws Exception {
        openAuto("AM3100-5678");
        amplifier.unevenInputs();
        tapChannels(21);
        tapAntennaArea(0.9f);
        tapChannels(30, 31);
        click(R.id.w_fragment_autocluster_next_btn);

        startRun();
        // The flag is off after the run, and the bars still show both clusters, so the second run
        // completed.
        assertFalse(AMAplication.levelDiffActive);
        assertEquals(Arrays.asList("21 - 21", "30 - 31", "OFF", "OFF", "OFF", "OFF", "OFF", "OFF", "OFF", "OFF"),
                barNames(ActivityAutoViewPager.PAGE_INFO));
    }

    @Test
    public void closeWhileLoadingCancelsTheRun() throws Exception {
        openAuto("AM1000-1234");
        tapChannels(21);
        click(R.id.w_fragment_autocluster_next_btn);

        auto.findViewById(R.id.w_view_fragment_autolevel_but_start).performClick();
        assertTrue(loading());
        // Back is checked while the overlay is still up, before any idling lets the run finish.
        auto.onBackPressed(); // ignored while loading
        assertEquals(ActivityAutoViewPager.PAGE_LEVEL, pager().getCurrentItem());
        assertTrue(loading());
        // The action bar image button is what cancels the run; the overlay goes at once.
        auto.findViewById(R.id.w_action_bar_imb).performClick();
        assertFalse(loading());
        // The running task is kept in the application's mSuperTask field; the test waits until it
        // ends, then checks that it ended cancelled.
        AsyncTask<?, ?, ?> run = ReflectionHelpers.getField(auto.getApplication(), "mSuperTask");
        idleUntil(() -> run.getStatus() == AsyncTask.Status.FINISHED);
        assertTrue(run.isCancelled());
        idle();
        assertEquals(ActivityAutoViewPager.PAGE_LEVEL, pager().getCurrentItem());
        // Cancelling leaves the user on the level page with the screen open.
        assertFalse(auto.isFinishing());
    }

    @Test
    public void finishOnTheLastPageSavesTheStatusOrLeaves() throws Exception {
        openAuto("AM3100-5678");
        tapChannels(21, 22);
        click(R.id.w_fragment_autocluster_next_btn);
        startRun();
        page(ActivityAutoViewPager.PAGE_INFO).findViewById(R.id.w_level_gain_toggle_btn).performClick();
        idle();

        // No leaves without a file.
        click(R.id.act_bar_finish_btn);
        assertEquals(auto.getString(R.string.txt_want_save_status), shadowOf(alert()).getTitle());
        alert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(auto.isFinishing());
        // No answers with no file written and the screen finishing.
        assertEquals(0, storage("").list().length);
        // Clears the finishing flag so the second round can show that Yes also finishes.
        shadowOf(auto).resetIsFinishing();

        // Yes asks a name and writes the status as name.am3100c, then leaves.
        click(R.id.act_bar_finish_btn);
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        enterName("roof");
        String saved = new String(Files.readAllBytes(storage("roof.am3100c").toPath()));
        // The file holds JSON: channel 21 on antenna 1 and a cluster from 21 to 22.
        assertTrue(saved, saved.contains("{\"value\":21,\"antenna\":1"));
        assertTrue(saved, saved.contains("\"startValue\":21,\"endValue\":22"));
        assertTrue(auto.isFinishing());
    }

    @Test
    public void closeOnTheGridAsksBeforeLeaving() throws Exception {
        openAuto("AM1000-1234");
        // The result charts are not built yet on the first page.
        auto.findViewById(R.id.w_action_bar_imb).performClick();
        idle();
        // On the grid page the close button asks with the go_out_manual_mode text, while the
        // result pages ask with go_out_auto_mode.
        assertEquals(auto.getString(R.string.go_out_manual_mode), shadowOf(alert()).getMessage().toString());
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(auto.isFinishing());
    }

    @Test
    public void backOnTheResultPagesAsksBeforeLeaving() throws Exception {
        openAuto("AM1000-1234");
        tapChannels(40);
        click(R.id.w_fragment_autocluster_next_btn);
        startRun();

        auto.onBackPressed();
        idle();
        assertEquals(auto.getString(R.string.go_out_auto_mode), shadowOf(alert()).getMessage().toString());
        // The screen stays open until the positive answer.
        assertFalse(auto.isFinishing());
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(auto.isFinishing());
    }
}
