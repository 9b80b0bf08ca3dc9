/*
 * Lets the user choose how UHF channel clusters are split across antenna inputs and shows the
 * preamp levels. On AM1000 three split buttons (3_3, 4_2, 6_0) pick the split. On AM3100 those
 * buttons are hidden, and a ConfigurationEvent selects one of six configurations. Either path
 * writes the choice to the shared AMAplication.mConfigState and changes the cluster image.
 * updateAntennas then reassigns the antenna of every channel in AMAplication.mManualListChannels.
 * ConfigEvent only relabels the preamp buttons, and events arrive only between onResume and
 * onPause.
 */
package com.lanvatec.am1000.cluster.pager_fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanvatec.am1000.AMAplication;
import com.lanvatec.am1000.R;
import com.lanvatec.am1000.data.BeanChannel;
import com.lanvatec.am1000.events.ConfigEvent;
import com.lanvatec.am1000.events.ConfigurationEvent;
import com.lanvatec.am1000.events.ImportEvent;
import com.lanvatec.am1000.utils.EngelProParams;
import com.lanvatec.am1000.utils.Utils;

import de.greenrobot.event.EventBus;

public class FragmentUHF extends BaseFragment implements View.OnClickListener {

    public Button mBut33, mBut42, mBut60;
    private ImageView mImvCluster;

