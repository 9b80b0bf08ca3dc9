/*
 * Runs a manual device set-up screen as five pages in a pager that cannot be swiped: UHF split,
 * start/stop choice, level choice, and the level and gain bar charts. Pages change through
 * fragment callbacks, arrow buttons and the back key. Device replies arrive in onAmResult, which
 * sends the next read command for several reply codes and posts the decoded values to the
 * fragments over EventBus. A READ_CONFIG reply fills both charts and can move to one of them.
 * Gain, preamp and LTE commands from the charts and dialogs are queued on one shared GainTask,
 * which is restarted when it is missing or stopped.
 */
package com.lanvatec.am1000;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.lanvatec.am1000.autolevel.FragmentAutoLevel;
import com.lanvatec.am1000.bttask.GainTask;
import com.lanvatec.am1000.cluster.FragmentStartStop;
import com.lanvatec.am1000.cluster.FragmentUHFSplit;
import com.lanvatec.am1000.cluster.pager_fragments.FragmentVUHFBDIIIIFM;
import com.lanvatec.am1000.data.ConfigInfo;
import com.lanvatec.am1000.data.ExportObject;
import com.lanvatec.am1000.data.LNB;
import com.lanvatec.am1000.events.ConfigEvent;
import com.lanvatec.am1000.events.FIEvent;
import com.lanvatec.am1000.events.LTEEvent;
import com.lanvatec.am1000.events.LnbEvent;
import com.lanvatec.am1000.events.ReadInfoVuhfBDEvent;
import com.lanvatec.am1000.events.VUHFBDIIIEvent;
import com.lanvatec.am1000.graph.FragmentBarChart;
import com.lanvatec.am1000.utils.CommandHelper;
import com.lanvatec.am1000.utils.CommandHelper3100;
import com.lanvatec.am1000.utils.ConfigType;
import com.lanvatec.am1000.utils.ConfigurationDialog;
import com.lanvatec.am1000.utils.EngelProParams;
import com.lanvatec.am1000.utils.NonSwipeableViewPager;
import com.lanvatec.am1000.utils.SpinnerLoader;

import de.greenrobot.event.EventBus;

/**
 * Hosts the pager and is the callback target of the UHF split, start/stop and bar chart fragments,
 * so their buttons drive page changes and device commands from here.
 */
