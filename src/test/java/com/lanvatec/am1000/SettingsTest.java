package com.lanvatec.am1000;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import com.lanvatec.am1000.data.BeanCluster;
import com.lanvatec.am1000.data.ExportObject;
import com.lanvatec.am1000.graph.FragmentBarChart;
import com.lanvatec.am1000.stub.AmplifierStandIn;
import com.lanvatec.am1000.utils.AMCommand;
import com.lanvatec.am1000.utils.FileUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Every row of the settings list, opened from the main screen's Settings button. */
public class SettingsTest extends AppTestCase {

    private AmplifierStandIn amplifier;

    @After
    public void clearImportState() {
        // The import leaves these application-wide flags set for the next screens.
        AMAplication.importedStatus = false;
        AMAplication.isFromImportConfig = false;
        AMAplication.filePathToImportStatus = null;
        AMAplication.mConfigState = 0;
        AMAplication.mAutoListChannels = null;
    }

    private ActivitySettings openSettings(String name) throws Exception {
        // Only one name is bonded, so the first entry of the returned list is that amplifier.
        amplifier = AmplifierStandIn.bond(name).get(0);
        ActivityMain main = launchAndIdentify();
        main.findViewById(R.id.w_view_activity_main_but_settings).performClick();
        return startNext(main, ActivitySettings.class);
    }

    /** Taps the settings row with this label. */
    static void tap(ActivitySettings settings, int label) {
        ListView list = (ListView) settings.findViewById(R.id.w_activity_settings_liv);
        String text = settings.getString(label);
        // Rows are matched by their AMCommand name against the resolved label, so the tests don't
        // depend on row order. If no row matches, an AssertionError is thrown.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((AMCommand) list.getAdapter().getItem(i)).getName().equals(text)) {
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static List<String> messages() {
        List<String> messages = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && d.isShowing()) messages.add(String.valueOf(shadowOf((AlertDialog) d).getMessage()));
        return messages;
    }

    /** Waits until count message dialogs with this text are up, then closes them. */
    private static void expectMessage(String text, int count) throws InterruptedException {
        // First waits until at least count matching dialogs are up, then asserts exactly count, so
        // an extra dialog with the same text still fails the test.
        idleUntil(() -> messages().stream().filter(text::equals).count() >= count);
        assertEquals(messages().toString(), count, messages().stream().filter(text::equals).count());
        // All matching dialogs are dismissed, so a later expectMessage for the same text counts
        // from zero again.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && text.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) d.dismiss();
    }

    /** Taps the row and waits for the dialog that holds this view. */
    private static Dialog openDialog(ActivitySettings settings, int label, int viewId) throws InterruptedException {
        tap(settings, label);
        // A dialog only counts once it holds viewId, so a dialog left over from an earlier step is
        // not mistaken for the new one.
        idleUntil(() -> latestDialog() != null && latestDialog().findViewById(viewId) != null);
        return latestDialog();
    }

    @Test
    public void resetAsksFirstThenReportsCompletedOrFailedOnNak() throws Exception {
        ActivitySettings settings = openSettings("AM1000-1234");
        tap(settings, R.string.txt_set_default_values);
        AlertDialog confirm = (AlertDialog) latestDialog();
        assertEquals(settings.getString(R.string.reset_device_settings), String.valueOf(shadowOf(confirm).getMessage()));
        // The reset only runs after the confirm dialog's positive button is pressed.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        expectMessage(settings.getString(R.string.reset_completed), 1);

        // With the next command rejected, the same reset must report failure instead of
        // completion.
        amplifier.nakNext();
        tap(settings, R.string.txt_set_default_values);
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        expectMessage(settings.getString(R.string.reset_failed), 1);
    }

    private void reads(String name, String serial, String type) throws Exception {
        ActivitySettings settings = openSettings(name);
        tap(settings, R.string.txt_read_serial_number);
        // The serial is expected as the Bluetooth name without its dash: "AM1000-1234" gives
        // "AM10001234".
        expectMessage(serial, 1);
        tap(settings, R.string.txt_read_sw_version);
        expectMessage("Software: 1.00", 1);
        tap(settings, R.string.txt_device_type);
        expectMessage(type, 1);
        // A rejected type read shows the unknown text rather than a device type.
        amplifier.nakNext();
        tap(settings, R.string.txt_device_type);
        expectMessage(settings.getString(R.string.short_unkown), 1);
    }

    @Test
    public void readsShowSerialSoftwareAndTypeOnAm1000() throws Exception {
        reads("AM1000-1234", "AM10001234", "AM1000");
    }

    @Test
    public void readsShowSerialSoftwareAndTypeOnAm3100() throws Exception {
        reads("AM3100-5678", "AM31005678", "AM3100");
    }

