package com.lanvatec.am1000;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;

import com.lanvatec.am1000.stub.AmplifierStandIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The launcher connects to the bonded amplifier by itself and names the identified model. */
public class BluetoothLinkTest extends AppTestCase {

    @Test
    public void oneBondedAmplifierConnectsAndIsIdentified() throws Exception {
        AmplifierStandIn.bond("AM1000-1234");
        final ActivityMain activity = launch();
        final String expected = activity.getString(R.string.main_activity_title_bar) + activity.getString(R.string.device1000);
        idleUntil(() -> text(activity, R.id.w_action_bar_tev).equals(expected));
        assertEquals(expected, text(activity, R.id.w_action_bar_tev));
        assertTrue(((AMAplication) activity.getApplication()).isConnected());
    }

    @Test
    public void twoBondedAmplifiersArePickedFromTheList() throws Exception {
        AmplifierStandIn.bond("AM1000-1234", "AM3100-5678");
        final ActivityMain activity = launch();
        idle();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(picker);
        ListView list = picker.getListView();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("AM1000-1234", list.getAdapter().getItem(0).toString());
        assertEquals("AM3100-5678", list.getAdapter().getItem(1).toString());

        shadowOf(list).performItemClick(1);
        final String expected = activity.getString(R.string.main_activity_title_bar) + activity.getString(R.string.device3100);
        idleUntil(() -> text(activity, R.id.w_action_bar_tev).equals(expected));
        assertEquals(expected, text(activity, R.id.w_action_bar_tev));
    }
}
