/*
 * Provides one level screen reused for four settings, picked by the type argument. Each
 * OutputLevel step moves mValue within MIN_GAIN..MAX_GAIN and relabels it. It then posts the
 * command for that type with 20 - mValue and stores the same number in the matching globalConfig
 * field. setValue loads a stored value with the inverse mapping. The fragment posts events but
 * never registers to receive any.
 */
package com.lanvatec.am1000.cluster.pager_fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvatec.am1000.AMAplication;
import com.lanvatec.am1000.R;
import com.lanvatec.am1000.autolevel.OutputLevel;
import com.lanvatec.am1000.events.VUHFBDIIIEvent;
import com.lanvatec.am1000.utils.CommandHelper;
import com.lanvatec.am1000.utils.CommandHelper3100;
import com.lanvatec.am1000.utils.EngelProParams;

import de.greenrobot.event.EventBus;

/**
 * Fragment for VUHF / BD III / BD I level adjustments.
 */
public class FragmentVUHFBDIIIIFM extends BaseFragment implements OutputLevel.InterfaceOutputLevel {

    /**
     * Bundle key under which newInstance stores the type and onViewCreated reads it back.
     */
    private static final String TYPE = "type";
    public static final int TYPE_VUHF = 0;
    public static final int TYPE_BDIII = 1;
    public static final int TYPE_BDIII3100 = 2;
    public static final int TYPE_BDI = 3;

    private OutputLevel mLevel;
    private TextView mTev;
    private int mValue;
    private int type;
    /**
     * Create it through this method: onViewCreated reads the type from getArguments, which is null
     * for a fragment built without arguments.
     */
    public static FragmentVUHFBDIIIIFM newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt(TYPE,type);

        FragmentVUHFBDIIIIFM frg = new FragmentVUHFBDIIIIFM();
        frg.setArguments(args);
        return frg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_fragment_vuhf_bdiiii,container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        type = getArguments().getInt(TYPE);

        mLevel = (OutputLevel)view.findViewById(R.id.vuhf_bd_outLevel);
        mLevel.setOutputLevelListener(this);
        mTev = (TextView)view.findViewById(R.id.vuhf_bd_tev);
        // Starts at 10 without sending anything, so the first +1 step sends 20 - 11 = 9.
        mValue = 10;
        mTev.setText(mValue + getString(R.string.short_dbunit));
    }

    /**
     * val is in device terms, so 4 shows 16. The view must already be created because mTev is
     * written here.
     */
    public void setValue(int val) {
        mValue = 20-val;
        mTev.setText(mValue + getString(R.string.short_dbunit));
    }

    /**
     * A step past either bound is undone and returns without relabeling or sending. A type outside
     * the four constants relabels but posts nothing and stores nothing.
     */
    @Override
    public void onControlLevelScrolled(int data,int senderId) {
        switch (data){
            case -1:
                mValue--;
                if (mValue < EngelProParams.MIN_GAIN) {
                    mValue = EngelProParams.MIN_GAIN;
                    return;
                }
                break;
            case 1:
                mValue++;
                if (mValue > EngelProParams.MAX_GAIN) {
                    mValue = EngelProParams.MAX_GAIN;
                    return;
                }
                break;
        }
        mTev.setText(mValue + getString(R.string.short_dbunit));

        if (type == TYPE_VUHF) {
            EventBus.getDefault().post(new VUHFBDIIIEvent(CommandHelper.prepareCommandVUHF(20-mValue)));
            AMAplication.globalConfig.setVuhf(20 - mValue);
        } else if (type == TYPE_BDIII) {
            EventBus.getDefault().post(new VUHFBDIIIEvent(CommandHelper.prepareCommandBDIIIFM(20-mValue)));
            AMAplication.globalConfig.setBdiii(20 - mValue);
        }else if (type == TYPE_BDIII3100) {
            EventBus.getDefault().post(new VUHFBDIIIEvent(CommandHelper3100.prepareCommandBDIII(20-mValue)));
            AMAplication.globalConfig.setBdIII3100(20 - mValue);
        }else if (type == TYPE_BDI) {
            EventBus.getDefault().post(new VUHFBDIIIEvent(CommandHelper3100.prepareCommandBDI(20-mValue)));
            AMAplication.globalConfig.setBdI(20 - mValue);
        }

    }
}
