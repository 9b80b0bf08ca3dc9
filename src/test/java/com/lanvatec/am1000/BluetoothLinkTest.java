package com.lanvatec.am1000;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvatec.am1000.stub.AmplifierStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/** Throwaway: the launcher connects to the stand-in and names the identified model. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AmplifierStandIn.DeviceShadow.class)
public class BluetoothLinkTest {

    @Before
    public void freshApp() {
        // AMAplication keeps its chat service in a static field, which outlives a test's Application
        ReflectionHelpers.setStaticField(AMAplication.class, "mChatService", null);
        AMAplication.deviceType = AMAplication.DeviceType.NO_DEVICE;
    }

    private static ActivityMain launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(ActivityMain.class, intent).setup().get();
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static String title(ActivityMain activity) {
        return ((TextView) activity.findViewById(R.id.w_action_bar_tev)).getText().toString();
    }

    @Test
    public void oneBondedAmplifierConnectsAndIsIdentified() throws Exception {
        AmplifierStandIn.bond("AM1000-1234");
        final ActivityMain activity = launch();
        final String expected = activity.getString(R.string.main_activity_title_bar) + activity.getString(R.string.device1000);
        idleUntil(() -> title(activity).equals(expected));
        assertEquals(expected, title(activity));
        assertTrue(((AMAplication) activity.getApplication()).isConnected());
    }

    @Test
    public void twoBondedAmplifiersArePickedFromTheList() throws Exception {
        AmplifierStandIn.bond("AM1000-1234", "AM3100-5678");
        final ActivityMain activity = launch();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(picker);
        ListView list = picker.getListView();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("AM1000-1234", list.getAdapter().getItem(0).toString());
        assertEquals("AM3100-5678", list.getAdapter().getItem(1).toString());

        shadowOf(list).performItemClick(1);
        final String expected = activity.getString(R.string.main_activity_title_bar) + activity.getString(R.string.device3100);
        idleUntil(() -> title(activity).equals(expected));
        assertEquals(expected, title(activity));
    }
}
