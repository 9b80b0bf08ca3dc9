package com.lanvatec.am1000.bttask;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.lanvatec.am1000.AMAplication;
import com.lanvatec.am1000.data.BeanCluster;
import com.lanvatec.am1000.data.ExportObject;
import com.lanvatec.am1000.utils.CommandHelper;
import com.lanvatec.am1000.utils.EngelProParams;

import java.util.ArrayList;

/**
 * Reads the device state with a fixed sequence of requests, one at a time. Each reply is decoded
 * in setResult according to the taskType set just before that request was sent.
 */
public class ReadInfoTask extends SuperTask {
    private Context mContext;
    private volatile boolean hasAnswer;
    private ProgressDialog pgr;
    private int numC;
    private ArrayList<BeanCluster> mClusters;
    private String mConfig;

    private boolean readAutoLevel;
    private int taskType;

    private ExportObject globalConfig;

    public ReadInfoTask(Context c) {
        mContext = c;
        globalConfig = new ExportObject();
    }

    public void setConfig(String s) {
        mConfig = s;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // A fresh list per execution, filled by the cluster replies.
        mClusters = new ArrayList<BeanCluster>();
    }

    /**
     * Must be set before execution for the auto level result step to run.
     */
    public void setNeedToReadAutoLevelResult(boolean b) {
        readAutoLevel = b;
    }


    /**
     * Returns false if the message was not sent or the wait was interrupted. Otherwise it blocks,
     * with no timeout, until any reply arrives, even one that cannot be decoded.
     */
    private boolean send(byte[] cmd) {
        hasAnswer = false;
        boolean hasSend = ((AMAplication) mContext.getApplicationContext())
                .sendMessage(cmd);
        if (hasSend) {
            // waiting for response
            while (!hasAnswer) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected Boolean doInBackground(Void... task) {
        hasAnswer = false;
        // read config
        taskType = 104;
        if (!send(CommandHelper.encapsulate(
                CommandHelper.convert("0207"), "0004")))
            return false;

        // read gain
        taskType = 106;
        if (!send(CommandHelper.encapsulate(
                CommandHelper.convert("020212"), "0006")))
            return false;

        // read antenna levels
        taskType = 117;
        if (!send(CommandHelper.encapsulate(
                CommandHelper.convert("020211"), "0006")))
            return false;
        taskType = 118;
        if (!send(CommandHelper.encapsulate(
                CommandHelper.convert("020210"), "0006")))
            return false;
        taskType = 156;
        if (!send(CommandHelper.encapsulate(
                CommandHelper.convert("02020F"), "0006")))
            return false;
        // read VUHF
        taskType = 135;
        if (!send(CommandHelper.encapsulate(
                CommandHelper.convert("02020E"), "0006")))
            return false;

        // read BDIII (AM1000)
        if (AMAplication.deviceType == AMAplication.DeviceType.AM1000) {
            taskType = 136;
            if (!send(CommandHelper.encapsulate(
                    CommandHelper.convert("020215"), "0006")))
                return false;
        }

        // read cluster
        for (numC = 0; numC < EngelProParams.getMaxClusters(); numC++) {
            taskType = 102;
            if (!send(CommandHelper.encapsulate(
                    CommandHelper.convert("02060" + numC),
                    "0006")))
                return false;
        }

        // read auto level result
        if (readAutoLevel) {
            taskType = 125;
            if (!send(CommandHelper.encapsulate(
                    CommandHelper.convert("020D"), "0004")))
                return false;
        }

        // Read attenuations (AM3100)
        if (AMAplication.deviceType == AMAplication.DeviceType.AM3100) {
            taskType = 145;
            if (!send(CommandHelper.encapsulate(
                    CommandHelper.convert("02020D"), "0006")))
                return false;
            taskType = 144;
            if (!send(CommandHelper.encapsulate(
                    CommandHelper.convert("02020C"), "0006")))
                return false;
            taskType = 155;
            if (!send(CommandHelper.encapsulate(
                    CommandHelper.convert("02020A"), "0006")))
                return false;
            taskType = 154;
            if (!send(CommandHelper.encapsulate(
                    CommandHelper.convert("02020B"), "0006")))
                return false;
        }

        //All right;
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        // Any failed step reports code 0 with a message. Success attaches the clusters and reports
        // code 3 with globalConfig.
        if (!result || mClusters == null) {
            ((AMAplication) mContext.getApplicationContext()).setResult(0,
                    result, "Error reading info");
        } else {
            globalConfig.setClusterList(mClusters);
            ((AMAplication) mContext.getApplicationContext()).setResult(3,
                    result, globalConfig);
        }
    }

    @Override
    public void setResult(byte[] result) {
        Log.v("MPB", "result");
        byte[] payload = CommandHelper.desencapsulate(result);

        // An unreadable reply still counts as answered, so the sequence goes on and nothing is
        // stored for that step. The answer is flagged only once the reply is decoded, so the
        // background thread cannot move to the next step (taskType, numC) before that.
        if (payload == null) {
            Log.v("MPB", "Packet not identifyed");
        } else {
            int tmp;
            BeanCluster c;
            switch (taskType) {
                case 104:
                    globalConfig.setClusterConfigState(CommandHelper.getConfigFromPayload(payload));
                    Log.v("MPB",
                            "Configuration: (bytes)" + payload + " (int)"
                                    + globalConfig.getClusterConfigState());
                    break;
                case 135:
                    globalConfig.setVuhf(CommandHelper.getVUHFFromPayload(payload));
                    break;
                case 117:
                    tmp = CommandHelper.getLevelFromPayload(payload);
                    globalConfig.setAntena1(tmp);
                    break;
                case 118:
                    tmp = CommandHelper.getLevelFromPayload(payload);
                    globalConfig.setAntena2(CommandHelper.getLevelFromPayload(payload));
                    break;
                case 156:
                    tmp = CommandHelper.getLevelFromPayload(payload);
                    globalConfig.setAntena3(CommandHelper.getLevelFromPayload(payload));
                    break;
                case 145:
                    globalConfig.setBdIII3100(CommandHelper.getAttenuationFromPayload(payload));
                    break;
                case 136:
                    globalConfig.setBdiii(CommandHelper.getBDIIIFromPayload(payload));
                    break;
                case 144:
                    globalConfig.setBdI(CommandHelper.getAttenuationFromPayload(payload));
                    break;
                case 155:
                    globalConfig.setTilt(CommandHelper.getAttenuationFromPayload(payload));
                    break;
                case 154:
                    globalConfig.setFIGain(CommandHelper.getAttenuationFromPayload(payload));
                    break;
                case 106:
                    tmp = CommandHelper.getLevelFromPayload(payload);
                    globalConfig.setGlobalGain(tmp);
                    Log.v("MPB", "Gain: " + tmp);
                    break;
                case 102:
                    // numC still holds the index whose request produced this reply.
                    c = BeanCluster.fromAMPayload(numC, payload);
                    Log.v("MPB", "Cluster received: " + c.toString());
                    mClusters.add(c);
                    break;
                case 125:
                    // Replaces the list with the returned one. A null result makes onPostExecute
                    // report an error.
                    mClusters = CommandHelper.getGainAndOutputFromPayload(payload, mClusters);
                    break;
            }

        }
        this.hasAnswer = true;
    }

}