    private LinearLayout mConfigLlyBtns;
    private Button mConfigBtn;
    private Button preamp1,preamp2,preamp3;
    /**
     * Each tag ends in a newline, so the level is shown on a second line of the button.
     */
    private final String TAG_UHF1_PREAMP = "UHF1-Preamp\n", TAG_UHF2_PREAMP = "UHF2-Preamp\n", TAG_UHF3_PREAMP = "UHF3-Preamp\n";

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_fragment_uhf, container, false);
    }

    /**
     * The config button always gets a listener, but setButtons runs only for AM1000, so on AM3100
     * the split buttons have no listeners.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mBut33 = (Button) view.findViewById(R.id.w_view_fragment_uhfsplit_but_3_3);
        mBut42 = (Button) view.findViewById(R.id.w_view_fragment_uhfsplit_but_4_2);
        mBut60 = (Button) view.findViewById(R.id.w_view_fragment_uhfsplit_but_6_0);
        preamp1 = (Button)view.findViewById(R.id.w_barchart_preamp1_btn);
        preamp2 = (Button)view.findViewById(R.id.w_barchart_preamp2_btn);
        preamp3 = (Button)view.findViewById(R.id.w_barchart_preamp3_btn);

        mConfigLlyBtns = (LinearLayout) view.findViewById(R.id.w_view_fragment_uhf_config_btns);
        mConfigBtn = (Button) view.findViewById(R.id.w_view_fragment_uhfsplit_btn_config);
        mConfigBtn.setOnClickListener(this);
        mImvCluster = (ImageView) view.findViewById(R.id.w_view_fragment_uhfsplit_imv_cluster);

        // AM3100 starts in state 10_0_0 and AM1000 in state 3_3. Any other device type leaves
        // mConfigState unchanged.
        if (AMAplication.deviceType == AMAplication.DeviceType.AM3100) {
            mConfigLlyBtns.setVisibility(View.GONE);
            view.findViewById(R.id.lay_btn_config).setVisibility(View.VISIBLE);
            AMAplication.mConfigState = EngelProParams.CLUSTER_CONFIG_10_0_0;
            mImvCluster.setImageResource(R.drawable.am3100_10_0_0_clusters);

        } else if (AMAplication.deviceType == AMAplication.DeviceType.AM1000){
            preamp3.setVisibility(View.GONE);
            AMAplication.mConfigState = EngelProParams.CLUSTER_CONFIG_3_3;
            setButtons();
            activateButton(mBut33.getId());


        }

        setTitle(getResources().getString(R.string.txt_uhf));

        // After an import, the stored configuration 3_3, 4_2 or 6_0 is replayed as a click. That
        // click sets the image, the state and the channel antennas.
        if (AMAplication.importedStatus) {
            if (AMAplication.globalConfig.getConfiguration() == EngelProParams.CLUSTER_CONFIG_3_3)
                onClick(mBut33);
            else if (AMAplication.globalConfig.getConfiguration() == EngelProParams.CLUSTER_CONFIG_4_2)
                onClick(mBut42);
            else if (AMAplication.globalConfig.getConfiguration() == EngelProParams.CLUSTER_CONFIG_6_0)
                onClick(mBut60);

            EventBus.getDefault().post(new ImportEvent(null));

            // A stored antenna value in 0..20 is shown as 20 minus it, so 5 shows "15". Values
            // such as 25 or -1 show AUTO instead. Without an import the labels keep their layout
            // text until a ConfigEvent arrives.
            String txt = TAG_UHF1_PREAMP + (20 - AMAplication.globalConfig.getAntena1());
            if (AMAplication.globalConfig.getAntena1() > 20 || AMAplication.globalConfig.getAntena1() < 0)
                txt = TAG_UHF1_PREAMP + "AUTO";
            preamp1.setText(txt);

            String txt2 = TAG_UHF2_PREAMP + (20 - AMAplication.globalConfig.getAntena2());
            if (AMAplication.globalConfig.getAntena2() > 20 || AMAplication.globalConfig.getAntena2() < 0)
                txt2 = TAG_UHF2_PREAMP + "AUTO";
            preamp2.setText(txt2);

            String txt3 = TAG_UHF3_PREAMP + (20 - AMAplication.globalConfig.getAntena3());
            if (AMAplication.globalConfig.getAntena3() > 20 || AMAplication.globalConfig.getAntena3() < 0)
                txt3 = TAG_UHF3_PREAMP + "AUTO";
            preamp3.setText(txt3);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Labels come from indexes 0, 1 and 2 of uhfsplit_buttons, in the order 3_3, 4_2, 6_0, so that
     * array needs at least three entries.
     */
    private void setButtons() {
        mBut33.setOnClickListener(this);
        mBut42.setOnClickListener(this);
        mBut60.setOnClickListener(this);

        String[] mTextButtons = getResources().getStringArray(R.array.uhfsplit_buttons);
        mBut33.setText(mTextButtons[0]);
        mBut42.setText(mTextButtons[1]);
        mBut60.setText(mTextButtons[2]);
    }

    /**
     * The import replay calls this method directly, whatever listeners are set.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == mBut33.getId()) {
            mImvCluster.setImageResource(R.drawable.img_3_3_clusters_uhfsplit);
        } else if (id == mBut42.getId()) {
            mImvCluster.setImageResource(R.drawable.img_4_2_clusters_uhfsplit);
        } else if (id == mBut60.getId()) {
            mImvCluster.setImageResource(R.drawable.img_6_0_clusters_uhfsplit);
        } else if (id == mConfigBtn.getId()) {
            // The config button's id matches none of the split buttons, so activateButton leaves
            // the state alone and updateAntennas reruns with the current state.
            Utils.showConfigurationDialog(getActivity());
        }

        // activateButton must set mConfigState before updateAntennas reads it.
        activateButton(id);
        updateAntennas();

    }

    /**
     * Sets mConfigState to CLUSTER_CONFIG_3_3, 4_2 or 6_0 and activates exactly one of the three
     * buttons. Any other id changes nothing.
     */
    public void activateButton(int id) {
        if (id == mBut33.getId()) {
            Log.v("RBM", "Button 3_3");
            AMAplication.mConfigState = EngelProParams.CLUSTER_CONFIG_3_3;
            mBut33.setActivated(true);
            mBut42.setActivated(false);
            mBut60.setActivated(false);
        } else if (id == mBut42.getId()) {
            Log.v("RBM", "Button 4_2");
            AMAplication.mConfigState = EngelProParams.CLUSTER_CONFIG_4_2;
            mBut33.setActivated(false);
            mBut42.setActivated(true);
            mBut60.setActivated(false);
        } else if (id == mBut60.getId()) {
            Log.v("RBM", "Button 6_0");
            AMAplication.mConfigState = EngelProParams.CLUSTER_CONFIG_6_0;
            mBut33.setActivated(false);
            mBut42.setActivated(false);
            mBut60.setActivated(true);
        }
    }

    /**
     * Appends the event's string value as it is. Other event types are ignored, and preamp3 is
     * updated even when hidden on AM1000.
     */
    public void onEvent(ConfigEvent event){

        switch (event.getType()){
            case UHF1_PREAMP:
                preamp1.setText(TAG_UHF1_PREAMP + event.getStringValue());
            break;
            case UHF2_PREAMP:
                preamp2.setText(TAG_UHF2_PREAMP + event.getStringValue());
                break;
            case UHF3_PREAMP:
                preamp3.setText(TAG_UHF3_PREAMP + event.getStringValue());
                break;
        }
    }

    /**
     * Maps each AM3100 configuration to an index of config3100array in reverse order: 10_0_0 gives
     * 0, 9_0_1 gives 1, 7_0_3 gives 2, 2_8_0 gives 3, 2_7_1 gives 4 and 2_5_3 gives 5, so the
     * array needs six entries. An unmatched type leaves the button text empty, keeps the state,
     * and still reruns updateAntennas.
     */
    public void onEvent(ConfigurationEvent event) {
        String[] configurations = getResources().getStringArray(R.array.config3100array);

        String text = "";
        switch (event.getType()) {
            case EngelProParams.CLUSTER_CONFIG_2_5_3:
                text = configurations[5];
                mImvCluster.setImageResource(R.drawable.img_3_3_clusters_uhfsplit);
                AMAplication.mConfigState = EngelProParams.CLUSTER_CONFIG_2_5_3;
                mImvCluster.setImageResource(R.drawable.am3100_2_5_3_clusters);
                break;
            case EngelProParams.CLUSTER_CONFIG_2_7_1:
                text = configurations[4];
                mImvCluster.setImageResource(R.drawable.img_3_3_clusters_uhfsplit);
                AMAplication.mConfigState = EngelProParams.CLUSTER_CONFIG_2_7_1;
                mImvCluster.setImageResource(R.drawable.am3100_2_7_1_clusters);
                break;
            case EngelProParams.CLUSTER_CONFIG_2_8_0:
                text = configurations[3];
                mImvCluster.setImageResource(R.drawable.img_3_3_clusters_uhfsplit);
                AMAplication.mConfigState = EngelProParams.CLUSTER_CONFIG_2_8_0;
                mImvCluster.setImageResource(R.drawable.am3100_2_8_0_clusters);
                break;
            case EngelProParams.CLUSTER_CONFIG_7_0_3:
                text = configurations[2];
                mImvCluster.setImageResource(R.drawable.img_3_3_clusters_uhfsplit);
                AMAplication.mConfigState = EngelProParams.CLUSTER_CONFIG_7_0_3;
                mImvCluster.setImageResource(R.drawable.am3100_7_0_3_clusters);
                break;
            case EngelProParams.CLUSTER_CONFIG_9_0_1:
                text = configurations[1];
                mImvCluster.setImageResource(R.drawable.img_3_3_clusters_uhfsplit);
                AMAplication.mConfigState = EngelProParams.CLUSTER_CONFIG_9_0_1;
                mImvCluster.setImageResource(R.drawable.am3100_9_0_1_clusters);
                break;
            case EngelProParams.CLUSTER_CONFIG_10_0_0:
                text = configurations[0];
                mImvCluster.setImageResource(R.drawable.img_3_3_clusters_uhfsplit);
                AMAplication.mConfigState = EngelProParams.CLUSTER_CONFIG_10_0_0;
                mImvCluster.setImageResource(R.drawable.am3100_10_0_0_clusters);
                break;
        }
        mConfigBtn.setText(text);
        updateAntennas();
    }

    /**
     * Rewrites the antenna of each shared channel in place and posts nothing. For clusters 1 to
     * 10, the digits of each configuration count the clusters given to antennas 1, 2 and 3. For
     * example, 2_5_3 sends clusters 1-2 to ANTENA_1, 3-7 to ANTENA_2 and 8-10 to ANTENA_3. An
     * unknown state leaves every channel's antenna unchanged.
     */
    private void updateAntennas() {
        for (BeanChannel channel : AMAplication.mManualListChannels) {

            int chCluster = channel.getCluster();
            switch (AMAplication.mConfigState) {
                case EngelProParams.CLUSTER_CONFIG_2_5_3:
                    if (chCluster == 1 || chCluster == 2)
                        channel.setAntenna(EngelProParams.ANTENA_1);
                    else if (chCluster == 8 || chCluster == 9 || chCluster == 10)
                        channel.setAntenna(EngelProParams.ANTENA_3);
                    else
                        channel.setAntenna(EngelProParams.ANTENA_2);
                    break;
                case EngelProParams.CLUSTER_CONFIG_2_7_1:
                    if (chCluster == 1 || chCluster == 2)
                        channel.setAntenna(EngelProParams.ANTENA_1);
                    else if (chCluster == 10)
                        channel.setAntenna(EngelProParams.ANTENA_3);
                    else
                        channel.setAntenna(EngelProParams.ANTENA_2);
                    break;
                case EngelProParams.CLUSTER_CONFIG_2_8_0:
                    if (chCluster == 1 || chCluster == 2)
                        channel.setAntenna(EngelProParams.ANTENA_1);
                    else
                        channel.setAntenna(EngelProParams.ANTENA_2);
                    break;
                case EngelProParams.CLUSTER_CONFIG_7_0_3:
                    if (chCluster == 8 || chCluster == 9 || chCluster == 10)
                        channel.setAntenna(EngelProParams.ANTENA_3);
                    else
                        channel.setAntenna(EngelProParams.ANTENA_1);
                    break;
                case EngelProParams.CLUSTER_CONFIG_9_0_1:
                    if (chCluster == 10)
                        channel.setAntenna(EngelProParams.ANTENA_3);
                    else
                        channel.setAntenna(EngelProParams.ANTENA_1);
                    break;
                case EngelProParams.CLUSTER_CONFIG_10_0_0:
                    channel.setAntenna(EngelProParams.ANTENA_1);
                    break;
                // In the AM1000 splits every cluster not listed goes to ANTENA_1. With 3_3,
                // cluster 2 gets ANTENA_1 and cluster 5 gets ANTENA_2.
                case EngelProParams.CLUSTER_CONFIG_3_3:
                    if (chCluster == 4 || chCluster == 5 || chCluster == 6)
                        channel.setAntenna(EngelProParams.ANTENA_2);
                    else
                        channel.setAntenna(EngelProParams.ANTENA_1);
                    break;
                case EngelProParams.CLUSTER_CONFIG_4_2:
                    if (chCluster == 5 || chCluster == 6)
                        channel.setAntenna(EngelProParams.ANTENA_2);
                    else
                        channel.setAntenna(EngelProParams.ANTENA_1);
                    break;
                case EngelProParams.CLUSTER_CONFIG_6_0:
                    channel.setAntenna(EngelProParams.ANTENA_1);
                    break;
                default:
                    break;
            }
        }

    }
}