    private void rename(String prefix) throws Exception {
        ActivitySettings settings = openSettings(prefix + "-1234");
        Dialog dialog = openDialog(settings, R.string.txt_bt_device_name, R.id.view_dialog_bt_name_name_edt);
        // The name is split at the dash: the tag field holds the fixed prefix ("AM1000") and the
        // editable field the suffix ("1234").
        assertEquals(prefix, ((EditText) dialog.findViewById(R.id.view_dialog_bt_name_tag_edt)).getText().toString());
        EditText suffix = (EditText) dialog.findViewById(R.id.view_dialog_bt_name_name_edt);
        assertEquals("1234", suffix.getText().toString());
        suffix.setText("Boat");
        dialog.findViewById(R.id.view_dialog_bt_name_apply_btn).performClick();
        expectMessage(settings.getString(R.string.txt_device_name_set), 1);

        dialog = openDialog(settings, R.string.txt_bt_device_name, R.id.view_dialog_bt_name_name_edt);
        suffix = (EditText) dialog.findViewById(R.id.view_dialog_bt_name_name_edt);
        assertEquals("Boat", suffix.getText().toString());
        // An empty suffix sets the device name to the prefix alone, as the check below shows.
        suffix.setText("");
        dialog.findViewById(R.id.view_dialog_bt_name_apply_btn).performClick();
        expectMessage(settings.getString(R.string.txt_device_name_set), 1);
        assertEquals(prefix, amplifier.getDevice().getName());
        dialog = openDialog(settings, R.string.txt_bt_device_name, R.id.view_dialog_bt_name_name_edt);
        assertEquals("", ((EditText) dialog.findViewById(R.id.view_dialog_bt_name_name_edt)).getText().toString());

        amplifier.nak("030F");
        dialog.findViewById(R.id.view_dialog_bt_name_apply_btn).performClick();
        expectMessage(settings.getString(R.string.txt_error_changing_device_name), 1);
    }

    @Test
    public void bluetoothNameIsRenamedOnAm1000() throws Exception {
        rename("AM1000");
    }

    @Test
    public void bluetoothNameIsRenamedOnAm3100() throws Exception {
        rename("AM3100");
    }

    @Test
    public void antennaVoltageRadiosFollowEachOtherAndReachTheDevice() throws Exception {
        ActivitySettings settings = openSettings("AM1000-1234");
        String done = settings.getString(R.string.txt_voltage_set_ok);
        Dialog dialog = openDialog(settings, R.string.txt_set_antena12_24, R.id.w_rb_12v);
        // Neither voltage is shown as set before the first change.
        assertFalse(((RadioButton) dialog.findViewById(R.id.w_rb_12v)).isChecked());
        assertFalse(((RadioButton) dialog.findViewById(R.id.w_rb_24v)).isChecked());
        dialog.findViewById(R.id.w_rb_12v).performClick();
        expectMessage(done, 1);
        // The dialog's button is pressed before the row is opened again, so each openDialog waits
        // for a fresh dialog.
        dialog.findViewById(R.id.w_voltage_button).performClick();

        dialog = openDialog(settings, R.string.txt_set_antena12_24, R.id.w_rb_12v);
        RadioButton rb12 = (RadioButton) dialog.findViewById(R.id.w_rb_12v);
        RadioButton rb24 = (RadioButton) dialog.findViewById(R.id.w_rb_24v);
        assertTrue(rb12.isChecked());
        // Checking 24 V unchecks 12 V, and the app sends both changes to the device. That gives
        // the two messages awaited next.
        rb24.performClick();
        assertFalse(rb12.isChecked());
        expectMessage(done, 2); // 24 V on, then 12 V off
        dialog.findViewById(R.id.w_voltage_button).performClick();

        dialog = openDialog(settings, R.string.txt_set_antena12_24, R.id.w_rb_12v);
        assertFalse(((RadioButton) dialog.findViewById(R.id.w_rb_12v)).isChecked());
        assertTrue(((RadioButton) dialog.findViewById(R.id.w_rb_24v)).isChecked());

        // After this, switching back to 12 V must show the error twice, once for each of the two
        // changes it sends.
        amplifier.nak("0304");
        dialog.findViewById(R.id.w_rb_12v).performClick();
        expectMessage(settings.getString(R.string.txt_error_setting_voltage), 2);
    }

