package com.lanvatec.am1000;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.lanvatec.am1000.stub.AmplifierStandIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** The launcher connects to the bonded amplifier by itself and names the identified model. */
public class BluetoothLinkTest extends AppTestCase {

    @Test
    public void oneBondedAmplifierConnectsAndIsIdentified() throws Exception {
        AmplifierStandIn.bond("AM1000-1234");
        // beside it, first in the bonded set, a device whose name is not known yet
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> bonded = new LinkedHashSet<>();
        // A device the adapter makes from a bare address; put first in the bonded set, it comes
        // before the amplifier, so the app has to pass it by and still connect to the amplifier.
        bonded.add(adapter.getRemoteDevice("00:11:22:33:44:FF"));
        bonded.addAll(adapter.getBondedDevices());
        shadowOf(adapter).setBondedDevices(bonded);
        final ActivityMain activity = launch();
        final String expected = activity.getString(R.string.main_activity_title_bar) + activity.getString(R.string.device1000);
        idleUntil(() -> text(activity, R.id.w_action_bar_tev).equals(expected));
        assertEquals(expected, text(activity, R.id.w_action_bar_tev));
        assertTrue(((AMAplication) activity.getApplication()).isConnected());
        boolean connectingShown = false;
        // getShownDialogs also keeps dismissed dialogs, so a ProgressDialog that is no longer
        // showing shows it was opened and then closed.
        for (Dialog d : ShadowDialog.getShownDialogs())
            connectingShown |= d instanceof ProgressDialog && !d.isShowing();
        assertTrue("connecting dialog shown, then closed", connectingShown);
    }

    @Test
    public void aDroppedLinkShowsTheConnectionScreenWhoseButtonsWork() throws Exception {
        AmplifierStandIn amplifier = AmplifierStandIn.bond("AM1000-1234").get(0);
        final ActivityMain main = launch();
        final AMAplication app = (AMAplication) main.getApplication();
        idleUntil(app::isConnected);

        amplifier.dropLink();
        idleUntil(() -> connectionScreen(main) != null);
        assertFalse(app.isConnected());
        // Back must not take the connection screen away while there is no link.
        main.onBackPressed();
        idle();
        assertNotNull("Back is blocked", connectionScreen(main));
        button(main, R.string.txt_tutorial_low).performClick();
        assertEquals(ActivityTutorial.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // ShadowProcess records the kill without ending the test run, so the screen is still there
        // for the next button.
        button(main, R.string.short_exit).performClick();
        idle();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        button(main, R.string.lbl_retry).performClick();
        idleUntil(app::isConnected);
        assertTrue(app.isConnected());
        assertNull(connectionScreen(main));

        amplifier.dropLink();
        idleUntil(() -> connectionScreen(main) != null);
        // The link is dropped again so the settings button can be tried on a fresh connection
        // screen, which goes once the settings intent is sent.
        button(main, R.string.short_bluetooth_settings).performClick();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        idle();
        assertNull(connectionScreen(main));
    }

    /**
     * Returns the view of the first FragmentConnection that has one, or null when no such screen
     * is up.
     */
    private static View connectionScreen(ActivityMain main) {
        List<Fragment> fragments = main.getSupportFragmentManager().getFragments(); // null or with nulls
        if (fragments != null)
            for (Fragment f : fragments)
                if (f instanceof FragmentConnection && f.getView() != null) return f.getView();
        return null;
    }

    private static Button button(ActivityMain main, int label) {
        // Only direct children are searched, so a button nested in another layout would not be
        // found.
        ViewGroup screen = (ViewGroup) connectionScreen(main);
        for (int i = 0; i < screen.getChildCount(); i++)
            if (screen.getChildAt(i) instanceof Button
                    && ((Button) screen.getChildAt(i)).getText().toString().equals(main.getString(label)))
                return (Button) screen.getChildAt(i);
        throw new AssertionError("no button " + main.getString(label));
    }

    @Test
    public void twoBondedAmplifiersArePickedFromTheList() throws Exception {
        // With two bonded amplifiers the app does not connect by itself; it shows a picker listing
        // the names in bond order.
        AmplifierStandIn.bond("AM1000-1234", "AM3100-5678");
        final ActivityMain activity = launch();
        idle();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(picker);
        ListView list = picker.getListView();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("AM1000-1234", list.getAdapter().getItem(0).toString());
        assertEquals("AM3100-5678", list.getAdapter().getItem(1).toString());

        // Index 1 is the AM3100, so the title must end with the AM3100 device name.
        shadowOf(list).performItemClick(1);
        final String expected = activity.getString(R.string.main_activity_title_bar) + activity.getString(R.string.device3100);
        idleUntil(() -> text(activity, R.id.w_action_bar_tev).equals(expected));
        assertEquals(expected, text(activity, R.id.w_action_bar_tev));
    }
}