public class ActivityManualViewPager extends BaseActivity implements ViewPager.OnPageChangeListener,
        FragmentUHFSplit.InterfaceUHFSPlit, FragmentStartStop.InterfaceStartStop, FragmentBarChart.BarListener {

    /**
     * Page indexes follow the order of the fragments array, and back and arrow navigation move by
     * plus or minus one. Reordering these constants reorders the flow.
     */
    public static final int PAGE_UHF_SPLIT = 0;
    public static final int PAGE_START_STOP = 1;
    public static final int PAGE_LEVEL = 2;
    public static final int PAGE_LEVEL_STATUS = 3;
    public static final int PAGE_GAIN_STATUS = 4;
    /**
     * Sizes the fragments array and the offscreen limit, so all five pages are kept created and
     * the fragment fields stay usable from callbacks.
     */
    public static final int NUM_FRAGMENTS = 5;

    private NonSwipeableViewPager mPager;
    /**
     * Filled once by setContentFragments. The adapter hands out these same instances, and several
     * methods cast entries back by page index.
     */
    private Fragment[] fragments = new Fragment[NUM_FRAGMENTS];
    private SpinnerLoader mSpinLoader;
    private int mCurrentPage;
    private FragmentAutoLevel mAutoLvl;
    /**
     * Cleared by onGainChange so a later READ_CONFIG refresh keeps the current page. Set again by
     * the auto level button.
     */
    private boolean needToChangePage = true;
    /**
     * Passed to both charts' setUp on READ_CONFIG. It follows the same clear and reset rules as
     * needToChangePage.
     */
    private boolean needToShowToggleBtn = true;
    private FragmentStartStop mFStartStop;
    private GainTask mGainTask;
    private String pathFile;
    private boolean isFromFile;
    private FragmentBarChart mFragmentBarChartLevel;
    /**
     * Static, so it is shared with other code. It is set true by the manual button and false by
     * the auto button. READ_CONFIG reads it to choose between the gain chart and the level chart.
     */
    public static boolean comingFromManual;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_activity_manual_viewpager);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mCurrentPage = PAGE_UHF_SPLIT;

        setActionBar(MANUAL, PAGE_UHF_SPLIT);

        mPager = (NonSwipeableViewPager) findViewById(R.id.w_view_activity_manual_viewpager_pager);
        mPager.setSwipe(false);

        // getExtras() returns null when the intent has no extras, so this screen must be started
        // with IS_FROM_FILE and PATH_FILE set.
        isFromFile = getIntent().getExtras().getBoolean(IS_FROM_FILE);
        pathFile = getIntent().getExtras().getString(PATH_FILE);


        // Must run after the two extras are read, because they go into the fragment arguments. It
        // must also run before setAdapter, which reads the fragments array.
        setContentFragments();

        mPager.setOnPageChangeListener(this);
        mPager.setOffscreenPageLimit(NUM_FRAGMENTS);
        // Once the adapter is set, a VUHF read is sent. Its reply starts the CMD_READ_VUHF chain
        // in onAmResult.
        mPager.setAdapter(new AdapterPagerStep(getSupportFragmentManager()));
        ((AMAplication) getApplication()).doSettingCommand(CommandHelper.prepareCommandToReadVUHF());

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * On the level page with a load in progress, close does not leave the screen. It stops the
     * application's tasks and hides both loaders. Anywhere else, the chart timers are stopped
     * before the base close.
     */
    @Override
    public void onClose(View v) {
        Log.d("RBM", "OnClose!!");
        if (mPager.getCurrentItem() == PAGE_LEVEL && mAutoLvl.isLoading()) {

            ((AMAplication) getApplication()).stopTasks();
            mAutoLvl.setVisibleLoadingLayout(false);
            mFStartStop.setVisibleLoadingLayout(false);

        } else {
            stopGraphTimers();
            super.onClose(v);
        }
    }

    /**
     * Builds manual-mode commands from the global cluster list and config state, using the level
     * chosen on the level page. Only AM1000 and AM3100 send anything, and each uses its own
     * command builder.
     */
    public void onButStart(View v) {
        mAutoLvl.setVisibleLoadingLayout(true);
        if (AMAplication.deviceType == AMAplication.DeviceType.AM1000) {
            ((AMAplication) getApplication()).startAutoCluster(
                    CommandHelper.prepareManualModeCommands(
                            AMAplication.mClusterList, AMAplication.mConfigState, mAutoLvl.getLevel())
            );

        } else if (AMAplication.deviceType == AMAplication.DeviceType.AM3100) {
            ((AMAplication) getApplication()).startAutoCluster(
                    CommandHelper3100.prepareManualModeCommands(
                            AMAplication.mClusterList, AMAplication.mConfigState, mAutoLvl.getLevel()));
        }

    }


    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Keeps mCurrentPage and the action bar in step with the pager. Back navigation and the chart
     * toggle rely on mCurrentPage.
     */
    @Override
    public void onPageSelected(int page) {
        mCurrentPage = page;
        setActionBar(MANUAL, page);
        // Entering the start/stop page redraws its cluster images and list, so they show changes
        // made on the UHF page.
        if (page == PAGE_START_STOP) {
            if (mSpinLoader != null) mSpinLoader.dismiss();
            mFStartStop.setClustersImg();
            mFStartStop.notifyAdapter();
        }

        // On the last page, the action bar's image button is hidden and the finish button is
        // shown.
        if (page == PAGE_GAIN_STATUS) {
            getActionBar().getCustomView().findViewById(R.id.w_action_bar_imb).setVisibility(View.GONE);
            getActionBar().getCustomView().findViewById(R.id.act_bar_finish_btn).setVisibility(View.VISIBLE);
        }


    }

    /**
     * One Bundle carries isFromFile and pathFile to the first three fragments. TYPE_MANUAL is put
     * in only before the level fragment gets it. The two charts are built with newInstance, each
     * with its own manual config constant.
     */
    public void setContentFragments() {

        Bundle args = new Bundle();
        FragmentUHFSplit mFUhf = new FragmentUHFSplit();
        args.putBoolean("isFromFile", isFromFile);
        args.putString("pathFile", pathFile);

        mFUhf.setArguments(args);
        fragments[PAGE_UHF_SPLIT] = mFUhf;
        mFUhf.setButtonCallback(this);

        mFStartStop = new FragmentStartStop();
        mFStartStop.setArguments(args);
        fragments[PAGE_START_STOP] = mFStartStop;
        mFStartStop.setOnStartStopButtonClickListener(this);

        mAutoLvl = new FragmentAutoLevel();
        args.putInt(FragmentAutoLevel.TYPE, FragmentAutoLevel.TYPE_MANUAL);
        mAutoLvl.setArguments(args);
        fragments[PAGE_LEVEL] = mAutoLvl;

        mFragmentBarChartLevel = FragmentBarChart.newInstance(FragmentBarChart.BAR_CHART_CONFIG_LEVEL_MANUAL);
        fragments[PAGE_LEVEL_STATUS] = mFragmentBarChartLevel;

        // The gain chart is also kept in mFragmentBarChart, besides the fragments array.
        mFragmentBarChart = FragmentBarChart.newInstance(FragmentBarChart.BAR_CHART_CONFIG_GAIN_MANUAL);
        fragments[PAGE_GAIN_STATUS] = mFragmentBarChart;


    }


    /**
     * Back on a chart page asks for confirmation before it stops the timers and finishes. Back is
     * ignored while the level or start/stop page is loading. Otherwise it steps back one page, and
     * on the first page it falls to the default behaviour.
     */
    @Override
    public void onBackPressed() {
        if (
                (mCurrentPage == PAGE_GAIN_STATUS) ||
                        (mCurrentPage == PAGE_LEVEL_STATUS)
        ) {
            complain(getString(R.string.are_you_sure), getString(R.string.go_out_manual_mode), -1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    stopGraphTimers();
                    finish();
                }
            });
            return;
        }

        if ((mCurrentPage == PAGE_LEVEL && mAutoLvl != null && mAutoLvl.isLoading()) ||
                (mCurrentPage == PAGE_START_STOP && mFStartStop != null && mFStartStop.isLoading())) {
            return;
        }

        if (mCurrentPage > PAGE_UHF_SPLIT) {
            mPager.setCurrentItem(mCurrentPage - 1);
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void onConfigButtonPressed() {
        // Moves to the start/stop page 500 ms after the UHF page reports its config button.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mPager.setCurrentItem(PAGE_START_STOP);
            }
        }, 500);

    }

    /**
     * Any running gain task is stopped and cancelled before a new sequence starts, so its queued
     * commands do not mix with the new ones.
     */
    @Override
    public void onStartStopButtonClick(int btn) {
        if (mGainTask != null) {
            mGainTask.stopTask();
            mGainTask.cancel(true);

        }

        switch (btn) {
            case FragmentStartStop.BUTTON_MANUAL:
                comingFromManual = true;
                mFStartStop.setVisibleLoadingLayout(true);
                // After an import, info is read once instead of sending commands, and the flag is
                // cleared. Otherwise manual-mode commands are sent with level 0, unlike
                // onButStart, which uses the chosen level.
                if (AMAplication.importedStatus) {
                    ((AMAplication) getApplication()).getInfo(true);
                    AMAplication.importedStatus = false;
                } else if (AMAplication.deviceType == AMAplication.DeviceType.AM1000) {
                    ((AMAplication) getApplication()).startAutoCluster(
                            CommandHelper.prepareManualModeCommands(
                                    AMAplication.mClusterList,
                                    AMAplication.mConfigState,
                                    0
                            )
                    );
                } else if (AMAplication.deviceType == AMAplication.DeviceType.AM3100) {
                    ((AMAplication) getApplication()).startAutoCluster(
                            CommandHelper3100.prepareManualModeCommands(
                                    AMAplication.mClusterList,
                                    AMAplication.mConfigState,
                                    0
                            )
                    );
                }
                break;
            // Auto mode only moves to the level page. Its commands are sent later by onButStart.
            case FragmentStartStop.BUTTON_AUTO:
                comingFromManual = false;
                mPager.setCurrentItem(PAGE_LEVEL);
                break;
        }
    }

    @Override
    public void onAmResult(int command, Boolean result, Object obj) {
        super.onAmResult(command, result, obj);
        Log.v("MPB", "type: " + command + " result: " + result);

        switch (command) {
            // Marks manual as the last mode, hides both loaders and keeps the returned
            // ExportObject as the global config.
            case CommandHelper.READ_CONFIG:
                AMAplication.lastMode = EngelProParams.MANUAL;
                Log.v("RBM", "READ CONFIG");
                mAutoLvl.setVisibleLoadingLayout(false);
                mFStartStop.setVisibleLoadingLayout(false);

                AMAplication.globalConfig = (ExportObject) obj;
                AMAplication.readLevelOutput = true;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        detectTouch = true;
                        // On the UI thread, each chart gets setGlobalInfo before setUp. Example:
                        // after a manual run, needToChangePage is true and comingFromManual is
                        // true, so the gain chart page opens.
                        FragmentBarChart levelChart = ((FragmentBarChart) fragments[PAGE_LEVEL_STATUS]);
                        levelChart.setGlobalInfo();
                        levelChart.setUp(needToShowToggleBtn);
                        Log.d("RBM", "Setup fragments");

                        FragmentBarChart gainChart = ((FragmentBarChart) fragments[PAGE_GAIN_STATUS]);
                        gainChart.setGlobalInfo();
                        gainChart.setUp(needToShowToggleBtn);
                        if (needToChangePage) {
                            if (comingFromManual) {
                                mPager.setCurrentItem(PAGE_GAIN_STATUS);
                            } else {
                                mPager.setCurrentItem(PAGE_LEVEL_STATUS);
                            }
                        }
                    }
                });

                findViewById(R.id.w_view_fragment_autolevel_lil_loading).setVisibility(View.GONE);
                break;
            // This result means the process was interrupted. The loaders are hidden and the user
            // is told.
            case CommandHelper.CMD_ERROR:
                mAutoLvl.setVisibleLoadingLayout(false);
                mFStartStop.setVisibleLoadingLayout(false);
                complain(getString(R.string.txt_interrupted_process),
                        getString(R.string.txt_process_interrupted), -1,  new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                break;

            // After this result the LTE state is read, and the answer comes back as CMD_READ_LTE.
            case CommandHelper.SEND_END:
                Log.v("MPB", "Result? " + result);
                ((AMAplication) getApplication()).doSettingCommand(CommandHelper.prepareCommandToReadLte());

                break;

            // The VUHF reply also triggers the BDIII read. On an AM1000 that read answers as
            // CMD_READ_BD_III, which closes the chain started when the screen opens.
            case CommandHelper.CMD_READ_VUHF:
                int resVuhf = CommandHelper.getVUHFFromPayload((byte[]) obj);
                EventBus.getDefault().post(new ReadInfoVuhfBDEvent(resVuhf, FragmentVUHFBDIIIIFM.TYPE_VUHF));
                if (AMAplication.deviceType == AMAplication.DeviceType.AM1000) {
                    ((AMAplication) getApplication()).doSettingCommand(CommandHelper.prepareCommandToReadBDIII());
                } else if (AMAplication.deviceType == AMAplication.DeviceType.AM3100) {
                    ((AMAplication) getApplication()).doSettingCommand(CommandHelper3100.prepareCommandToReadBDIII());
                }
                break;
            // The payload is decoded with getBDIIIFromPayload and posted as TYPE_BDIII. No further
            // read is sent.
            case CommandHelper.CMD_READ_BD_III:
                int resBd = CommandHelper.getBDIIIFromPayload((byte[]) obj);
                EventBus.getDefault().post(new ReadInfoVuhfBDEvent(resBd, FragmentVUHFBDIIIIFM.TYPE_BDIII));
                break;

            case CommandHelper.CMD_READ_LTE:
                // A null payload changes nothing and skips getInfo. A state other than 0 or 1
                // keeps the current lteActive but still calls getInfo(true).
                if (obj != null) {
                    int lteState = CommandHelper.getLTEStateFromPayload((byte[]) obj);
                    Log.d("RBM", "LTE STATE ==> " + lteState);

                    if (lteState == 0) {
                        AMAplication.lteActive = false;
                        Log.d("RBM", "LTE OFF");
                    } else if (lteState == 1) {
                        AMAplication.lteActive = true;
                        Log.d("RBM", "LTE ON");
                    }
                    ((AMAplication) getApplication()).getInfo(true);
                }

                break;

            // The BIII result posts TYPE_BDIII3100 and asks for BI. The BI reply posts TYPE_BDI and
            // moves on to the LNB chain.
            case CommandHelper3100.CMD_READ_BI:
                // The BI and BIII payloads are decoded with CommandHelper's BDIII parser.
                int resBI = CommandHelper.getBDIIIFromPayload((byte[]) obj);
                EventBus.getDefault().post(new ReadInfoVuhfBDEvent(resBI, FragmentVUHFBDIIIIFM.TYPE_BDI));
                ((AMAplication) getApplication()).doSettingCommand(CommandHelper3100.prepareCommandToReadLNB());
                break;

            case CommandHelper3100.CMD_READ_BIII:
                int resBIII = CommandHelper.getBDIIIFromPayload((byte[]) obj);
                EventBus.getDefault().post(new ReadInfoVuhfBDEvent(resBIII, FragmentVUHFBDIIIIFM.TYPE_BDIII3100));
                ((AMAplication) getApplication()).doSettingCommand(CommandHelper3100.prepareCommandToReadBI());
                break;
            case CommandHelper3100.CMD_READ_LNB:
                // Reading the switch states is a chain of replies: CMD_READ_LNB creates the LNB
                // and asks for 13/18, CMD_READ_LNB_13_18 fills that in and asks for 22 kHz, and
                // CMD_READ_LNB_22Khz fills that in and posts the LNB. The last two write into this
                // object, so they must come after CMD_READ_LNB.
                lnb = new LNB();
                // Any switch state other than 1 counts as off. The same holds for the 13/18 and 22
                // kHz replies below.
                if (CommandHelper3100.getSWITCHStateFromPayload((byte[]) obj) == 1) {
                    lnb.setActive(true);
                } else
                    lnb.setActive(false);
                ((AMAplication) getApplication()).doSettingCommand(CommandHelper3100.prepareCommandToReadLNB13_18());

                break;

            case CommandHelper3100.CMD_READ_LNB_13_18:
                if (CommandHelper3100.getSWITCHStateFromPayload((byte[]) obj) == 1) {
                    lnb.setV13_18(true);
                } else
                    lnb.setV13_18(false);
                ((AMAplication) getApplication()).doSettingCommand(CommandHelper3100.prepareCommandToReadLNB22Khz());

                break;

            case CommandHelper3100.CMD_READ_LNB_22Khz:
                if (CommandHelper3100.getSWITCHStateFromPayload((byte[]) obj) == 1) {
                    lnb.setKhz22(true);
                } else
                    lnb.setKhz22(false);
                EventBus.getDefault().post(new LnbEvent(lnb));
                ((AMAplication) getApplication()).doSettingCommand(CommandHelper3100.prepareCommandToReadFIAttenuation());

                break;

            // Gain and tilt come in two replies: CMD_READ_FI_ATTENUATION creates the event and asks
            // for the tilt, and CMD_READ_TILT completes it and posts it. CMD_READ_TILT needs this
            // object to already exist.
            case CommandHelper3100.CMD_READ_FI_ATTENUATION:
                fiEvent = new FIEvent();
                // The gain is decoded with the 3100 VUHF parser. The tilt in CMD_READ_TILT is
                // decoded the same way.
                fiEvent.setGain(CommandHelper3100.getVUHFFromPayload((byte[]) obj));
                ((AMAplication) getApplication()).doSettingCommand(CommandHelper3100.prepareCommandToReadTilt());

                break;

            case CommandHelper3100.CMD_READ_TILT:
                fiEvent.setTilt(CommandHelper3100.getVUHFFromPayload((byte[]) obj));
                EventBus.getDefault().post(fiEvent);
                break;
            default:
                break;
        }


    }

    /**
     * These hold partial results across the replies of one read chain. A new object is made each
     * time the chain's first reply arrives.
     */
    private LNB lnb;
    private FIEvent fiEvent;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any pending gain commands when the screen is destroyed. Without a cancel they
        // would keep going after it closes.
        if (mGainTask != null) {
            mGainTask.stopTask();
            mGainTask.cancel(false);
        }

    }

    @Override
    public void onResizedBar(int id, int value, int from) {
        // A negative id together with a negative value means stop, so the gain task is stopped.
        // Otherwise the task is reused unless it is missing or cancelled. Example: id 17, value 5
        // queues prepareAttenuation(17, 5).
        if (id < 0 && value < 0) {
            if (mGainTask != null) {
                mGainTask.stopTask();
                mGainTask.cancel(false);
            }
        } else {
            if (mGainTask == null || mGainTask.isCancelled())
                mGainTask = ((AMAplication) getApplication()).startAttenuation();

            mGainTask.setTask(CommandHelper.prepareAttenuation(id, value));
        }
    }

    @Override
    public void onAntenaClick(int id, boolean enable) {
    }

    /*
     * Send command from interactive bar
     */
    @Override
    public void onGainChange(int gain) {
        // Clearing both flags keeps the next READ_CONFIG from changing page or showing the toggle
        // button while the user adjusts gain.
        needToChangePage = false;
        needToShowToggleBtn = false;
        // A new task is started only if the old one is missing, cancelled or no longer waiting.
        // Otherwise the command joins the running one.
        if (mGainTask == null || mGainTask.isCancelled() || !mGainTask.isWaiting()) {
            mGainTask = ((AMAplication) getApplication()).startAttenuation();
        }
        // Gain from the interactive bar always targets attenuation index 18, with the extra flag
        // set.
        mGainTask.setTask(CommandHelper.prepareAttenuation(18, gain, true));
    }


    @Override
    public void onAM1000Connected(boolean isConnected) {
        // On disconnect, the start/stop loader is hidden before the base class handles it.
        if (!isConnected) {
            ((FragmentStartStop) fragments[PAGE_START_STOP]).setVisibleLoadingLayout(false);
        }
        super.onAM1000Connected(isConnected);
    }

    public void onUhfConfigButtonsCLick(View view) {
    }

    public void onGainStatusConfigButtonsClick(View view) {
        // The target page for the toggle button: from the level chart it goes to the gain chart,
        // and from any other page to the level chart.
        int idPage = mCurrentPage == PAGE_LEVEL_STATUS ?
                PAGE_GAIN_STATUS : PAGE_LEVEL_STATUS;

        int id = view.getId();
        switch (id) {
            // Each preamp button opens the matching UHF preamp dialog in manual mode. Its choice
            // returns as a ConfigEvent.
            case R.id.w_barchart_preamp1_btn:
                Log.d("RBM", "UHF1 button clicked");
                ConfigurationDialog.showDialog(ConfigType.UHF1_PREAMP, this, ConfigurationDialog.FROM_MANUAL);

                break;
            case R.id.w_barchart_preamp2_btn:
                ConfigurationDialog.showDialog(ConfigType.UHF2_PREAMP, this, ConfigurationDialog.FROM_MANUAL);
                break;
            case R.id.w_barchart_preamp3_btn:
                ConfigurationDialog.showDialog(ConfigType.UHF3_PREAMP, this, ConfigurationDialog.FROM_MANUAL);
                break;
            case R.id.w_lte_btn:
                // Queues the opposite LTE state and flips the local flag at once, before any reply
                // arrives. The LTEEvent lets listeners redraw.
                if (mGainTask == null || mGainTask.isCancelled() || !mGainTask.isWaiting()) {
                    mGainTask = ((AMAplication) getApplication()).startAttenuation();
                }
                mGainTask.setTask(CommandHelper.prepareCommandToSwitchLTE(!AMAplication.lteActive));
                AMAplication.lteActive = !AMAplication.lteActive;
                EventBus.getDefault().post(new LTEEvent());
                break;
            case R.id.w_level_gain_toggle_btn:
                mPager.setCurrentItem(idPage);
                break;
            // Stops the timers and the gain task, restores both page flags, and returns to level
            // choice with the level chart's red text turned off.
            case R.id.w_auto_level_btn:
                stopGraphTimers();

                if (mGainTask != null) {
                    mGainTask.stopTask();
                    mGainTask.cancel(true);
                }

                needToChangePage = true;
                needToShowToggleBtn = true;
                mPager.setCurrentItem(PAGE_LEVEL);
                ((FragmentBarChart) fragments[PAGE_LEVEL_STATUS]).getGraph().setNeedToShowRedText(false);
                break;
        }
    }

    /**
     * Arrows move one page either way. ViewPager clamps the index, so an arrow at either end stays
     * on the same page.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.w_activity_auto_viewpager_imv_arrow_left) {
            mPager.setCurrentItem(mPager.getCurrentItem() - 1);
        } else if (v.getId() == R.id.w_manual_arrow_right) {
            mPager.setCurrentItem(mPager.getCurrentItem() + 1);
        }



    }

    /**
     * Forwards the command carried by the event to the gain task, reusing the task when it is
     * still waiting.
     */
    @SuppressWarnings("unused")
    public void onEvent(VUHFBDIIIEvent event) {
        if (mGainTask == null || mGainTask.isCancelled() || !mGainTask.isWaiting()) {
            mGainTask = ((AMAplication) getApplication()).startAttenuation();
        }
        mGainTask.setTask(event.getCommand());

    }

    /**
     * A value of -1 means automatic: the preamp is stored as AUTO and no command is sent. Other
     * values are inverted against 20. For example, UHF1 with value 6 sends attenuation 14 to index
     * 17 and stores 14. UHF2 and UHF3 use indexes 16 and 15.
     */
    @SuppressWarnings("unused")
    public void onEvent(ConfigEvent event) {
        if (mGainTask == null || mGainTask.isCancelled() || !mGainTask.isWaiting()) {
            mGainTask = ((AMAplication) getApplication()).startAttenuation();
        }
        switch (event.getType()) {
            case UHF1_PREAMP:
                if (event.getValue() == -1) {
                    ConfigInfo.getInstance().setUHF1Preamp(ConfigInfo.AUTO);
                    Log.d("RBM", "UHF1 => " + ConfigInfo.getInstance().getUHF1Preamp());
                } else {
                    mGainTask.setTask(CommandHelper.prepareAttenuation(17, 20 - event.getValue()));
                    ConfigInfo.getInstance().setUHF1Preamp(20 - event.getValue());

                }
                break;
            case UHF2_PREAMP:
                if (event.getValue() == -1) {
                    ConfigInfo.getInstance().setUHF2Preamp(ConfigInfo.AUTO);
                } else {
                    mGainTask.setTask(CommandHelper.prepareAttenuation(16, 20 - event.getValue()));
                    ConfigInfo.getInstance().setUHF2Preamp(20 - event.getValue());
                }
                break;
            case UHF3_PREAMP:
                if (event.getValue() == -1) {
                    ConfigInfo.getInstance().setUHF3Preamp(ConfigInfo.AUTO);
                } else {
                    mGainTask.setTask(CommandHelper.prepareAttenuation(15, 20 - event.getValue()));
                    ConfigInfo.getInstance().setUHF3Preamp(20 - event.getValue());
                }

                break;

            default:
                break;
        }


    }

    /**
     * Both chart fragments must exist, which setContentFragments ensures in onCreate. Called
     * before leaving the screen or going back to level choice.
     */
    private void stopGraphTimers() {
        ((FragmentBarChart) fragments[PAGE_LEVEL_STATUS]).getGraph().cancelTimer();
        ((FragmentBarChart) fragments[PAGE_GAIN_STATUS]).getGraph().cancelTimer();

    }


    /**
     * Returns the prebuilt fragments by index instead of creating new ones. The count follows the
     * array length, and each title is just its index, "0" to "4".
     */
    public class AdapterPagerStep extends FragmentStatePagerAdapter {

        public AdapterPagerStep(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return fragments[i];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "" + position;
        }


    }


}