    /** Saves a manual configuration through the app's own export, as the finish button does. */
    private static void export(ActivitySettings settings, int slots, int configState) {
        // Built by hand as a manual configuration: slot 0 is 50 to 52 with gain 4, slot 3 is 30 to
        // 33 with gain 2, and every other slot is an empty cluster. Global gain is 3.
        ExportObject config = new ExportObject();
        config.setType(ExportObject.TYPE_MANUAL);
        ArrayList<BeanCluster> clusters = new ArrayList<>();
        // slot 3 holds lower channels than slot 0, so the sorted list puts it first
        for (int i = 0; i < slots; i++)
            clusters.add(i == 0 ? new BeanCluster(0, 50, 52, 4) : i == 3 ? new BeanCluster(3, 30, 33, 2) : new BeanCluster(i));
        config.setClusterList(clusters);
        config.setGlobalGain(3);
        AMAplication.globalConfig = config;
        AMAplication.mConfigState = configState;
        // The export reads globalConfig and mConfigState, so both are set first. enterName then
        // names the file "roof" in the export dialog.
        FileUtils.exportConfiguration(settings, null);
        enterName("roof");
    }

    private ListAdapter importList(ActivitySettings settings) {
        tap(settings, R.string.txt_import_status);
        AlertDialog list = (AlertDialog) latestDialog();
        // The title check makes sure the latest dialog is the import list and not an earlier
        // message.
        assertEquals(settings.getString(R.string.import_dialog_title), String.valueOf(shadowOf(list).getTitle()));
        return list.getListView().getAdapter();
    }

    private void importStatus(String name, String file, int slots, int configState) throws Exception {
        ActivitySettings settings = openSettings(name);
        ListAdapter files = importList(settings);
        // With nothing saved, the list still holds one placeholder entry, the no-file text.
        assertEquals(1, files.getCount());
        assertEquals(settings.getString(R.string.no_file_to_import), files.getItem(0).toString());
        latestDialog().dismiss();

        export(settings, slots, configState);
        files = importList(settings);
        assertEquals(1, files.getCount());
        assertEquals(file, files.getItem(0).toString());
        // The first import has its command rejected. The error message ends in 0, and no chart
        // fragment is shown.
        amplifier.nakNext();
        shadowOf(((AlertDialog) latestDialog()).getListView()).performItemClick(0);
        expectMessage(settings.getString(R.string.error_sending_commnad) + 0, 1);
        assertNull(settings.getSupportFragmentManager().findFragmentById(R.id.settings_main_container));

        importList(settings);
        shadowOf(((AlertDialog) latestDialog()).getListView()).performItemClick(0);
        // The second import is allowed to run long, because it sends the configuration and then
        // reads the device back before the chart appears.
        idleUntil(() -> settings.getSupportFragmentManager().findFragmentById(R.id.settings_main_container) != null, 30);
        assertTrue(settings.getSupportFragmentManager().findFragmentById(R.id.settings_main_container) instanceof FragmentBarChart);
        assertEquals("GAIN STATUS", text(settings, R.id.w_action_bar_tev));
        // what the chart shows is the device read after the import
        ExportObject read = AMAplication.globalConfig;
        assertEquals(configState, read.getClusterConfigState());
        assertEquals(3, read.getGlobalGain());
        BeanCluster first = read.getClusterById(0), fourth = read.getClusterById(3);
        assertEquals("50..52 gain 4", first.getStartValue() + ".." + first.getEndValue() + " gain " + first.getGain());
        assertEquals("30..33 gain 2", fourth.getStartValue() + ".." + fourth.getEndValue() + " gain " + fourth.getGain());
        assertTrue(read.getClusterById(1).isNull());
        assertEquals(slots, read.getClusterList().size());

        // an empty or a malformed file imports nothing
        String extension = file.substring(file.indexOf('.'));
        Files.write(new File(Environment.getExternalStorageDirectory(), "empty" + extension).toPath(), new byte[0]);
        Files.write(new File(Environment.getExternalStorageDirectory(), "bad" + extension).toPath(), "{\"type\":".getBytes());
        for (String bad : new String[]{"empty" + extension, "bad" + extension}) {
            importList(settings);
            pickFile(bad);
        }
        // assertSame shows that neither broken file replaced the configuration object read before.
        assertSame(read, AMAplication.globalConfig);
    }

    @Test
    public void importStatusSendsTheSavedConfigurationAndShowsTheChartOnAm1000() throws Exception {
        // An AM1000 configuration has 6 slots and is saved with config state 8.
        importStatus("AM1000-1234", "roof.am1000c", 6, 8);
    }

    @Test
    public void importStatusSendsTheSavedConfigurationAndShowsTheChartOnAm3100() throws Exception {
        // An AM3100 configuration has 10 slots and is saved with config state 1.
        importStatus("AM3100-5678", "roof.am3100c", 10, 1);
    }

    @Test
    public void appVersionShowsTheVersionName() throws Exception {
        ActivitySettings settings = openSettings("AM1000-1234");
        tap(settings, R.string.txt_app_version);
        // The message is the version label followed directly by the version name "1.0".
        expectMessage(settings.getString(R.string.txt_version) + "1.0", 1);
    }
}
