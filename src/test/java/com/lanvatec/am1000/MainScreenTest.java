package com.lanvatec.am1000;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Process;
import android.view.ViewGroup;

import com.lanvatec.am1000.data.BeanCluster;
import com.lanvatec.am1000.graph.Bar;
import com.lanvatec.am1000.graph.FragmentBarChart;
import com.lanvatec.am1000.stub.AmplifierStandIn;
import com.lanvatec.am1000.utils.AMCommand;
import com.lanvatec.am1000.utils.CommandHelper;
import com.lanvatec.am1000.utils.SpinnerLoader;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The main screen (ActivityMain) with the stand-in: status chart, its toggle and Back, errors, info, exit. */
public class MainScreenTest extends AppTestCase {

    private AmplifierStandIn amplifier;

    /**
     * readLevelOutput is static on the application class and outlives a test; left true it would
     * change which chart the next test's status tap opens.
     */
    @After
    public void noLevelOutput() {
        AMAplication.readLevelOutput = false;
    }

    @Test
    public void statusShowsTheAM1000AsChart() throws Exception {
        // Six bars for this name and ten for the AM3100 name below, one bar per slot.
        statusShowsTheDevice("AM1000-1234", 6);
    }

    @Test
    public void statusShowsTheAM3100AsChart() throws Exception {
        statusShowsTheDevice("AM3100-5678", 10);
    }

    /** One bar per slot (the set one with its range, the empty ones OFF), the global gain and antennas as read. */
    private void statusShowsTheDevice(String name, int slots) throws InterruptedException {
        ActivityMain main = connectMain(name);
        // Target 0, so no levelling; the pairs set attenuations 5, 3, 8 and 4, and each value
        // shown is 20 dB less its attenuation: 15dB global gain, then 17, 12 and 16 dB on the
        // preamps.
        preset(0, 18, 5, 17, 3, 16, 8, 15, 4);

        FragmentBarChart chart = status(main);
        assertEquals(slots, chart.getGraph().getBars().size());
        // Cluster 0 spans channels 21..40, so the first bar is named by that range and the next,
        // unset slot reads OFF.
        assertEquals("[21 - 40, OFF]", barNames(chart).subList(0, 2).toString());
        assertEquals("15dB", text(main, R.id.w_fragment_barchart_gain_btn));
        assertEquals("UHF1-Preamp\n17 dB", text(main, R.id.w_barchart_preamp1_btn));
        assertEquals("UHF2-Preamp\n12 dB", text(main, R.id.w_barchart_preamp2_btn));
        // Only the ten-slot device has a third preamp button to check.
        if (slots == 10) assertEquals("UHF3-Preamp\nA16 dB", text(main, R.id.w_barchart_preamp3_btn));
    }

    @Test
    public void gainStatusToggleSwapsTheChartAndBackReturns() throws Exception {
        ActivityMain main = connectMain("AM1000-1234");
        // Levelled to a target of 100, which the level chart's first bar shows after the toggle.
        preset(100);
        AMAplication.readLevelOutput = true; // as an auto or manual run leaves it
        FragmentBarChart gainStatus = status(main);
        assertEquals("LEVEL OUTPUT", text(main, R.id.w_level_gain_toggle_btn));
        assertEquals("GAIN STATUS", text(main, R.id.w_action_bar_tev));
        assertEquals(20f, gainStatus.getGraph().getBars().get(0).getValue(), 0f); // 20 - attenuation 0

        // The toggle swaps the chart and its own label: the button names the other chart and the
        // title names the one shown.
        main.findViewById(R.id.w_level_gain_toggle_btn).performClick();
        idle();
        FragmentBarChart levelOutput = chart(main);
        assertEquals("GAIN STATUS", text(main, R.id.w_level_gain_toggle_btn));
        assertEquals("LEVEL OUTPUT", text(main, R.id.w_action_bar_tev));
        assertEquals(100f, levelOutput.getGraph().getBars().get(0).getValue(), 0f); // output after autolevel

        main.findViewById(R.id.w_level_gain_toggle_btn).performClick();
        idle();
        assertEquals("LEVEL OUTPUT", text(main, R.id.w_level_gain_toggle_btn));
        // Toggling there and back leaves one back-stack entry, so the single Back below returns to
        // the main screen.
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());

