/*
 * Shows and adjusts an output level and, on AM3100 devices, labels three UHF preamp buttons. The
 * OutputLevel view calls back through onControlLevelScrolled, and setLevel moves mLevel one step
 * within EngelProParams.MIN_OUTPUT and MAX_OUTPUT and writes it, with the dB unit, into the text
 * view. While resumed, the fragment is registered on the default EventBus. onEvent stores each
 * preamp value in ConfigInfo.getInstance() and relabels the matching button. The TYPE argument
 * picks the auto or manual drawables, and newInstance sets TYPE_AUTO. onViewCreated must run
 * before setLevel, onEvent or setVisibleLoadingLayout, because they use the views it looks up.
 */
package com.lanvatec.am1000.autolevel;

import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvatec.am1000.AMAplication;
import com.lanvatec.am1000.R;
import com.lanvatec.am1000.data.ConfigInfo;
import com.lanvatec.am1000.events.ConfigEvent;
import com.lanvatec.am1000.utils.EngelProParams;
import com.lanvatec.am1000.utils.WindowsSize;

import de.greenrobot.event.EventBus;

public class FragmentAutoLevel extends Fragment implements OutputLevel.InterfaceOutputLevel {


    /**
     * Each tag ends in a newline, so the value after it sits on a second line of the button.
     */
    private static final String TAG_UHF1_PREAMP = "UHF1-Preamp\n";
    private static final String TAG_UHF2_PREAMP = "UHF2-Preamp\n";
    private static final String TAG_UHF3_PREAMP = "UHF3-Preamp\n";

    public static final String TYPE = "type";
    public static final int TYPE_MANUAL = 0;
    public static final int TYPE_AUTO = 1;

    /**
     * Step codes for setLevel: ADD_LEVEL raises the level by one and SUB_LEVEL lowers it by one.
     * Any other value leaves it as it is and only refreshes the text.
     */
    public static int ADD_LEVEL = 1;
    public static int SUB_LEVEL = -1;

    /**
     * Level shown before any step is taken; setLevel only moves it by one per call.
     */
    public static int DEFAULT_LEVEL = 100;
    private int mLevel = DEFAULT_LEVEL;

    private OutputLevel mLevelControl;
    private Button mButStart;
    private Button mAttenuator1Btn;
    private Button mAttenuator2Btn;
    private Button mAttenuator3Btn;
    private TextView mTevLevel;

    private RelativeLayout mLilLoading;

    /**
     * Mirrors whether mLilLoading is shown; only setVisibleLoadingLayout changes it.
     */
    private boolean isLoading = false;


    public static FragmentAutoLevel newInstance() {
        Bundle args = new Bundle();
        FragmentAutoLevel mAutoLvl = new FragmentAutoLevel();
        args.putInt(FragmentAutoLevel.TYPE, TYPE_AUTO);
        mAutoLvl.setArguments(args);
        return mAutoLvl;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only between onResume and onPause, so preamp events posted while the fragment
        // is paused are neither shown nor stored here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = null;
        if (AMAplication.deviceType == AMAplication.DeviceType.AM1000) {
            v = inflater.inflate(R.layout.view_fragment_level_output, container, false);
        }else if(AMAplication.deviceType == AMAplication.DeviceType.AM3100){
            v = inflater.inflate(R.layout.view_fragment_level_output3100, container, false);
        }

        return v;

    }


    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        mLevelControl = (OutputLevel) v.findViewById(R.id.w_view_fragment_autolevel_imv_level);
        mButStart = (Button) v.findViewById(R.id.w_view_fragment_autolevel_but_start);
        mTevLevel = (TextView) v.findViewById(R.id.w_view_fragment_autolevel_tev_data);
        mLilLoading = (RelativeLayout) v.findViewById(R.id.w_view_fragment_autolevel_lil_loading);
        // A step of 2 matches neither ADD_LEVEL nor SUB_LEVEL, so this call only writes the
        // starting level into mTevLevel, which must already be found.
        setLevel(2);

        mAttenuator1Btn = (Button) v.findViewById(R.id.w_level_preamp1_btn);
        mAttenuator2Btn = (Button) v.findViewById(R.id.w_level_preamp2_btn);
        mAttenuator3Btn = (Button) v.findViewById(R.id.w_level_preamp3_btn);

        // The attenuator buttons are labelled only on AM3100, from the values already held in
        // ConfigInfo; onEvent updates them later.
        if (AMAplication.deviceType == AMAplication.DeviceType.AM3100) {
            setAttenuatorBtnsText();
        }

