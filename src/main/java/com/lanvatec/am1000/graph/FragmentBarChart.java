/*
 * Shows the device's cluster list as a bar chart in one of six modes, chosen by the "config"
 * argument: read-only info, info-level, manual or automatic gain, and manual or automatic level.
 * Each setUpAs method styles the buttons and fills a new mPoints list from the clusters of
 * mGlobalConfig, and the BarGraph draws that list. The graph reports bar selection and dragging
 * through the InterfaceBarGraph callbacks, which write gains back into mGlobalConfig and forward
 * them to the host activity through BarListener. While the fragment is resumed, EventBus events
 * update the preamp labels, the LTE text and the global gain, and they trigger rebuilds. Gains and
 * preamp values are stored as 20 minus the shown value, so most reads and writes convert with 20 -
 * x.
 */
package com.lanvatec.am1000.graph;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.GestureDetectorCompat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvatec.am1000.AMAplication;
import com.lanvatec.am1000.ActivityMain;
import com.lanvatec.am1000.ActivityManualViewPager;
import com.lanvatec.am1000.BaseActivity;
import com.lanvatec.am1000.R;
import com.lanvatec.am1000.autolevel.OutputLevel;
import com.lanvatec.am1000.bttask.GainTask;
import com.lanvatec.am1000.data.BeanChannel;
import com.lanvatec.am1000.data.BeanCluster;
import com.lanvatec.am1000.data.ConfigInfo;
import com.lanvatec.am1000.data.ExportObject;
import com.lanvatec.am1000.events.ConfigEvent;
import com.lanvatec.am1000.events.GlobalGainChangeEvent;
import com.lanvatec.am1000.events.LTEEvent;
import com.lanvatec.am1000.events.RefreshGainBarsEvent;
import com.lanvatec.am1000.utils.EngelProParams;
import com.lanvatec.am1000.utils.Utils;
import com.lanvatec.am1000.utils.WindowsSize;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Works as the BarGraph's callback target, as the gesture listener whose onScroll drags the
 * selected bar, and as the click listener of the global gain button.
 */
public class FragmentBarChart extends Fragment implements BarGraph.InterfaceBarGraph, GestureDetector.OnGestureListener, View.OnClickListener {

    /**
     * These codes are also handed to mGraph.setConfigType() and come back as the configType
     * argument of onResizingBar(), so their values must stay in step with the graph.
     */
    public static final int BAR_CHART_CONFIG_INFO = 0;
    public static final int BAR_CHART_CONFIG_GAIN_MANUAL = 1;
    public static final int BAR_CHART_CONFIG_LEVEL_AUTO = 2;
    public static final int BAR_CHART_CONFIG_LEVEL_MANUAL = 3;
    public static final int BAR_CHART_CONFIG_GAIN_AUTO = 4;
    public static final int BAR_CHART_CONFIG_INFO_LEVEL = 5;
    /**
     * Argument key for the mode. The info and level setups also read an ExportObject from the same
     * Bundle under the key "clusters".
     */
    public static final String CONFIG = "config";
    /**
     * Each label ends in a newline, so the preamp value appended after it shows on a second line
     * of the button.
     */
    private final String TAG_UHF1_PREAMP = "UHF1-Preamp\n";
    private final String TAG_UHF2_PREAMP = "UHF2-Preamp\n";
    private final String TAG_UHF3_PREAMP = "UHF3-Preamp\n";
    /**
     * Built in onCreate with this fragment as listener, so the gesture callbacks below run only
     * for the events passed to this detector.
     */
    public GestureDetectorCompat mDetector;
    private BarGraph mGraph;
    /**
     * The single source of the bars. It is loaded from the arguments in the info and level setups
     * and from AMAplication.globalConfig in setGlobalInfo(). Resizes and preamp events change it
     * in place.
     */
    private ExportObject mGlobalConfig;
    /**
     * The host activity when it implements BarListener, otherwise null; every call on it checks
     * for null first.
     */
    private BarListener mCallback;
    /**
     * Replaced by a new list at each rebuild, so setBars() must be called again after a setUpAs
     * method for the graph to see the new bars.
     */
    private ArrayList<Bar> mPoints;
    private int mColorUHF1;
    private int mColorUHF2;
    private int mColorUHF3;

    /**
     * One-based number of the bar last chosen in onBarSelected(), and the bar that onScroll()
     * moves.
     */
    private int mSelectedBar;
    /**
     * The hand image laid over the selected bar. A new one is created on each selection.
     */
    private ImageView mBarHandImv;

    private Button mButAntena1;
    private Button mButAntena2;
    private Button mButAntena3;

    private Button mAutoLvlBtn;
    private Button mToggleButton;
    private Button mGainBtn;
    private Button lteButton;
    /**
     * Preamp values as stored, in 20 - value form, taken at setup. ConfigEvent compares against
     * them to decide when a label gets the "A" prefix.
     */
    private int autoUHF1, autoUHF2, autoUHF3;
    private RelativeLayout mContainer;
    private int mConfig;
    /**
     * The gain as shown (0 to 20), which is the complement of the stored global gain.
     */
    private int mGlobalGain;

    private GainTask mGainTask;
    /**
     * The gain text inside the dialog. It stays null until the gain button opens the dialog, and
     * after that showGlobalGain() keeps it up to date.
     */
    private TextView mTev;
    private boolean configHasChanged;

    /**
     * The host learns of bar changes through this interface. onResizedBar gets (id, 20 - gain,
     * configType) while a bar is dragged and (-1, -1, 2) when a drag ends, and onGainChange gets
     * the stored form 20 - mGlobalGain.
     */
    public interface BarListener {
        public void onResizedBar(int clusterId, int newValue, int from);

        public void onGainChange(int gain);

        public void onAntenaClick(int preamp, boolean enable);
    }