        main.onBackPressed();
        idle();
        assertNull(chart(main));
        // Back removes the chart fragment and restores the main title with the AM1000 suffix.
        assertEquals(main.getString(R.string.main_activity_title_bar) + main.getString(R.string.device1000),
                text(main, R.id.w_action_bar_tev));
    }

    @Test
    public void transmissionErrorShowsTheErrorDialog() throws Exception {
        ActivityMain main = connectMain("AM1000-1234");
        preset(0);
        amplifier.nak("020600"); // a refused slot read leaves that slot empty
        // The chart still opens, with the refused slot's bar OFF; Back then clears it before the
        // second try.
        assertEquals("OFF", barNames(status(main)).get(0));
        main.onBackPressed();
        idle();

        amplifier.nak("020D"); // the autolevel result cannot be read: the status read fails
        main.findViewById(R.id.w_view_activity_main_but_status).performClick();
        // The wait ends when the spinner is replaced, and the dialog then on screen must be the
        // error AlertDialog.
        idleUntil(() -> !(latestDialog() instanceof SpinnerLoader));
        AlertDialog error = (AlertDialog) latestDialog();
        assertEquals(main.getString(R.string.error_during_transmition), shadowOf(error).getTitle().toString());
        assertEquals(main.getString(R.string.txt_command) + "Error reading info", shadowOf(error).getMessage().toString());
        // No chart fragment is left in the root container after the failed read.
        assertNull(chart(main));
    }

    @Test
    public void infoButtonShowsTheMainPageText() throws Exception {
        ActivityMain main = connectMain("AM1000-1234");
        main.findViewById(R.id.w_but_info).performClick();
        // The info text is read from the latest AlertDialog through its shadow.
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("INFO", shadowOf(info).getTitle().toString());
        assertEquals(main.getString(R.string.txt_connection_tuto1), shadowOf(info).getMessage().toString());
    }

    @Test
    public void exitButtonClosesTheApp() throws Exception {
        ActivityMain main = connectMain("AM1000-1234");
        // the same action sent by another app does not close it
        app().sendBroadcast(new Intent(BaseActivity.CLOSE_APPLICATION));
        idle();
        // ShadowProcess records kills of the test process, so wasKilled tells whether the app
        // ended itself.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        // The exit button is found as the second child of the info button's parent, so this
        // depends on that layout order.
        ViewGroup infoAndExit = (ViewGroup) main.findViewById(R.id.w_but_info).getParent();
        infoAndExit.getChildAt(1).performClick();
        idle();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    private ActivityMain connectMain(String name) throws InterruptedException {
        amplifier = AmplifierStandIn.bond(name).get(0);
        return launchAndIdentify();
    }

    /**
     * Through the app's own link, the amplifier gets cluster 0 (channels 21..40) and the given
     * attenuations (register, value pairs), levelled to the target when it is not 0, as a manual
     * run leaves it.
     */
    private static void preset(int target, int... attenuations) throws InterruptedException {
        ArrayList<BeanCluster> clusters = new ArrayList<>();
        clusters.add(new BeanCluster(0, 21, 40, 0));
        // The second argument depends on the static device type: 7 for the AM1000, 0 otherwise.
        ArrayList<AMCommand> commands = CommandHelper.prepareManualModeCommands(clusters,
                AMAplication.deviceType == AMAplication.DeviceType.AM1000 ? 7 : 0, target);
        // Attenuations come as (register, value) pairs, so the array must have even length; an odd
        // one would index past its end.
        for (int i = 0; i < attenuations.length; i += 2)
            commands.add(CommandHelper.prepareAttenuation(attenuations[i], attenuations[i + 1]));
        AMAplication app = (AMAplication) app();
        app.startAutoCluster(commands);
        // The running task is fetched from the private field by reflection and waited on until
        // FINISHED, so every preset command has been sent before the screen is driven.
        final AsyncTask<?, ?, ?> task = ReflectionHelpers.getField(app, "mSuperTask");
        idleUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED);
    }

    /** Taps the status button: the spinner shows until the chart is there. */
    private static FragmentBarChart status(final ActivityMain main) throws InterruptedException {
        main.findViewById(R.id.w_view_activity_main_but_status).performClick();
        // Checked right after the click, before any idling, so the spinner must show
        // synchronously.
        assertTrue(latestDialog() instanceof SpinnerLoader);
        idleUntil(() -> chart(main) != null);
        // Once the chart is there the spinner must already be dismissed.
        assertNull(latestDialog());
        return chart(main);
    }

    private static FragmentBarChart chart(ActivityMain main) {
        // Every chart the main screen shows sits in its root container; null when none does.
        return (FragmentBarChart) main.getSupportFragmentManager().findFragmentById(R.id.w_view_activity_main_rel_root);
    }

    private static List<String> barNames(FragmentBarChart chart) {
        // Bar names in chart order, for comparing against expected lists.
        List<String> names = new ArrayList<>();
        for (Bar bar : chart.getGraph().getBars()) names.add(bar.getName());
        return names;
    }
}