        // The arguments must be set here. newInstance stores TYPE_AUTO, so manual mode needs
        // TYPE_MANUAL put in the arguments by the caller.
        int mType = getArguments().getInt(TYPE);
        if (mType == TYPE_AUTO) {

            mLevelControl.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_autolevel_level_button));
            mButStart.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_autolevel_start_button));
        } else if (mType == TYPE_MANUAL) {
            v.findViewById(R.id.w_activity_auto_viewpager_imv_arrow_left)
                    .setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_back_manual_button));
            mLevelControl.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_manual_level_button));
            mButStart.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_manual_start_button));
            // In manual mode on AM3100 the attenuator block is hidden, but its buttons still exist
            // and onEvent still relabels them.
            if (AMAplication.deviceType == AMAplication.DeviceType.AM3100) {
                v.findViewById(R.id.w_view_fragment_autolevel_atenuators_lay).setVisibility(View.GONE);
            }
        }


        mLevelControl.setOutputLevelListener(this);

        Point wSize = WindowsSize.getWindowsSize(getActivity());

        ViewGroup.LayoutParams params = mLevelControl.getLayoutParams();
        // The level control takes 80% of the window width; for example, a 1080 px window gives
        // 864.
        params.width = (int) (wSize.x * 0.8);
        mLevelControl.setLayoutParams(params);


    }

    public int getLevel() {
        return mLevel;
    }

    /**
     * Clamps at the bounds, so at MAX_OUTPUT an ADD_LEVEL step leaves mLevel unchanged. The text
     * is rewritten in every case, for example 100 followed by the short dB unit string.
     */
    public void setLevel(int step) {
        if (step == ADD_LEVEL) {
            if (mLevel < EngelProParams.MAX_OUTPUT) mLevel++;
        } else if (step == SUB_LEVEL) {
            if (mLevel > EngelProParams.MIN_OUTPUT) mLevel--;
        }
        mTevLevel.setText(mLevel + getString(R.string.short_dbunit));
    }

    /**
     * Called by mLevelControl for each scroll step; senderId is not used.
     */
    @Override
    public void onControlLevelScrolled(int step, int senderId) {
        setLevel(step);
    }

    public void setVisibleLoadingLayout(boolean visible) {
        if (visible) {
            mLilLoading.setVisibility(View.VISIBLE);
            isLoading = true;
        } else {
            mLilLoading.setVisibility(View.GONE);
            isLoading = false;
        }
    }

    public boolean isLoading() {
        return isLoading;
    }

    /**
     * greenrobot EventBus delivers ConfigEvent posts to this method by its name while the fragment
     * is registered. Each case maps an event value v to a stored preamp of 20 - v; for example, v
     * = 5 stores 15, which setAttenuatorBtnsText turns back into 5. Other event types change
     * nothing.
     */
    public void onEvent(ConfigEvent event) {
        String txt = "";
        switch (event.getType()) {

            case UHF1_PREAMP_NO_SEND_COMMAND:
                txt = FragmentAutoLevel.TAG_UHF1_PREAMP + event.getStringValue();
                // For v = -1 this first stores 21, and the branch below overwrites that with
                // ConfigInfo.AUTO and an AUTO label.
                ConfigInfo.getInstance().setUHF1Preamp(20 - event.getValue());
                if (event.getValue() == -1) {
                    txt = FragmentAutoLevel.TAG_UHF1_PREAMP + "AUTO";
                    ConfigInfo.getInstance().setUHF1Preamp(ConfigInfo.AUTO);
                }
                mAttenuator1Btn.setText(txt);

                break;
            case UHF2_PREAMP_NO_SEND_COMMAND:
                txt = FragmentAutoLevel.TAG_UHF2_PREAMP + event.getStringValue();
                ConfigInfo.getInstance().setUHF2Preamp(20 - event.getValue());
                if (event.getValue() == -1) {
                    txt = FragmentAutoLevel.TAG_UHF2_PREAMP + "AUTO";
                    ConfigInfo.getInstance().setUHF2Preamp(ConfigInfo.AUTO);
                }
                mAttenuator2Btn.setText(txt);

                break;
            case UHF3_PREAMP_NO_SEND_COMMAND:
                txt = FragmentAutoLevel.TAG_UHF3_PREAMP + event.getStringValue();
                ConfigInfo.getInstance().setUHF3Preamp(20 - event.getValue());
                if (event.getValue() == -1) {
                    txt = FragmentAutoLevel.TAG_UHF3_PREAMP + "AUTO";
                    ConfigInfo.getInstance().setUHF3Preamp(ConfigInfo.AUTO);
                }
                mAttenuator3Btn.setText(txt);

                break;
        }


    }

    /**
     * Shows 20 minus the stored preamp value plus the dB unit. For example, a stored 15 shows
     * "UHF1-Preamp" and 5 on the next line. A stored -1 shows "AUTO", as onEvent does.
     */
    private void setAttenuatorBtnsText() {
        ConfigInfo cInfo = ConfigInfo.getInstance();
        // Reads the values currently held in ConfigInfo, so the labels match the last preamp
        // values stored there.
        mAttenuator1Btn.setText(TAG_UHF1_PREAMP + preampText(cInfo.getUHF1Preamp()));
        mAttenuator2Btn.setText(TAG_UHF2_PREAMP + preampText(cInfo.getUHF2Preamp()));
        mAttenuator3Btn.setText(TAG_UHF3_PREAMP + preampText(cInfo.getUHF3Preamp()));
    }

    /** 20 minus the stored preamp value with the dB unit, or "AUTO" for a stored -1. */
    private String preampText(int stored) {
        return stored == ConfigInfo.AUTO ? "AUTO" : (20 - stored) + getActivity().getString(R.string.short_db);
    }
}