    /**
     * Registration here and unregistration in onPause mean the onEvent methods run only while the
     * fragment is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
        // Nothing in this class assigns mGainTask, so this stop and cancel runs only when a task
        // has been set on this field.
        if (mGainTask != null) {
            mGainTask.stopTask();
            mGainTask.cancel(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDetector = new GestureDetectorCompat(this.getActivity(), this);
    }

    /**
     * The cast throws when the activity does not implement BarListener. The exception is
     * swallowed, and mCallback stays null so that all callbacks are skipped.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallback = (BarListener) activity;
        } catch (Exception exception) {
            // ignore exception
        }
    }

    public BarGraph getGraph() {
        return mGraph;
    }

    /**
     * Only the mode is stored. For the info and level modes the caller must also put an
     * ExportObject under "clusters" into the same arguments before the view is created.
     */
    public static FragmentBarChart newInstance(int type) {
        FragmentBarChart mFBarChart = new FragmentBarChart();
        Bundle args = new Bundle();
        args.putInt(CONFIG, type);
        mFBarChart.setArguments(args);
        return mFBarChart;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = null;
        // Each device type gets its own layout. Only the AM3100 layout has a third preamp button,
        // so mButAntena3 stays null on AM1000 and its uses check for null.
        if(AMAplication.deviceType == AMAplication.DeviceType.AM1000){
            v = inflater.inflate(R.layout.view_fragment_barchart, container, false);
        }else if(AMAplication.deviceType == AMAplication.DeviceType.AM3100){
            v = inflater.inflate(R.layout.view_fragment_barchart3100, container, false);
            mButAntena3 = (Button) v.findViewById(R.id.w_barchart_preamp3_btn);
        }
        mGraph = (BarGraph) v.findViewById(R.id.w_barchart_bag);
        mPoints = new ArrayList<Bar>();
        // Without a "config" argument the fragment falls back to the read-only info mode.
        mConfig = getArguments().getInt(CONFIG, BAR_CHART_CONFIG_INFO);
        mContainer = (RelativeLayout) v.findViewById(R.id.fragment_barchart_container);
        lteButton = (Button) v.findViewById(R.id.w_lte_btn);
        mButAntena1 = (Button) v.findViewById(R.id.w_barchart_preamp1_btn);
        mButAntena2 = (Button) v.findViewById(R.id.w_barchart_preamp2_btn);

        mAutoLvlBtn = (Button) v.findViewById(R.id.w_auto_level_btn);
        mToggleButton = (Button) v.findViewById(R.id.w_level_gain_toggle_btn);
        mGainBtn = (Button) v.findViewById(R.id.w_fragment_barchart_gain_btn);
        mGainBtn.setOnClickListener(this);

        // Gain and level modes share one colour set. The info modes choose their own colours
        // inside setUpAsInfo().
        switch (mConfig) {
            case BAR_CHART_CONFIG_INFO:
            case BAR_CHART_CONFIG_INFO_LEVEL:
                setUpAsInfo(v);
                break;
            case BAR_CHART_CONFIG_GAIN_MANUAL:
                mColorUHF1 = getResources().getColor(R.color.color_purple_soft_barchart);
                mColorUHF2 = getResources().getColor(R.color.color_magenta_soft_barchart);
                mColorUHF3 = getResources().getColor(R.color.color_antena3_uhfsplit);
                // The gain modes do not read the arguments. setUpAsGain() builds bars only if
                // mGlobalConfig was set beforehand, for example by setGlobalInfo().
                setUpAsGain(v);
                break;
            case BAR_CHART_CONFIG_GAIN_AUTO:
                mColorUHF1 = getResources().getColor(R.color.color_purple_soft_barchart);
                mColorUHF2 = getResources().getColor(R.color.color_magenta_soft_barchart);
                mColorUHF3 = getResources().getColor(R.color.color_antena3_uhfsplit);
                setUpAsGain(v);
                break;
            case BAR_CHART_CONFIG_LEVEL_MANUAL:
                mColorUHF1 = getResources().getColor(R.color.color_purple_soft_barchart);
                mColorUHF2 = getResources().getColor(R.color.color_magenta_soft_barchart);
                mColorUHF3 = getResources().getColor(R.color.color_antena3_uhfsplit);
                // The level modes take their cluster data from the arguments at view creation.
                mGlobalConfig = (ExportObject) getArguments().getSerializable("clusters");
                setUpAsLevel(v);
                break;
            case BAR_CHART_CONFIG_LEVEL_AUTO:
                mColorUHF1 = getResources().getColor(R.color.color_purple_soft_barchart);
                mColorUHF2 = getResources().getColor(R.color.color_magenta_soft_barchart);
                mColorUHF3 = getResources().getColor(R.color.color_antena3_uhfsplit);
                mGlobalConfig = (ExportObject) getArguments().getSerializable("clusters");
                setUpAsLevel(v);
                break;
        }
        mGraph.setUnit("");
        mGraph.setShowBarText(true);
        // At a screen density of 240 or lower the bar and bubble texts use the smaller sizes.
        if(Utils.getScreenDensity(getActivity()) <= 240){
            mGraph.setTextBarSize(20f);
            mGraph.setBubbleTextSize(23f);
        }else{
            mGraph.setTextBarSize(28f);
            mGraph.setBubbleTextSize(35f);
        }
        mGraph.setColorSelector(Color.CYAN);
        // Must come after the setUpAs call above, because that call replaces mPoints with a new
        // list.
        mGraph.setBars(mPoints);
        mGraph.setInterfaceBarGraph(this);
        mGraph.setConfigType(mConfig);

        // Returning true consumes any touch that reaches the root view without being taken by a
        // child.
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        return v;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Loads the app-wide configuration and derives the shown gain from it. In the gain modes this
     * must run before setUp() so that setUpAsGain() has clusters to build from.
     */
    public void setGlobalInfo() {
        mGlobalConfig = AMAplication.globalConfig;
        // The button shows the complement of the stored global gain: a stored 5 is shown as 15 dB.
        // Every value sent back is converted again with 20 - mGlobalGain.
        mGlobalGain = 20 - mGlobalConfig.getGlobalGain();
    }

    /**
     * Writes the shown gain to the button and, once the dialog has been opened, to the dialog's
     * text too.
     */
    public void showGlobalGain() {
        mGainBtn.setText(mGlobalGain + getString(R.string.short_db));
        if (mTev != null) {
            mTev.setText(mGlobalGain + getString(R.string.short_db));
        }
    }

    /**
     * Rebuilds the bars from the current mGlobalConfig and restyles the graph. There is no case
     * for BAR_CHART_CONFIG_INFO_LEVEL, so in that mode the existing mPoints are only handed to the
     * graph again. The method does nothing before the view exists.
     */
    public void setUp(boolean needToShowToggleBtn) {
        if (getView() != null) {
            switch (mConfig) {
                case BAR_CHART_CONFIG_INFO:
                    setUpAsInfo(getView());
                    break;
                case BAR_CHART_CONFIG_GAIN_MANUAL:
                case BAR_CHART_CONFIG_GAIN_AUTO:
                    setUpAsGain(getView());
                    break;
                case BAR_CHART_CONFIG_LEVEL_AUTO:
                case BAR_CHART_CONFIG_LEVEL_MANUAL:
                    setUpAsLevel(getView());
                    break;
            }
            mGraph.setUnit("");
            mGraph.setShowBarText(true);
            if(Utils.getScreenDensity(getActivity()) <= 240){
                mGraph.setTextBarSize(20f);
                mGraph.setBubbleTextSize(23f);
            }else{
                mGraph.setBubbleTextSize(35f);
                mGraph.setTextBarSize(28f);
            }
            mGraph.setColorSelector(Color.CYAN);
            mGraph.setBars(mPoints);
            // The red or black text is chosen from isNeedToShowRedText() after setGlobalConfig(),
            // so the check sees the bars just set.
            mGraph.setGlobalConfig();
            if (mGraph.isNeedToShowRedText()) {
                mGraph.setTextColor(Color.RED);
            } else {
                mGraph.setTextColor(Color.BLACK);
            }
            // Passing false shows the toggle button and hides the auto-level button, but only in
            // the gain modes.
            if (needToShowToggleBtn) {
                showHideAutoLevelButton(getView(), false);
            }

            // Runs after the call above, so when the screen was reached from the manual pages the
            // toggle stays hidden even in the gain modes.
            if(ActivityManualViewPager.comingFromManual){
                mToggleButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Builds gain bars. If mGlobalConfig is null nothing changes, including mPoints and the button
     * texts.
     */
    private void setUpAsGain(View v) {
        if (mGlobalConfig != null) {
            Log.d("RBM", "Setup AS GAIN !!!");
            mPoints = new ArrayList<Bar>();
            showGlobalGain();
            if (mConfig == BAR_CHART_CONFIG_GAIN_AUTO) {
                mGainBtn.setBackgroundResource(R.drawable.selector_auto_btn);
                v.setBackgroundResource(R.drawable.background_auto);
                mToggleButton.setBackgroundResource(R.drawable.selector_auto_btn);
                mAutoLvlBtn.setBackgroundResource(R.drawable.selector_auto_btn);
                lteButton.setBackgroundResource(R.drawable.selector_auto_btn);
                mGainBtn.setText(mGlobalGain + getString(R.string.short_db));
                mButAntena1.setBackgroundResource(R.drawable.selector_preamp1_auto_btn);
                mButAntena2.setBackgroundResource(R.drawable.selector_preamp2_auto_button);
            } else {
                // Marks the shared configuration as manual whenever the manual gain view is built.
                mGlobalConfig.setType(ExportObject.TYPE_MANUAL);
                v.setBackgroundResource(R.drawable.background_manual);
            }
            // The gain axis spans MIN_GAIN to MAX_GAIN, the same bounds that clamp mGlobalGain in
            // the dialog.
            mGraph.setMinValue(EngelProParams.MIN_GAIN);
            mGraph.setMaxValue(EngelProParams.MAX_GAIN);

            int uhf1ClusterCount = 0;
            // Maps the cluster config state to a cluster-number threshold: 3_3 gives 3, 4_2 gives
            // 4, 6_0 gives 6, and UNKNOWN or any other state gives 0. The gain view passes number
            // >= threshold to ClusterInfo, while the level and info views pass number < threshold.
            switch (mGlobalConfig.getClusterConfigState()) {
                case EngelProParams.CLUSTER_CONFIG_UNKNOWN:
                    uhf1ClusterCount = 0;
                    break;
                case EngelProParams.CLUSTER_CONFIG_3_3:
                    uhf1ClusterCount = 3;
                    break;
                case EngelProParams.CLUSTER_CONFIG_4_2:
                    uhf1ClusterCount = 4;
                    break;
                case EngelProParams.CLUSTER_CONFIG_6_0:
                    uhf1ClusterCount = 6;
                    break;
            }
            autoUHF1 = mGlobalConfig.getAntena1();
            autoUHF2 = mGlobalConfig.getAntena2();
            autoUHF3 = mGlobalConfig.getAntena3();
            // Turns the stored preamp value back into the shown one and prefixes it with "A". A
            // stored 5 shows "A15 dB". A stored value outside 0..20, such as 25, gives -5 and is
            // shown as "A0 dB".
            int value = (20 - autoUHF1 >= 0 && 20 - autoUHF1 <= 20) ? 20 - autoUHF1 : 0;
            mButAntena1.setText(TAG_UHF1_PREAMP + "A" + value + " dB");

            value = (20 - autoUHF2 >= 0 && 20 - autoUHF2 <= 20) ? 20 - autoUHF2 : 0;
            mButAntena2.setText(TAG_UHF2_PREAMP + "A" + value + " dB");


            value = (20 - autoUHF3 >= 0 && 20 - autoUHF3 <= 20) ? 20 - autoUHF3 : 0;
            if(mButAntena3 != null){
                mButAntena3.setText(TAG_UHF3_PREAMP + "A" + value + " dB");
            }

            // pos counts only real clusters. A null cluster adds a placeholder bar without taking
            // a position, so [c1, null, c3] gives c1 position 0 and c3 position 1.
            int pos = 0;

            for (BeanCluster c : mGlobalConfig.getClusterList()) {
                if(c.isNull()){
                    mPoints.add(ClusterInfo.nullBar());
                }else{
                    // Finds the antenna for the cluster's start channel in the channel list of the
                    // current mode, with 1 as the default.
                    int antena = getAntena(c.getStartValue());
                    // The fifth argument to convertClusterToBarChart is false here, while the
                    // level and info-level views pass true.
                    ClusterInfo ci = new ClusterInfo(pos,c.getNumber(),c.getOutput(),c.getGain(),
                            (c.getNumber() >= uhf1ClusterCount),c.getStartValue(),c.getEndValue(),antena);

                    mPoints.add(ClusterInfo.convertClusterToBarChart(ci, mColorUHF1, mColorUHF2,mColorUHF3,false,antena,pos));
                    Log.d("RBM", "ClusterInfo to string =>  " + ci.toString());
                    pos++;
                }
            }
            // Only the gain and level views let the user drag bars; the info view turns this off.
            mGraph.setCanTouch(true);
            // Change button to on or off
            Log.d("RBM","LTE FILTER STATUS => " +AMAplication.lteActive);
            lteButton.setText(AMAplication.lteActive ? getActivity().getString(R.string.txt_lte_filter_on) : getActivity().getString(R.string.txt_lte_filter_off));

        }
    }

    /**
     * Builds level bars from mGlobalConfig. The antenna, LTE and auto-level buttons are hidden,
     * and the toggle offers a switch back to the gain status.
     */
    private void setUpAsLevel(View v) {
        if (mGlobalConfig != null) {
            Log.d("RBM", "Setup AS LEVEL !!!");
            showGlobalGain();
            // The list is replaced after showGlobalGain(). If mGlobalConfig is null the method
            // returns early and the old list is kept.
            mPoints = new ArrayList<Bar>();

            if (mConfig == BAR_CHART_CONFIG_LEVEL_MANUAL) {
                mToggleButton.setBackgroundResource(R.drawable.selector_button_manual);
                v.setBackgroundResource(R.drawable.background_manual);
                mGainBtn.setText(mGlobalGain + getString(R.string.short_db));
            } else {
                v.setBackgroundResource(R.drawable.background_auto);
                // Marks the shared configuration as automatic whenever the automatic level view is
                // built.
                mGlobalConfig.setType(ExportObject.TYPE_AUTO);
            }
            lteButton.setVisibility(View.INVISIBLE);
            mAutoLvlBtn.setVisibility(View.INVISIBLE);
            mButAntena1.setVisibility(View.GONE);
            mButAntena2.setVisibility(View.GONE);
            if(mButAntena3 != null){
                mButAntena3.setVisibility(View.GONE);
            }

            mToggleButton.setText("GAIN STATUS");

            int uhf1ClusterCount = 0;
            // Same threshold mapping as in setUpAsGain(). An unknown state falls through and
            // leaves 0.
            switch (mGlobalConfig.getClusterConfigState()) {
                case EngelProParams.CLUSTER_CONFIG_3_3:
                    uhf1ClusterCount = 3;
                    break;
                case EngelProParams.CLUSTER_CONFIG_4_2:
                    uhf1ClusterCount = 4;
                    break;
                case EngelProParams.CLUSTER_CONFIG_6_0:
                    uhf1ClusterCount = 6;
                    break;
            }

            int pos = 0;
            for (BeanCluster c : mGlobalConfig.getClusterList()) {
                if(c.isNull()){
                    mPoints.add(ClusterInfo.nullBar());
                }else{
                    int antena = getAntena(c.getStartValue());
                    ClusterInfo ci = new ClusterInfo(pos,c.getNumber(),c.getOutput(),c.getGain() ,
                            (c.getNumber() < uhf1ClusterCount),c.getStartValue(),c.getEndValue(),antena);

                    mPoints.add(ClusterInfo.convertClusterToBarChart(ci, mColorUHF1, mColorUHF2,mColorUHF3,true,antena ,pos));
                    pos++;
                }
            }
            mGraph.setCanTouch(true);
            // Level bars use an axis of 90 to 120 instead of the gain range.
            mGraph.setMaxValue(120);
            mGraph.setMinValue(90);
        }
    }

    /**
     * Builds the read-only info view. All config buttons are made non-clickable with transparent
     * backgrounds and white text, the bars are filled in the info palette, and touch is turned
     * off.
     */
    private void setUpAsInfo(View v) {
        v.findViewById(R.id.w_config_lil).setVisibility(View.VISIBLE);
        lteButton.setVisibility(View.VISIBLE);
        v.findViewById(R.id.w_auto_level_btn).setVisibility(View.INVISIBLE);
        v.findViewById(R.id.w_barchart_preamp1_btn).setVisibility(View.VISIBLE);
        v.findViewById(R.id.w_barchart_preamp2_btn).setVisibility(View.VISIBLE);

        mGainBtn.setClickable(false);
        mGainBtn.setBackgroundColor(Color.TRANSPARENT);

        LinearLayout lilVuhfBd = (LinearLayout) v.findViewById(R.id.lil_vuhfbd);
        lilVuhfBd.setVisibility(View.VISIBLE);
        lilVuhfBd.setBackgroundColor(getResources().getColor(R.color.color_blue_dark_barchart));
        Button btnVuhf = (Button) v.findViewById(R.id.btn_vuhf);
        Button btnBD = (Button) v.findViewById(R.id.btn_bd);
        btnVuhf.setTextColor(Color.WHITE);
        btnBD.setTextColor(Color.WHITE);
        btnVuhf.setBackgroundColor(Color.TRANSPARENT);
        btnBD.setBackgroundColor(Color.TRANSPARENT);

        v.findViewById(R.id.w_config_lil).setBackgroundColor(getResources().getColor(R.color.color_blue_dark_barchart));
        v.findViewById(R.id.w_lte_btn).setBackgroundColor(Color.TRANSPARENT);
        v.findViewById(R.id.w_barchart_preamp1_btn).setBackgroundColor(Color.TRANSPARENT);
        v.findViewById(R.id.w_barchart_preamp2_btn).setBackgroundColor(Color.TRANSPARENT);
        v.findViewById(R.id.w_lte_btn).setClickable(false);
        v.findViewById(R.id.w_barchart_preamp1_btn).setClickable(false);
        v.findViewById(R.id.w_barchart_preamp2_btn).setClickable(false);
        mButAntena1.setTextColor(Color.WHITE);
        mButAntena2.setTextColor(Color.WHITE);
        ((Button) v.findViewById(R.id.w_lte_btn)).setTextColor(Color.WHITE);

        // Without level-output reading there is nothing to switch to, so the toggle is removed.
        // Otherwise the host is cast to ActivityMain, so in that case the host must be one.
        if(!AMAplication.readLevelOutput){
            mToggleButton.setVisibility(View.GONE);
        }else{
            // The info view offers "LEVEL OUTPUT" and titles itself as gain, while the info-level
            // view does the reverse.
            if (mConfig == BAR_CHART_CONFIG_INFO) {
                mToggleButton.setText("LEVEL OUTPUT");
                ((ActivityMain) getActivity()).setActionBarTitle(BaseActivity.INFO_GAIN);
            } else {
                mToggleButton.setText("GAIN STATUS");
                ((ActivityMain) getActivity()).setActionBarTitle(BaseActivity.INFO_LEVEL);
            }
        }

        // Change button to on or off
        lteButton.setText(AMAplication.lteActive ? getActivity().getString(R.string.txt_lte_filter_on) : getActivity().getString(R.string.txt_lte_filter_off));
        mPoints = new ArrayList<Bar>();
        mColorUHF1 = getResources().getColor(R.color.color_blue_dark_barchart);
        mColorUHF2 = getResources().getColor(R.color.color_white_soft_barchart);
        mColorUHF3 = getResources().getColor(R.color.color_green_dark_auto_level_tevs_info);
        v.setBackgroundResource(R.drawable.background_info);
        mGraph.setMinValue(EngelProParams.MIN_GAIN);
        mGraph.setMaxValue(EngelProParams.MAX_GAIN);
        // Read again from the arguments on each call and used without a null check, so the
        // "clusters" entry must be present.
        mGlobalConfig = (ExportObject) getArguments().getSerializable("clusters");
        mGainBtn.setText((20 - mGlobalConfig.getGlobalGain()) + getString(R.string.short_db));
        // On AM1000 the V/UHF and BIII gains are shown in their complement form. On AM3100 that
        // row is hidden and the auto-level button becomes a "+Info" button that opens a dialog
        // instead.
        if(AMAplication.deviceType == AMAplication.DeviceType.AM1000){
            btnVuhf.setText(getActivity().getString(R.string.txt_vuhf_btn) + (20 - mGlobalConfig.getVuhf()) + " " + getString(R.string.short_db));
            btnBD.setText(getActivity().getString(R.string.txt_bdiii_btn) + (20 - mGlobalConfig.getBdiii()) + " " + getString(R.string.short_db));
        }else if(AMAplication.deviceType == AMAplication.DeviceType.AM3100){
            lilVuhfBd.setVisibility(View.GONE);
            Button moreInfoBtn = (Button) v.findViewById(R.id.w_auto_level_btn);
            moreInfoBtn.setVisibility(View.VISIBLE);
            moreInfoBtn.setClickable(true);
            moreInfoBtn.setTextColor(Color.BLACK);
            moreInfoBtn.setBackgroundResource(R.drawable.selector_button_manual);
            moreInfoBtn.setText("+Info");
            v.findViewById(R.id.w_barchart_preamp3_btn).setBackgroundColor(Color.TRANSPARENT);
            v.findViewById(R.id.w_barchart_preamp3_btn).setClickable(false);

            btnBD.setVisibility(View.GONE);

            // The dialog reads mGlobalConfig when clicked, so it shows the current values. Tilt is
            // printed with a leading minus and without the 20 - conversion.
            moreInfoBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(getActivity())
                    .setTitle("Status Info")
                    .setMessage("V/UHF:    " + (20 - mGlobalConfig.getVuhf()) + getString(R.string.short_dbunit) +
                            "\nBI/FM:     " + (20 - mGlobalConfig.getBdI()) + getString(R.string.short_dbunit) +
                            "\nBIII/DAB: " + (20-mGlobalConfig.getBdIII3100()) + getString(R.string.short_dbunit) +
                            "\nTilt:          -" + mGlobalConfig.getTilt() + getString(R.string.short_dbunit) +
                            "\nFI Gain:    " + (20-mGlobalConfig.getFIGain()) + getString(R.string.short_dbunit)
                    )
                    .setPositiveButton(getString(R.string.short_ok),new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
                }
            });
        }

        autoUHF1 = mGlobalConfig.getAntena1();
        autoUHF2 = mGlobalConfig.getAntena2();
        autoUHF3 = mGlobalConfig.getAntena3();

        // Unlike the gain view, UHF1 and UHF2 here have no "A" prefix and fall back to 20 when out
        // of range, so a stored 25 shows 20. UHF3 keeps the gain-view format and falls back to 0.
        int value = (20 - autoUHF1 >= 0 && 20 - autoUHF1 <= 20) ? 20 - autoUHF1 : 20;
        mButAntena1.setText(TAG_UHF1_PREAMP + value + " " + getString(R.string.short_db));

        value = (20 - autoUHF2 >= 0 && 20 - autoUHF2 <= 20) ? 20 - autoUHF2 : 20;
        mButAntena2.setText(TAG_UHF2_PREAMP + value + " " + getString(R.string.short_db));

        value = (20 - autoUHF3 >= 0 && 20 - autoUHF3 <= 20) ? 20 - autoUHF3 : 0;
        if(mButAntena3 != null){
            mButAntena3.setText(TAG_UHF3_PREAMP + "A" + value + " dB");
        }

        int uhf1ClusterCount = 0;

        switch (mGlobalConfig.getClusterConfigState()) {
            case EngelProParams.CLUSTER_CONFIG_3_3:
                uhf1ClusterCount = 3;
                break;
            case EngelProParams.CLUSTER_CONFIG_4_2:
                uhf1ClusterCount = 4;
                break;
            case EngelProParams.CLUSTER_CONFIG_6_0:
                uhf1ClusterCount = 6;
                break;
        }

        int pos = 0;
        for (BeanCluster c : mGlobalConfig.getClusterList()) {
            if(c.isNull()){
                mPoints.add(ClusterInfo.nullBar());
            }else{
                int antena = getAntena(c.getStartValue());
                Log.d("RBM","Cluster number => " + c.getNumber());
                ClusterInfo ci = new ClusterInfo(pos,c.getNumber(),c.getOutput(),c.getGain() ,
                        (c.getNumber() < uhf1ClusterCount),c.getStartValue(),c.getEndValue(),antena);
                // Only the info-level mode passes true, matching the level view's bar form.
                if(mConfig == BAR_CHART_CONFIG_INFO_LEVEL){
                    mPoints.add(ClusterInfo.convertClusterToBarChart(ci, mColorUHF1, mColorUHF2,mColorUHF3,true,antena,pos));
                }else {
                    mPoints.add(ClusterInfo.convertClusterToBarChart(ci, mColorUHF1, mColorUHF2, mColorUHF3, false, antena, pos));
                }
                pos++;
            }
        }
        mGraph.setCanTouch(false);

    }

    @Override
    public void onClickBar(int index) {
    }

    /**
     * Hides the previous hand image and overlays a new one on the chosen bar. The zero-based id is
     * turned into a one-based number for the toast and for mSelectedBar.
     */
    @Override
    public void onBarSelected(int id, Rect barBounds, float padding) {
        if (mBarHandImv != null) {
            mBarHandImv.setVisibility(View.GONE);
        }

        id = id + 1;
        Toast.makeText(getActivity(), "Cluster " + id + " " + getActivity().getString(R.string.txt_selected), Toast.LENGTH_SHORT).show();
        mSelectedBar = id;
        mBarHandImv = new ImageView(getActivity());
        // The image is as wide as the bar and 1/2.5 of the graph's height, and sits at the graph's
        // bottom. With a graph 500 px high it is 200 px tall with a top margin of 300. The margins
        // use graph coordinates inside mContainer.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(barBounds.width(), (int) (mGraph.getHeight() / 2.5));
        params.leftMargin = barBounds.left;
        params.topMargin = mGraph.getHeight() - params.height;
        mBarHandImv.setLayoutParams(params);
        mBarHandImv.setImageResource(R.drawable.bar_hand);
        mContainer.addView(mBarHandImv);

    }

    /**
     * Relies on a bar having been selected first, because mBarHandImv is hidden without a null
     * check.
     */
    @Override
    public void onResizeFinished(int id, float value) {
        // The finished value is only shown. The listener gets -1, -1, 2, and the gain itself was
        // already stored by onResizingBar().
        Toast.makeText(getActivity(), getActivity().getString(R.string.txt_new_value) + " " + (int) (value), Toast.LENGTH_SHORT).show();
        if (mCallback != null) {
            mCallback.onResizedBar(-1, -1, 2);
        }

        mBarHandImv.setVisibility(View.GONE);
        // In the gain modes this shows the auto-level button and hides the toggle once a resize
        // has ended.
        showHideAutoLevelButton(getView(), true);
    }

    /**
     * Called while a bar is dragged. It shows the auto-level button in the gain modes, forwards
     * the stored-form gain to the host and writes it into the matching cluster.
     */
    @Override
    public void onResizingBar(int id, float gain, int configType) {
        if (mConfig == BAR_CHART_CONFIG_GAIN_MANUAL || mConfig == BAR_CHART_CONFIG_GAIN_AUTO) {
            showHideAutoLevelButton(getView(), true);
        }
        // When no host listener exists the cluster gain is not written into mGlobalConfig either.
        // The cluster lookup must find a cluster for this id.
        if (mCallback != null) {
            // The listener gets the same inverted value as the stored gain, so both sides agree on
            // 20 - gain.
            mCallback.onResizedBar(id, 20 - (int) (gain), configType);
            Log.d("RBM", "BAR ID => " + id);
            // The bar gain is turned back into a cluster gain with 20 - gain: a bar dragged to
            // 14 stores gain 6. The id is the cluster number.
            mGlobalConfig.getClusterById(id).setGain((int) (20 - gain));

        }

        // Only resizes reported from the level configs post a refresh. Every registered
        // receiver gets it, this fragment included, but refreshGain() only rebuilds in the gain
        // configs.
        if (configType == BAR_CHART_CONFIG_LEVEL_MANUAL || configType == BAR_CHART_CONFIG_LEVEL_AUTO) {
            EventBus.getDefault().post(new RefreshGainBarsEvent());
            Log.d("RBM", "Refreshing GAIN!!!");
        }
    }

    /**
     * Handles the refresh posted after level resizes. Only gain-mode instances rebuild, and
     * setUp(true) also shows the toggle and hides the auto-level button again.
     */
    public void refreshGain() {
        if (mConfig == BAR_CHART_CONFIG_GAIN_MANUAL || mConfig == BAR_CHART_CONFIG_GAIN_AUTO) {
            Log.d("RBM", "refreshGain()");
            setUp(true);
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    /**
     * distanceY is the previous Y minus the current Y, so an upward drag of more than 1 px raises
     * the selected bar and a downward one lowers it. Smaller moves are ignored, and the event is
     * always reported as consumed.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (distanceY > 1f) {
            mGraph.setBar(true, mSelectedBar);
        } else if (distanceY < -1f) {
            mGraph.setBar(false, mSelectedBar);
        }
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * Updates the label of one preamp and stores the new value in ConfigInfo and mGlobalConfig.
     * With autoUHF1 stored as 5, an event value of 15 matches 20 - 5 and is labelled "A15". A
     * value of -1 still writes 20 - (-1) = 21 into mGlobalConfig.
     */
    public void onEvent(ConfigEvent event) {
        showHideAutoLevelButton(getView(), true);
        switch (event.getType()) {
            case UHF1_PREAMP:
                String txt = TAG_UHF1_PREAMP + event.getStringValue();
                // The preamp value is stored as 20 - value. A value of -1 means AUTO and overrides
                // the stored value with -1. It also overrides the "A" label used when the value
                // equals the automatic one (autoUHF1 holds it stored, as 20 - value).
                ConfigInfo.getInstance().setUHF1Preamp(20 - event.getValue());
                if (20 - autoUHF1 == event.getValue()) {
                    txt = TAG_UHF1_PREAMP + "A" + event.getStringValue();
                }
                if (event.getValue() == -1) {
                    txt = TAG_UHF1_PREAMP + "AUTO";
                    ConfigInfo.getInstance().setUHF1Preamp(ConfigInfo.AUTO);
                }
                mButAntena1.setText(txt);
                if (mGlobalConfig != null)
                    mGlobalConfig.setAntena1(20 - event.getValue());
                break;
            case UHF2_PREAMP:
                String txt2 = TAG_UHF2_PREAMP + event.getStringValue();
                ConfigInfo.getInstance().setUHF2Preamp(20 - event.getValue());
                if (20 - autoUHF2 == event.getValue()) {
                    txt2 = TAG_UHF2_PREAMP + "A" + event.getStringValue();
                }
                if (event.getValue() == -1) {
                    txt2 = TAG_UHF2_PREAMP + "AUTO";
                    ConfigInfo.getInstance().setUHF2Preamp(ConfigInfo.AUTO);
                }
                mButAntena2.setText(txt2);
                if (mGlobalConfig != null)
                    mGlobalConfig.setAntena2(20 - event.getValue());
                break;

            // Only the AM3100 layout creates mButAntena3, and this case sets its text without a
            // null check, so UHF3 events rely on that layout.
            case UHF3_PREAMP:

                String txt3 = TAG_UHF3_PREAMP + event.getStringValue();

                ConfigInfo.getInstance().setUHF3Preamp(20 - event.getValue());
                if (20 - autoUHF3 == event.getValue()) {
                    txt3 = TAG_UHF3_PREAMP + "A" + event.getStringValue();
                }
                if (event.getValue() == -1) {
                    txt3 = TAG_UHF3_PREAMP + "AUTO";
                    ConfigInfo.getInstance().setUHF3Preamp(ConfigInfo.AUTO);
                }
                mButAntena3.setText(txt3);
                if (mGlobalConfig != null)
                    mGlobalConfig.setAntena3(20 - event.getValue());
                break;

            default:
                break;
        }
    }

    /**
     * Looks up the LTE button through getView(), so the view must exist. The text follows the
     * global LTE flag.
     */
    public void onEvent(LTEEvent event) {
        ((Button) getView().findViewById(R.id.w_lte_btn)).setText(AMAplication.lteActive ? getActivity().getString(R.string.txt_lte_filter_on) : getActivity().getString(R.string.txt_lte_filter_off));
        showHideAutoLevelButton(getView(), true);
    }

    public void onEvent(GlobalGainChangeEvent event) {
        postWBAChange();
        // The event gain is taken as the shown value, with no 20 - conversion. setUp() runs first
        // with the old mGlobalGain, so the button text is written last to show the new gain.
        mGlobalGain = event.getGain();
        mGainBtn.setText(event.getGain() + getString(R.string.short_db));
    }

    /**
     * Posted by onResizingBar() in the level modes, so a gain view that is also registered
     * rebuilds from the changed cluster gains.
     */
    public void onEvent(RefreshGainBarsEvent event) {
        refreshGain();
    }

    /**
     * Only acts in the gain modes, where the auto-level button and the toggle are kept opposite:
     * true shows auto-level and hides the toggle, false does the reverse.
     */
    private void showHideAutoLevelButton(View v, boolean visible) {
        if (mConfig == BAR_CHART_CONFIG_GAIN_MANUAL || mConfig == BAR_CHART_CONFIG_GAIN_AUTO) {
            v.findViewById(R.id.w_auto_level_btn).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            mToggleButton.setVisibility(!visible ? View.VISIBLE : View.INVISIBLE);

        }

    }

    /**
     * Only the gain button is given this listener, and the info view makes it non-clickable. The
     * click opens a dialog whose OutputLevel control changes mGlobalGain one step at a time.
     */
    @Override
    public void onClick(View view) {

        final Dialog mdialog = new Dialog(getActivity());
        mdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mdialog.setContentView(R.layout.view_gain_level_dialog);
        // The dialog is sized to half the window's width and 70% of its height, and its window
        // background is made transparent.
        ViewGroup.LayoutParams params = mdialog.getWindow().getAttributes();
        Point wSize = WindowsSize.getWindowsSize(getActivity());
        params.width = (int) (wSize.x * 0.5);
        params.height = (int) (wSize.y * 0.7);
        mdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mdialog.show();
        // mTev keeps pointing at this text after the dialog closes, and showGlobalGain() keeps
        // writing to it.
        mTev = (TextView) mdialog.findViewById(R.id.w_gain_level_dialog_tev);
        mTev.setText(mGlobalGain + getString(R.string.short_db));

        OutputLevel mOutputLevel = (OutputLevel) mdialog.findViewById(R.id.w_gain_level_dialog_outputlevel);
        mOutputLevel.setOutputLevelListener(new OutputLevel.InterfaceOutputLevel() {
            @Override
            public void onControlLevelScrolled(int step, int senderId) {
                // A step of +1 is capped at 20. As with the step down, in the level configs the
                // bars are shifted only while mGlobalGain is still <= 20, and the clamp comes
                // after. So a step from 19 to 20 shifts them, a step above 20 changes neither the
                // bars nor mGlobalGain.
                if (step == 1) {
                    mGlobalGain += 1;
                    if ((mConfig == BAR_CHART_CONFIG_LEVEL_AUTO) || (mConfig == BAR_CHART_CONFIG_LEVEL_MANUAL)) {
                        if (mGlobalGain <= EngelProParams.MAX_GAIN) {
                            mGraph.addGainToAllBars(mGlobalGain);
                        }
                    }
                    if (mGlobalGain > EngelProParams.MAX_GAIN)
                        mGlobalGain = EngelProParams.MAX_GAIN;
                    showGlobalGain();
                    // The host gets the stored form, so a shown gain of 15 is reported as 5.
                    if (mCallback != null)
                        mCallback.onGainChange(20 - mGlobalGain);
                    showHideAutoLevelButton(getView(), true);
                } else if (step == -1) {
                    // A step of -1 shifts the bars only while mGlobalGain is still >= 0, and the
                    // clamp to 0 comes after. So a step below 0 changes neither the bars nor
                    // mGlobalGain.
                    mGlobalGain -= 1;
                    if ((mConfig == BAR_CHART_CONFIG_LEVEL_AUTO) || (mConfig == BAR_CHART_CONFIG_LEVEL_MANUAL)) {
                        if (mGlobalGain >= EngelProParams.MIN_GAIN) {
                            mGraph.subGainToAllBars(mGlobalGain);
                        }
                    }
                    if (mGlobalGain < EngelProParams.MIN_GAIN)
                        mGlobalGain = EngelProParams.MIN_GAIN;
                    showGlobalGain();
                    if (mCallback != null)
                        mCallback.onGainChange(20 - mGlobalGain);
                    showHideAutoLevelButton(getView(), true);
                }
            }
        });
        // The control's background follows the automatic or manual look of the mode.
        if (mConfig == BAR_CHART_CONFIG_LEVEL_AUTO || mConfig == BAR_CHART_CONFIG_GAIN_AUTO) {
            mOutputLevel.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_autolevel_level_button));
        } else {
            mOutputLevel.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_manual_level_button));
        }
        Button mBtn = (Button) mdialog.findViewById(R.id.w_gain_level_dialog_btn);
        mBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mdialog.dismiss();
            }
        });
    }

    /**
     * Rebuilds from mGlobalConfig and then forces the graph to redraw.
     */
    public void postWBAChange() {
        setUp(true);
        mGraph.invalidate();
    }

    /**
     * Returns the antenna of the channel whose value equals channelValue, or 1 when no channel
     * matches. The gain and level modes search the channel list of their own mode, and the info
     * modes search the list of the last used mode.
     */
    private int getAntena(int channelValue){
        int antenna = 1;
        if(mConfig == BAR_CHART_CONFIG_GAIN_AUTO || mConfig == BAR_CHART_CONFIG_LEVEL_AUTO){
            // In the automatic and manual modes the list is iterated without a null check, so it
            // must be set before bars are built.
            for(BeanChannel channel : AMAplication.mAutoListChannels){
                if(channelValue == channel.getValue()){
                    antenna = channel.getAntenna();
                    break;
                }
            }
        }else if(mConfig == BAR_CHART_CONFIG_GAIN_MANUAL || mConfig == BAR_CHART_CONFIG_LEVEL_MANUAL){
            for(BeanChannel channel : AMAplication.mManualListChannels){
                if(channelValue == channel.getValue()){
                    antenna = channel.getAntenna();
                    break;
                }
            }
        }else if(mConfig == BAR_CHART_CONFIG_INFO || mConfig == BAR_CHART_CONFIG_INFO_LEVEL){
            // If lastMode is neither AUTO nor MANUAL, or the list is null, no search runs and the
            // antenna stays 1.
            if(AMAplication.lastMode == EngelProParams.AUTO){
                if(AMAplication.mAutoListChannels != null){
                    for(BeanChannel channel : AMAplication.mAutoListChannels){
                        if(channelValue == channel.getValue()){
                            antenna = channel.getAntenna();
                            break;
                        }
                    }
                }
            }else if (AMAplication.lastMode == EngelProParams.MANUAL){
                if(AMAplication.mManualListChannels != null){
                    for(BeanChannel channel : AMAplication.mManualListChannels){
                        if(channelValue == channel.getValue()){
                            antenna = channel.getAntenna();
                            break;
                        }
                    }
                }
            }
        }
        return antenna;
    }

}
