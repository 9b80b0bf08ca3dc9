/*
 * Main screen that sends commands to the connected device through the application object and
 * reacts to the replies in onAmResult. The identify reply picks the device model, a configuration
 * reply opens a bar chart, and an error reply raises a dialog. The chart's callbacks (bar resize,
 * antenna toggle, gain) all feed one shared GainTask, which is created through startAttenuation
 * and reused until it is cancelled. Back-stack changes, pause and destroy stop that task. The last
 * configuration and the chart mode are kept in mGlobalConfig and infoStatus, so the status/config
 * toggle can rebuild the chart without asking the device again.
 */
package com.lanvatec.am1000;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lanvatec.am1000.bttask.GainTask;
import com.lanvatec.am1000.data.ConfigInfo;
import com.lanvatec.am1000.data.ExportObject;
import com.lanvatec.am1000.events.DisconnectEvent;
import com.lanvatec.am1000.graph.FragmentBarChart;
import com.lanvatec.am1000.interfaces.AmResultInterface;
import com.lanvatec.am1000.utils.CommandHelper;
import com.lanvatec.am1000.utils.SpinnerLoader;

public class ActivityMain extends BaseActivity implements AmResultInterface, FragmentBarChart.BarListener {
    private Button mButSettings, mButInfo, mButAuto, mButManual;
    private SpinnerLoader mSpinner;
    private GainTask mGainTask;
    private ExportObject mGlobalConfig;
    private TextView mTevActionBar;
    /**
     * Passed to the auto and manual screens as the IS_FROM_FILE extra, and set back to false on
     * every pause.
     */
    private boolean isFromFile = false;
    /**
     * Holds the chart mode, either BAR_CHART_CONFIG_INFO or BAR_CHART_CONFIG_INFO_LEVEL. Until the
     * first configuration reply it keeps the int default 0.
     */
    private int infoStatus;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_activity_main);
        // Keeps the display awake while this screen is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setActionBar(MAIN, 0);
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {

                // Any push or pop of the chart stops the attenuation task, so no gain commands
                // keep going to a chart that has changed. cancel(false) lets the running work
                // finish without an interrupt.
                if (mGainTask != null) {
                    mGainTask.stopTask();
                    mGainTask.cancel(false);
                }
            }
        });

        mButSettings = (Button) findViewById(R.id.w_view_activity_main_but_settings);
        mButInfo = (Button) findViewById(R.id.w_but_info);
        mButAuto = (Button) findViewById(R.id.w_view_activity_main_but_auto);
        mButManual = (Button) findViewById(R.id.w_view_activity_main_but_manual);

        // Each new main screen starts from an empty global configuration until a configuration
        // reply (READ_CONFIG) replaces it.
        AMAplication.globalConfig = new ExportObject();

    }


    @Override
    public void onBackPressed() {
        setActionBar(MAIN, 0);
        // With the connection screen up (blockBack), BaseActivity's Back does nothing.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0 && !blockBack) {
            // Resetting to BAR_CHART_CONFIG_INFO makes the next status/config toggle open the
            // status view (BAR_CHART_CONFIG_INFO_LEVEL) again.
            infoStatus = FragmentBarChart.BAR_CHART_CONFIG_INFO;
            getSupportFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public void onAmResult(int command, Boolean result, Object obj) {

        super.onAmResult(command, result, obj);
        Log.v("MPB", "main activity get it");
        // Any reply closes the spinner opened by the status button. The field is nulled so a later
        // reply does not try to close it again.
        if (mSpinner != null && mSpinner.isShowing()) {
            mSpinner.dismiss();
            mSpinner = null;
        }

        switch (command) {
            // response to the identify command: detect the device model
            case CommandHelper.CMD_IDENTIFY:
                byte[] payload = null;
                // If obj is not a byte array, the cast fails, payload stays null and the reply is
                // ignored.
                try {
                    payload = (byte[]) obj;
                } catch (ClassCastException ignored) {
                }
                // A payload whose first byte is 21 leaves the device type and title as they are.
                if (payload != null && payload[0] != 21) {
                    // A level of 2 from the payload selects AM3100, and any other level selects
                    // AM1000.
                    AMAplication.deviceType = CommandHelper.getLevelFromPayload(payload) == 2 ? AMAplication.DeviceType.AM3100 : AMAplication.DeviceType.AM1000;
                    setActionBar(MAIN, 0);
                    // chequear filtro
                    String path = checkFileFilter();
                    // checkFileFilter returns a path or null, and the file is checked only when a
                    // path comes back.
                    if (null != path) {
                        checkFile(path);
                    }
                }

                break;

            // configuration read: show it in the bar chart
            case CommandHelper.READ_CONFIG:
                // Resets the toggle, so the new chart opens in config-info mode and the next
                // toggle switches it to the level view.
                infoStatus = FragmentBarChart.BAR_CHART_CONFIG_INFO;
                mGlobalConfig = (ExportObject) obj;

                detectTouch = true;
                mFragmentBarChart = new FragmentBarChart();
                Bundle args = new Bundle();
                args.putInt(FragmentBarChart.CONFIG, FragmentBarChart.BAR_CHART_CONFIG_INFO);
                args.putSerializable("clusters", (ExportObject) obj);
                mFragmentBarChart.setArguments(args);
                // The same object is kept in mGlobalConfig for later toggles and in the
                // application-wide globalConfig.
                AMAplication.globalConfig = (ExportObject) obj;
                // The chart is added rather than replaced, so Back pops it. The back-stack
                // listener then stops the gain task.
                addFragment(mFragmentBarChart);

                break;

            // transmission error
            case CommandHelper.CMD_ERROR:
                String msg = getString(R.string.txt_unknow_error);
                if (obj instanceof String) {
                    // A String payload turns the generic unknown-error text into the command label
                    // followed by that string.
                    msg = getString(R.string.txt_command) + obj;
                }

                complain(getString(R.string.error_during_transmition), msg, -1, null);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to this screen sets everything back to auto, turns level diff on and clears
        // the comingFromManual flag.
        ConfigInfo.getInstance().setAllAuto();
        AMAplication.levelDiffActive = true;
        ActivityManualViewPager.comingFromManual = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isFromFile = false;
        if (mGainTask != null) {
            mGainTask.stopTask();
            // Unlike the other stop paths, cancel(true) here also interrupts the task while the
            // activity goes to the background.
            mGainTask.cancel(true);
        }
    }

    public void onClick(View v) {
        // The status button is matched by its resource id, because no field holds it.
        if (v.getId() == mButSettings.getId()) {
            startActivity(new Intent(this, ActivitySettings.class));
        } else if (v.getId() == R.id.w_view_activity_main_but_status) {
            // The spinner stays up until onAmResult or a DisconnectEvent closes it.
            mSpinner = SpinnerLoader.show(this, null, null, true, false);
            ((AMAplication) getApplication()).getInfo(true);
        } else if (v.getId() == mButAuto.getId()) {
            Intent i = new Intent(this, ActivityAutoViewPager.class);
            i.putExtra(IS_FROM_FILE, isFromFile);
            startActivity(i);
        } else if (v.getId() == mButManual.getId()) {
            Intent i = new Intent(this, ActivityManualViewPager.class);
            i.putExtra(IS_FROM_FILE, isFromFile);
            startActivity(i);
        }
    }

    @SuppressWarnings({"UnusedDeclaration", "unused"})
    public void onEvent(DisconnectEvent event) {
        // The field is not nulled here. A later reply checks isShowing before it calls dismiss
        // again.
        if (mSpinner != null) {
            mSpinner.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The task is stopped before the connection is closed through the application object.
        if (mGainTask != null) {
            mGainTask.stopTask();
            mGainTask.cancel(false);
        }
        ((AMAplication) getApplication()).disconnect();
    }

    @Override
    public void onResizedBar(int id, int value, int from) {
        // A command is sent if either value is non-negative, and the task stops only when both are
        // negative. With id -1 and value 5 a command is still sent. With id -1 and value -1 the
        // task stops.
        if (id >= 0 || value >= 0) {
            // A new task is started only when none exists or the last one was cancelled. Otherwise
            // the running task gets the new command.
            if (mGainTask == null || mGainTask.isCancelled()) {
                mGainTask = ((AMAplication) getApplication()).startAttenuation();
            }
            mGainTask.setTask(CommandHelper.prepareAttenuation(id, value));
        } else if (mGainTask != null) {
            mGainTask.stopTask();
            mGainTask.cancel(false);
        }
    }

    @Override
    public void onAntenaClick(int id, boolean enable) {
        // Enabling sends value 0 and disabling sends 20. For example, disabling antenna 1 sends
        // prepareAttenuation(17, 20). Any id other than 1 uses register 16.
        if (mGainTask == null || mGainTask.isCancelled()) {
            mGainTask = ((AMAplication) getApplication()).startAttenuation();
        }
        // attenuation register 17 for antenna 1, 16 for antenna 2
        mGainTask.setTask(CommandHelper.prepareAttenuation(id == 1 ? 17 : 16, enable ? 0 : 20));
    }

    @Override
    public void onGainChange(int gain) {
        if (mGainTask == null || mGainTask.isCancelled()) {
            mGainTask = ((AMAplication) getApplication()).startAttenuation();
        }
        // attenuation register 18 holds the gain
        mGainTask.setTask(CommandHelper.prepareAttenuation(18, gain));
    }

    public void onGainStatusConfigButtonsClick(View v) {
        // infoStatus toggles between BAR_CHART_CONFIG_INFO and BAR_CHART_CONFIG_INFO_LEVEL and is
        // passed as the chart's CONFIG argument. The chart is replaced, not added, so the back
        // stack does not grow.
        if (infoStatus == FragmentBarChart.BAR_CHART_CONFIG_INFO) {
            infoStatus = FragmentBarChart.BAR_CHART_CONFIG_INFO_LEVEL;

        } else {
            infoStatus = FragmentBarChart.BAR_CHART_CONFIG_INFO;
        }
        // The chart is rebuilt from the saved configuration. If no configuration reply has arrived
        // yet, mGlobalConfig is still null.
        mFragmentBarChart = new FragmentBarChart();
        Bundle args = new Bundle();
        args.putInt(FragmentBarChart.CONFIG, infoStatus);
        args.putSerializable("clusters", mGlobalConfig);
        mFragmentBarChart.setArguments(args);

        replaceFragment(mFragmentBarChart);

    }

    public void setActionBarTitle(int type) {
        setActionBar(type, 0);
    }

    public void onExitBtnClick(View view) {
        // Passes null because onExit needs no view here.
        onExit(null);
    }

    @Override
    public void onAM1000Connected(boolean isConnected) {
        // On connect the identify command is sent, and its reply comes back to onAmResult as case
        // CMD_IDENTIFY.
        super.onAM1000Connected(isConnected);
        if (isConnected)
            ((AMAplication) getApplication()).doSettingCommand(CommandHelper.getIdentifyCommand(this));
    }
}
