/*
 * Base screen for the app: it ties each activity's lifecycle to the Bluetooth link held by
 * AMAplication, shows the connecting and restart dialogs, and stacks fragments in the
 * w_view_activity_main_rel_root container. onResume registers with EventBus and with the
 * application callback, then either asks the user to enable Bluetooth or starts it; onPause
 * removes both registrations, so onBtScan, onConnecting, onAM1000Connected and onEvent reach the
 * activity only while it is resumed. Those callbacks share connProgress and blockBack. A lost link
 * pushes FragmentConnection and blocks Back, and a new link unblocks it. The local close broadcast
 * sent by onExit reaches the receiver of every instance between onCreate and onDestroy, which
 * cycles the adapter and kills the process.
 */
package com.lanvatec.am1000;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvatec.am1000.cluster.FragmentAutoCluster;
import com.lanvatec.am1000.cluster.FragmentUHFSplit;
import com.lanvatec.am1000.events.BTSettingsEvent;
import com.lanvatec.am1000.graph.FragmentBarChart;
import com.lanvatec.am1000.interfaces.AmResultInterface;
import com.lanvatec.am1000.utils.FileUtils;
import com.lanvatec.am1000.utils.InfoMessage;

import de.greenrobot.event.EventBus;

/**
 * Implements FileUtils.FileUtilsInterface so that onClose can pass this activity as the export
 * listener; onExportDone then closes it.
 */
