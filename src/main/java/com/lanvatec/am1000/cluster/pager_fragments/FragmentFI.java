/*
 * Runs the IF settings screen: two OutputLevel controls step the IF gain and tilt, and buttons
 * switch the LNB on or off and pick its polarity and band. Each user action updates the local
 * state, redraws the label, and posts a VUHFBDIIIEvent with a command built by CommandHelper3100.
 * Gain and tilt changes are also written to AMAplication.globalConfig. The fragment is registered
 * on EventBus only between onResume and onPause. In that window LnbEvent and FIEvent overwrite the
 * local LNB and gain/tilt values and redraw them without posting any command. Gain is shown as
 * mGainValue but sent and stored as 20 - mGainValue, while tilt is sent as it is and shown with a
 * minus sign.
 */
package com.lanvatec.am1000.cluster.pager_fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvatec.am1000.AMAplication;
import com.lanvatec.am1000.R;
import com.lanvatec.am1000.autolevel.OutputLevel;
import com.lanvatec.am1000.data.LNB;
import com.lanvatec.am1000.events.FIEvent;
import com.lanvatec.am1000.events.LnbEvent;
import com.lanvatec.am1000.events.VUHFBDIIIEvent;
import com.lanvatec.am1000.utils.CommandHelper3100;
import com.lanvatec.am1000.utils.EngelProParams;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class FragmentFI extends BaseFragment implements OutputLevel.InterfaceOutputLevel,View.OnClickListener {


    private TextView gainTev,tiltTev;

    /**
     * activeBtn is the band button to highlight and stays null until a band is chosen or an active
     * LNB is shown.
     */
    private Button switchLnbBtn,vertLowBtn,vertHighBtn,horLowBtn,horHighBtn,activeBtn;
    /**
     * Holds the four band buttons but not switchLnbBtn; setActiveBtn walks this list.
     */
    private ArrayList<Button> btns;

    private LinearLayout lnbConfigBtnsLy;

    /**
     * Both start at 0, inside their 0..20 range. FIEvent overwrites both with device values.
     */
    private int mGainValue,mTiltValue = 0;

    /**
     * Copy of lnb.isActive() taken by the last setLNBStatus call, which setLNBButtonsVisibility
     * reads.
     */
    private boolean lnbActive;

    /**
     * An LNB that is off, vertical and low until the first LnbEvent replaces it with the device's.
     */
    private LNB lnb = new LNB();

    public static FragmentFI newInstance() {

        return new FragmentFI();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_fragment_fi,container, false);
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        switchLnbBtn = (Button) v.findViewById(R.id.lnb_on_off_btn);
        vertLowBtn = (Button) v.findViewById(R.id.vert_low_btn);
        horLowBtn = (Button) v.findViewById(R.id.hor_low_btn);
        vertHighBtn = (Button) v.findViewById(R.id.vert_high_btn);
        horHighBtn = (Button) v.findViewById(R.id.hor_high_btn);

        gainTev = (TextView) v.findViewById(R.id.w_fragment_fi_gain_tev);
        tiltTev = (TextView) v.findViewById(R.id.w_fragment_fi_tilt_tev);

        // Both controls report to this fragment, and onControlLevelScrolled tells them apart by
        // senderId.
        OutputLevel gainOutputLevel = (OutputLevel)v.findViewById(R.id.w_fragment_fi_gain_outputlevel);
        OutputLevel tiltOutputLevel  = (OutputLevel)v.findViewById(R.id.w_fragment_fi_tilt_outputlevel);
        gainOutputLevel.setOutputLevelListener(this);
        tiltOutputLevel.setOutputLevelListener(this);



        // Holds the four band buttons and is shown only while the LNB is on.
        lnbConfigBtnsLy = (LinearLayout) v.findViewById(R.id.w_view_fragment_fi_lnb_config_btns_ly);

        btns = new ArrayList<>();
        btns.add(vertLowBtn);
        btns.add(horLowBtn);
        btns.add(vertHighBtn);
        btns.add(horHighBtn);

        switchLnbBtn.setOnClickListener(this);
        vertLowBtn.setOnClickListener(this);
        horLowBtn.setOnClickListener(this);
        vertHighBtn.setOnClickListener(this);
        horHighBtn.setOnClickListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        // greenrobot EventBus does not deliver non-sticky events to an unregistered subscriber, so
        // LnbEvent or FIEvent posted while paused leave this screen's values unchanged.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onControlLevelScrolled(int data,int senderId) {
        switch(senderId){
            case R.id.w_fragment_fi_gain_outputlevel:
                switch (data){
                    case -1:
                        mGainValue--;
                        if (mGainValue < EngelProParams.MIN_GAIN){
                            mGainValue = EngelProParams.MIN_GAIN;
                            // A step past the limit is undone and returns early, so the label is
                            // not redrawn and nothing is sent at the boundary.
                            return;
                        }
                        break;
                    case 1:
                        mGainValue++;
                        if (mGainValue > EngelProParams.MAX_GAIN){
                            mGainValue = EngelProParams.MAX_GAIN;
                            return;
                        }
                        break;
                }
                gainTev.setText(mGainValue + getString(R.string.short_dbunit));
                // The device and the config get the inverse of the shown gain; setGainAndTilt
                // inverts the same way on input.
                EventBus.getDefault().post(new VUHFBDIIIEvent(CommandHelper3100.prepareCommandFIGainAttenuation(20-mGainValue)));
                    AMAplication.globalConfig.setFIGain(20 - mGainValue);
                    break;
            // The tilt direction is reversed: -1 raises mTiltValue and 1 lowers it, kept within
            // 0..20.
            case R.id.w_fragment_fi_tilt_outputlevel:
                switch (data) {
                    case -1:
                        mTiltValue++;
                        if (mTiltValue > 20) {
                            mTiltValue = 20;
                            return;
                        }
                        break;
                    case 1:
                        mTiltValue--;
                        if (mTiltValue < 0) {
                            mTiltValue = 0;
                            return;
                        }
                        break;
                }
                // Tilt 5 shows as "-5" plus the unit, while 5 itself is sent and stored.
                tiltTev.setText("-"+mTiltValue + getString(R.string.short_dbunit));
                EventBus.getDefault().post(new VUHFBDIIIEvent(CommandHelper3100.prepareCommandTilt(mTiltValue)));
                AMAplication.globalConfig.setTilt(mTiltValue);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.lnb_on_off_btn:
                // The toggle and the reset of the flags to vertical/low run before setLNBStatus,
                // so the label, the config buttons and their highlight reflect the new state. The
                // device gets the switch and the vertical/low band.
                lnb.setActive(!lnb.isActive());
                lnb.setV13_18(false);
                lnb.setKhz22(false);
                setLNBStatus();
                EventBus.getDefault().post(new VUHFBDIIIEvent(CommandHelper3100.prepareCommandToSwitchLNB(lnb.isActive())));
                EventBus.getDefault().post(new VUHFBDIIIEvent(CommandHelper3100.prepareCommandToSwitch13_18(false)));
                EventBus.getDefault().post(new VUHFBDIIIEvent(CommandHelper3100.prepareCommandToSwitchLNB22Khz(false)));


                break;

            // Each band button sets two flags and posts two commands: 13_18 true means horizontal
            // and 22kHz true means high. This is the same mapping setLNBButtonsVisibility reads
            // back.
            case R.id.vert_low_btn:
                lnb.setV13_18(false);
                lnb.setKhz22(false);
                activeBtn = vertLowBtn;
                EventBus.getDefault().post(new VUHFBDIIIEvent(CommandHelper3100.prepareCommandToSwitch13_18(false)));
                EventBus.getDefault().post(new VUHFBDIIIEvent(CommandHelper3100.prepareCommandToSwitchLNB22Khz(false)));
                break;

            case R.id.hor_low_btn:
                lnb.setV13_18(true);
                lnb.setKhz22(false);
                activeBtn = horLowBtn;
                EventBus.getDefault().post(new VUHFBDIIIEvent(CommandHelper3100.prepareCommandToSwitch13_18(true)));
                EventBus.getDefault().post(new VUHFBDIIIEvent(CommandHelper3100.prepareCommandToSwitchLNB22Khz(false)));
                break;

            case R.id.vert_high_btn:
                lnb.setV13_18(false);
                lnb.setKhz22(true);
                activeBtn = vertHighBtn;
                EventBus.getDefault().post(new VUHFBDIIIEvent(CommandHelper3100.prepareCommandToSwitch13_18(false)));
                EventBus.getDefault().post(new VUHFBDIIIEvent(CommandHelper3100.prepareCommandToSwitchLNB22Khz(true)));
                break;

            case R.id.hor_high_btn:
                lnb.setV13_18(true);
                lnb.setKhz22(true);
                activeBtn = horHighBtn;
                EventBus.getDefault().post(new VUHFBDIIIEvent(CommandHelper3100.prepareCommandToSwitch13_18(true)));
                EventBus.getDefault().post(new VUHFBDIIIEvent(CommandHelper3100.prepareCommandToSwitchLNB22Khz(true)));
                break;
        }
        // Runs after every click. After the on/off toggle it repeats the highlight setLNBStatus
        // already made; after switching off it marks the old band inside the hidden layout.
        setActiveBtn();
    }

    /**
     * Activates the button that is activeBtn and deactivates the others; while activeBtn is null,
     * none of them is lit.
     */
    private void setActiveBtn() {
        for (Button btn : btns) {
            if(btn == activeBtn)
                btn.setActivated(true);
            else
                btn.setActivated(false);
        }
    }

    /**
     * Called after a click on the on/off button and on each LnbEvent; it only redraws and posts
     * nothing.
     */
    public void setLNBStatus() {
        lnbActive = lnb.isActive();
        if (lnbActive)
            switchLnbBtn.setText("LNB ON");
        else
            switchLnbBtn.setText("LNB OFF");
        setLNBButtonsVisibility();
    }

    /**
     * INVISIBLE keeps the layout's space while hiding it. The four flag branches cover every
     * combination, so an active LNB always gets one highlighted button.
     */
    private void setLNBButtonsVisibility() {
        if (lnbActive){
            lnbConfigBtnsLy.setVisibility(View.VISIBLE);
            boolean v13_18  = lnb.isV13_18();
            boolean khz22 = lnb.isKhz22();
            if (!v13_18 && !khz22)
                activeBtn = vertLowBtn;
            else if (v13_18 && !khz22)
                activeBtn = horLowBtn;
            else if (!v13_18 && khz22)
                activeBtn = vertHighBtn;
            else if (v13_18 && khz22)
                activeBtn = horHighBtn;
            setActiveBtn();
        }else {
            lnbConfigBtnsLy.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * gain arrives as attenuation. Example: gain 7 shows 13 and sets mGainValue to 13, so the next
     * +1 step sends 20 - 14 = 6. Nothing is posted or stored here.
     */
    private void setGainAndTilt(int gain,int tilt) {
        gainTev.setText((20-gain) + getString(R.string.short_dbunit));
        mGainValue = 20-gain;

        tiltTev.setText("-"+tilt + getString(R.string.short_dbunit));
        mTiltValue= tilt;
    }

    /**
     * The LNB returned by the event becomes the object that later clicks change through its
     * setters.
     */
    public void onEvent(LnbEvent event){
        lnb = event.getLnb();
        setLNBStatus();
    }

    public void onEvent(FIEvent event){
        setGainAndTilt(event.getGain(), event.getTilt());
    }


}