public class BaseActivity extends ActionBarActivity implements AmResultInterface,
        FileUtils.FileUtilsInterface {

    /**
     * These are intent extra keys. CLOSE_APPLICATION is also the broadcast action that shuts the
     * app; it is sent and received only inside the app (LocalBroadcastManager).
     */
    public final static String PATH_FILE = "pathFile";
    public final static String CLOSE_APPLICATION = "close_app";
    /**
     * Put as true by checkFile next to PATH_FILE, so the opened view pager knows its data comes
     * from a saved file.
     */
    public final static String IS_FROM_FILE = "isFromFile";

    // Constantes para el action bar
    public static final int MAIN = 0;
    public static final int AUTO = 1;
    public static final int MANUAL = 2;
    public static final int SETTINGS = 3;
    public static final int INFO_GAIN = 4;
    public static final int INFO_LEVEL = 5;

    /**
     * Only read by onTouchEvent; while it is null, touches are never forwarded to a chart.
     */
    FragmentBarChart mFragmentBarChart;

    // Posibilita ignorar el evento de los eje para permitir el scroll del grafico
    public boolean detectTouch = false;

    /**
     * Set by setActionBar to its type and page arguments and read back by onInfoButtonClick, so
     * the INFO dialog matches the header shown.
     */
    protected int mPageId;
    protected int mSubPageId;

    /**
     * Created and registered in onCreate, unregistered in onDestroy; each activity instance owns
     * its own receiver.
     */
    private BaseActivityReceiver finishReceiver;

    /**
     * Stays false until checkFile runs, then remains true for the life of the instance.
     */
    private boolean isFromFile;

    /**
     * A result other than RESULT_OK for this code makes onActivityResult finish the activity.
     */
    private final static int REQUEST_ENABLE_BT = 100;

    // Request codes for the device connection
    private static final int REQUEST_CONNECT_DEVICE_SECURE = 1;
    /**
     * onActivityResult maps these codes to connectDevice with a true or false secure flag.
     */
    private static final int REQUEST_CONNECT_DEVICE_INSECURE = 2;

    /**
     * The first scan that finds nothing opens the tutorial; later empty scans show
     * FragmentConnection instead.
     */
    private boolean hasShownTutorial = false;

    /**
     * While true, onBackPressed drops Back. It is set when FragmentConnection is shown and cleared
     * on connect or in onRestartConnection when devices exist.
     */
    protected boolean blockBack;

    /**
     * Single slot shared by onConnecting, onRestartConnection and onAM1000Connected; each of them
     * dismisses and clears any earlier dialog before replacing it.
     */
    private ProgressDialog connProgress;

    // Contador de intentos de conexion para restartear el adaptador bluetooth
    private int retryCounter = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // One receiver is registered per instance and unregistered in onDestroy. It is local, so
        // other apps cannot send it the close action.
        IntentFilter closeFilter = new IntentFilter(CLOSE_APPLICATION);
        finishReceiver = new BaseActivityReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, closeFilter);
    }

    /**
     * The body is empty and super is not called, so nothing is written to outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Touches reach the chart's gesture detector only when a chart is set and detectTouch is true;
     * the result is always the one from super.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mFragmentBarChart != null && detectTouch) {
            mFragmentBarChart.mDetector.onTouchEvent(event);
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        if (!blockBack) {
            super.onBackPressed();
        }
    }

    /**
     * The finish button offers three choices: Yes exports the configuration and closes later in
     * onExportDone, No closes at once, and Cancel only dismisses. Any other view asks for
     * confirmation before leaving manual mode.
     */
    public void onClose(View v) {
        if (v.getId() == R.id.act_bar_finish_btn) {
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(BaseActivity.this);
            mBuilder.setTitle(getString(R.string.txt_want_save_status))
                    .setMessage(getString(R.string.txt_save_status_message))
                    .setPositiveButton(getString(R.string.txt_yes),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    // This activity is passed as the FileUtilsInterface listener,
                                    // and its onExportDone finishes the activity.
                                    FileUtils
                                            .exportConfiguration(BaseActivity.this, BaseActivity.this);
                                }
                            })
                    .setNegativeButton(getString(R.string.txt_no),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    finish();
                                }
                            })
                    .setNeutralButton(R.string.short_cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    dialogInterface.dismiss();
                                }
                            }).show();

        } else {
            // A logo of -1 shows no icon, since complain sets an icon only when logo is above 0.
            complain(getString(R.string.are_you_sure), getString(R.string.go_out_manual_mode), -1,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
        }
    }

    @Override
    public void onExportDone() {
        finish();
    }

    /**
     * The listener is null, so OK only closes the dialog; the text is looked up from the ids
     * stored by the last setActionBar call.
     */
    public void onInfoButtonClick(View v) {
        complain("INFO", InfoMessage.getInfoText(mPageId, mSubPageId, this),
                android.R.drawable.ic_menu_info_details, null);
    }

    // Seteo de action bar
    protected void setActionBar(int type, int page) {

        // The ids are stored before any view work, so onInfoButtonClick sees them even for a type
        // the switch does not match.
        mPageId = type;
        mSubPageId = page;

        String mainText = "";

        ActionBar mActionBar = getActionBar();
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        // The custom view must be inflated first; the findViewById calls below look up its text
        // and image views.
        mActionBar.setCustomView(R.layout.view_action_bar_custom_view);

        TextView mTevActionBar = (TextView) findViewById(R.id.w_action_bar_tev);
        ImageView mImvActionBar = (ImageView) findViewById(R.id.w_action_bar_imv);

        // For a type outside the listed constants the switch matches nothing, so the bar gets a
        // null background and empty text, and the image is left as it was.
        Drawable drawable = null;
        int imageResource = 0;

        switch (type) {
            case MAIN:
                mainText = getString(R.string.main_activity_title_bar);
                if (AMAplication.DeviceType.AM1000 == AMAplication.deviceType) {
                    mainText += getString(R.string.device1000);
                } else if (AMAplication.DeviceType.AM3100 == AMAplication.deviceType) {
                    mainText += getString(R.string.device3100);
                }
                drawable = getResources().getDrawable(R.drawable.ab_solid_style_action_bar);
                // The header button is hidden for MAIN, SETTINGS and both INFO types; nothing in
                // this method makes it visible again.
                findViewById(R.id.w_action_bar_imb).setVisibility(View.GONE);
                break;
            case AUTO:
                // page indexes the string array directly, so it must be below the array's length
                // or the lookup throws.
                mainText = getResources().getStringArray(R.array.auto_title_bar)[page];
                drawable = getResources().getDrawable(R.drawable.img_auto_top_bar);
                imageResource = R.drawable.ic_auto;
                break;
            case MANUAL:
                mainText = getResources().getStringArray(R.array.manual_title_bar)[page];
                drawable = getResources().getDrawable(R.drawable.img_manual_top_bar);
                imageResource = R.drawable.ic_manual;
                break;
            case SETTINGS:
                mainText = getString(R.string.short_settings).toUpperCase();
                drawable = getResources().getDrawable(R.drawable.img_settings_top_bar);
                imageResource = R.drawable.ic_settings;
                findViewById(R.id.w_action_bar_imb).setVisibility(View.GONE);
                break;
            case INFO_GAIN:
                mainText = "GAIN STATUS";
                drawable = getResources().getDrawable(R.drawable.ab_solid_style_action_bar);
                findViewById(R.id.w_action_bar_imb).setVisibility(View.GONE);
                break;
            case INFO_LEVEL:
                mainText = "LEVEL OUTPUT";
                drawable = getResources().getDrawable(R.drawable.ab_solid_style_action_bar);
                findViewById(R.id.w_action_bar_imb).setVisibility(View.GONE);
                break;
        }

        mActionBar.setBackgroundDrawable(drawable);
        // A value of 0 (MAIN and INFO types) keeps whatever image the view already shows.
        if (imageResource != 0) {
            mImvActionBar.setImageResource(imageResource);
        }
        mTevActionBar.setText(mainText);
    }

    /**
     * Connection results pass the returned intent to the application's connectDevice, with a
     * secure flag that depends on the request code. The 101 code used by onBluetoothSettings
     * matches no case and is ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

            case REQUEST_CONNECT_DEVICE_SECURE:
                // Returns with a device to connect
                Log.v("MPB", "Perform secure connection");
                if (resultCode == Activity.RESULT_OK) {
                    ((AMAplication) getApplication()).connectDevice(data, true);
                }
                break;

            case REQUEST_CONNECT_DEVICE_INSECURE:
                // Returns with a device to connect
                Log.v("MPB", "Perform INsecure connection");
                if (resultCode == Activity.RESULT_OK) {
                    ((AMAplication) getApplication()).connectDevice(data, false);
                }
                break;

            case REQUEST_ENABLE_BT:
                // When the request to enable Bluetooth returns
                if (resultCode == Activity.RESULT_OK) {
                    // Bluetooth is now enabled
                } else {
                    // User did not enable Bluetooth or an error occurred
                    finish();
                    // finish is only requested here, so the log and the toast still run
                    // afterwards.
                    Log.d("MPB", "BT not enabled");
                    Toast.makeText(this, getString(R.string.bluetooth_not_enable_or_not_working),
                            Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister calls in onPause; registering twice without pausing would not
        // be balanced.
        EventBus.getDefault().register(this);
        ((AMAplication) getApplication()).registerCallback(this);

        // If Bluetooth is off, the system enable prompt is shown and its answer comes back to
        // onActivityResult. Otherwise the link is started only when it is not already connected.
        if (!((AMAplication) getApplication()).isBTEnabled()) {
            // Si no está habilitado, pido habilitar
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
        } else {
            // Conecto
            if (!((AMAplication) getApplication()).isConnected()) {
                ((AMAplication) getApplication()).startBT();
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // From here on, EventBus events and application callbacks no longer reach this activity
        // until the next onResume.
        EventBus.getDefault().unregister(this);
        ((AMAplication) getApplication()).unregisterCallback(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Matches the registration in onCreate, so a destroyed instance is not left registered.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
    }

    /**
     * Inner class, so it can reach the enclosing activity; it is registered only through
     * LocalBroadcastManager.
     */
    class BaseActivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(CLOSE_APPLICATION)) {
                try {
                    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    // The adapter is switched off and on before the process is killed. Any
                    // exception is printed and the process keeps running.
                    mBluetoothAdapter.disable();
                    mBluetoothAdapter.enable();
                    android.os.Process.killProcess(android.os.Process.myPid());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Agrega un fragmento a la actividad sin eliminar el que está.
     *
     * @param frag el fragmento a agregar en el contenedor*
     */
    protected void addFragment(Fragment frag) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The same fade pair is used for the pop animations, so going Back fades the same way.
        ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out,
                android.R.anim.fade_in, android.R.anim.fade_out);
        // Agrego el fragmento al contenedor con el id w_view_activity_main_rel_root
        ft.add(R.id.w_view_activity_main_rel_root, frag);
        // Agrego el fragmento al stack para poder llamarlo cuando el cliente
        // presiona el boton volver.
        ft.addToBackStack(null);
        // Inicio el cambio en la transaccion
        ft.commit();
    }

    /**
     * Remplaza un fragmento en la mainActivity.
     *
     * @param frag el fragmento a remplazar.
     */
    protected void replaceFragment(Fragment frag) {
        // The new fragment is added on top rather than replacing the old one. The old fragment is
        // removed only by popping the top back-stack entry, so when the stack is empty both stay
        // in the container.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out,
                android.R.anim.fade_in, android.R.anim.fade_out);

        // Si el back stack no está vacío, quitar la última entrada antes de agregar el nuevo.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        }
        ft.add(R.id.w_view_activity_main_rel_root, frag);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Each press raises retryCounter, and only the press that brings it to exactly 2 restarts the
     * adapter. For example, the first press gives 1 and takes only the branch below, and the
     * second gives 2 and also restarts. Presses made during the 3000 ms wait give 3 and up, with
     * no restart, until the delayed task sets the counter back to 0.
     */
    public void onRestartConnection(View v) {

        retryCounter++;
        if (retryCounter == 2) {
            Log.d("RBM", "retry BT");
            final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            mBluetoothAdapter.disable();

            if (connProgress != null) {
                if (connProgress.isShowing()) {
                    connProgress.dismiss();
                }
                connProgress = null;
            }

            connProgress = new ProgressDialog(this);
            connProgress.setIndeterminate(true);
            connProgress.setCancelable(false);
            connProgress.setMessage("Reiniciando adaptador Bluetooth, espere por favor.");
            connProgress.show();

            // The Handler is made on the calling thread; after 3000 ms it enables the adapter,
            // opens device selection, resets the counter and dismisses the dialog.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBluetoothAdapter.enable();
                    ((AMAplication) getApplication()).selectBTDevice(BaseActivity.this);
                    retryCounter = 0;
                    if (connProgress != null) {
                        connProgress.dismiss();
                    }
                }
            }, 3000);
        }

        // This branch runs on every press, the restart press included. With no devices it opens
        // the tutorial; otherwise it unblocks Back, pops FragmentConnection and starts Bluetooth
        // again.
        if (AMAplication.mDevicesFound == 0) {
            // Dirijo al usuario a la pantalla de conexion con el tutorial
            Intent intentConnectionTuto = new Intent(this, ActivityTutorial.class);
            intentConnectionTuto.putExtra(ActivityTutorial.FROM_CONNECTION, true);
            startActivity(intentConnectionTuto);
            getSupportFragmentManager().popBackStack();
        } else {
            blockBack = false;
            getSupportFragmentManager().popBackStack();
            ((AMAplication) getApplication()).startBT();
        }

    }

    /**
     * Local broadcast: every BaseActivityReceiver still registered in this process receives it.
     */
    public void onExit(View v) {
        Intent intent = new Intent(CLOSE_APPLICATION);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

    }

    public void onBluetoothSettings(View v) {
        // Request code 101 has no case in onActivityResult, so the settings result is ignored. The
        // pop removes the top back-stack entry, such as FragmentConnection.
        startActivityForResult(new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS),101);
        getSupportFragmentManager().popBackStack();
    }

    /**
     * An empty scan opens the tutorial once per instance, then later shows FragmentConnection with
     * Back blocked. A scan that finds devices opens a chooser when more than one is known;
     * otherwise it connects directly.
     */
    @Override
    public void onBtScan(boolean hasFound) {
        if (!hasFound) {

            if (!hasShownTutorial) {
                // Dirijo al usuario a la pantalla de conexion con el tutorial
                Intent intentConnectionTuto = new Intent(this, ActivityTutorial.class);
                intentConnectionTuto.putExtra(ActivityTutorial.FROM_CONNECTION, true);
                startActivity(intentConnectionTuto);
                hasShownTutorial = true;
            } else {
                // No encontró dispositivos paerados
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStack();
                }

                // The top entry is popped first, so repeated empty scans swap the fragment instead
                // of stacking copies.
                addFragment(new FragmentConnection());
                // Bloquear boton ATRAS
                blockBack = true;
            }

        } else {
            // Se encontraron dispositvos paereados
            if (AMAplication.mDevicesFound > 1) {
                // Se encontró más de un dispositivo
                ((AMAplication) getApplication()).selectBTDevice(this);
            } else {
                // Se encontró solo un dispositivo conectar automáticamente
                ((AMAplication) getApplication()).connectToDevice();
            }
        }

    }

    /**
     * The path is matched by substring against the auto format first, then the manual format, each
     * picked for the current device type. A path that matches neither starts nothing, but
     * isFromFile is still set.
     */
    protected void checkFile(String path) {

        isFromFile = true;

        if (path.contains(AMAplication.DeviceType.AM1000 == AMAplication.deviceType ? FragmentAutoCluster.AUTO_FORMAT_AM1000
                : FragmentAutoCluster.AUTO_FORMAT_AM3100)) {
            Intent intent = new Intent(this, ActivityAutoViewPager.class);
            intent.putExtra(IS_FROM_FILE, isFromFile);
            intent.putExtra(PATH_FILE, path);
            startActivity(intent);
        } else if (path.contains(AMAplication.DeviceType.AM1000 == AMAplication.deviceType ? FragmentUHFSplit.MANUAL_FORMAT_AM1000
                : FragmentUHFSplit.MANUAL_FORMAT_AM3100)) {
            Intent intent = new Intent(this, ActivityManualViewPager.class);
            intent.putExtra(IS_FROM_FILE, isFromFile);
            intent.putExtra(PATH_FILE, path);
            startActivity(intent);
        }
    }

    /**
     * Returns the encoded path of the launching intent's data URI, keeping percent escapes, or
     * null when the intent has no data.
     */
    protected String checkFileFilter() {
        String path = null;
        Intent intent = getIntent();
        Uri uri = intent.getData();

        if (null != uri) {
            path = uri.getEncodedPath();
        }
        return path;
    }

    /**
     * Any connecting dialog is closed first. On disconnect the top entry is popped, Back is
     * blocked and FragmentConnection is added.
     */
    @Override
    public void onAM1000Connected(boolean isConnected) {

        if (connProgress != null) {
            if (connProgress.isShowing()) {
                connProgress.dismiss();
            }
            connProgress = null;
        }

        if (isConnected) {
            blockBack = false;
            Log.v("MPB", "connected");
            // The file filter is checked once the device type is known (ActivityMain, identify
            // reply), since checkFile matches the path by it.

        } else {
            Log.v("MPB", "disconnected");
            // enviar a fragment de conexion.

            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
            }

            blockBack = true;
            addFragment(new FragmentConnection());
        }

    }

    // ----------------------------------------------------------------------------------------------------------------------------------
    // MÉTODOS QUE SE EJECUTAN LUEGO DE REALIZAR UNA BÚSQUEDA DE DATOS EN EL AM1000
    // ----------------------------------------------------------------------------------------------------------------------------------

    public void onAmResult(int command, Boolean result, Object object) {

        // result is unboxed by the ternary, so callers must not pass null.
        Log.v("MPB", "Result from: " + command + " -> "
                + (result ? "success" : "fail"));

    }

    /**
     * A cancelable(false) dialog stays until onAM1000Connected or a later onConnecting dismisses
     * it.
     */
    @Override
    public void onConnecting() {
        if (connProgress != null) {
            if (connProgress.isShowing()) {
                connProgress.dismiss();
            }
            connProgress = null;
        }

        connProgress = new ProgressDialog(this);
        connProgress.setIndeterminate(true);
        connProgress.setCancelable(false);
        connProgress.setMessage(getString(R.string.txt_connecting));
        connProgress.show();
    }

    // ----------------------------------------------------------------------------------------------------------------------------------
    // DIALOGO MENSAJES (Error, Activar Bluetooth)
    // ----------------------------------------------------------------------------------------------------------------------------------

    public void complain(String title, String msg, int logo, DialogInterface.OnClickListener onClickListener) {
        // The dialog is cancelable and has only an OK button; a null listener makes OK just close
        // it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(msg).setCancelable(true)
                .setPositiveButton(android.R.string.ok, onClickListener);

        // title must not be null, since isEmpty is called on it; an empty title leaves the dialog
        // without one.
        if (!title.isEmpty()) {
            builder.setTitle(title);
        }

        if (logo > 0) {
            builder.setIcon(logo);
        }

        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Unlike the scan and restart paths, this does not set the FROM_CONNECTION extra.
     */
    public void onTutorial(View view) {
        startActivity(new Intent(this, ActivityTutorial.class));
    }

    /**
     * EventBus delivers this only between onResume and onPause. A null view is passed, which works
     * because onBluetoothSettings does not read it.
     */
    public void onEvent(BTSettingsEvent event) {
        onBluetoothSettings(null);
    }

}
