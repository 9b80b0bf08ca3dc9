/*
 * Reads the device's settings in one fixed sequence of requests and gathers them into an
 * ExportObject. Before each request doInBackground sets taskType, and send blocks, polling every
 * 100 ms, until setResult flags the reply. setResult decodes the payload according to taskType
 * into globalConfig or mClusters. The sequence is config, gain, antennas 1 to 3, VUHF, BDIII on
 * AM1000, every cluster, the auto level result if requested, and four attenuation reads on AM3100.
 * The first failed send stops the sequence, and onPostExecute reports either CMD_ERROR or
 * READ_CONFIG with globalConfig.
 */
package com.lanvatec.am1000.bttask;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.lanvatec.am1000.AMAplication;
import com.lanvatec.am1000.data.BeanCluster;
import com.lanvatec.am1000.data.ExportObject;
import com.lanvatec.am1000.utils.CommandHelper;
import com.lanvatec.am1000.utils.CommandHelper3100;
import com.lanvatec.am1000.utils.EngelProParams;

import java.util.ArrayList;

public class ReadInfoTask extends SuperTask {
    private Context mContext;
    private volatile boolean hasAnswer;
    private ProgressDialog pgr;
    /**
     * Shared with setResult: the loop index of the cluster being read, used to number the decoded
     * cluster.
     */
    private int clusterIndex;
    private ArrayList<BeanCluster> mClusters;
    private String mConfig;

    private boolean readAutoLevel;
    /**
     * Selects how setResult decodes the next reply, so it must be set before each send.
     */
    private int taskType;

    /**
     * Created once per task object and filled field by field as replies arrive.
     */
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
        // A new, empty list for each run; cluster replies append to it in index order.
        mClusters = new ArrayList<BeanCluster>();
    }

    /**
     * Must be called before execute to add the auto level result read after the clusters.
     */
    public void setNeedToReadAutoLevelResult(boolean b) {
        readAutoLevel = b;
    }


    /**
     * Returns false if sendMessage fails or the thread is interrupted, and true once any reply
     * arrives. The reply content is not checked here; setResult stores what it can decode. The
     * wait has no upper bound.
     */
    private boolean send(byte[] cmd) {
        // Cleared before sending, so an earlier reply cannot end this wait.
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
    protected Boolean doInBackground(Void... params) {
        hasAnswer = false;
        // read config
        taskType = CommandHelper.CMD_READ_CONFIG;
        // Each read follows the same pattern: set taskType, send, and return false at once if send
        // fails, so the later reads are not done.
        if (!send(CommandHelper.encapsulate(
                CommandHelper.convert("0207"), "0004")))
            return false;

        // read gain
        taskType = CommandHelper.CMD_READ_GAIN;
        if (!send(CommandHelper.encapsulate(
                CommandHelper.convert("020212"), "0006")))
            return false;

        // read antenna levels
        taskType = CommandHelper.CMD_READ_ANTENA_1;
        if (!send(CommandHelper.encapsulate(
                CommandHelper.convert("020211"), "0006")))
            return false;
        taskType = CommandHelper.CMD_READ_ANTENA_2;
        if (!send(CommandHelper.encapsulate(
                CommandHelper.convert("020210"), "0006")))
            return false;
        // The third antenna is read on both device types, unlike the device-specific reads below.
        taskType = CommandHelper3100.CMD_READ_ANTENA_3;
        if (!send(CommandHelper.encapsulate(
                CommandHelper.convert("02020F"), "0006")))
            return false;
        // read VUHF
        taskType = CommandHelper.CMD_READ_VUHF;
        if (!send(CommandHelper.encapsulate(
                CommandHelper.convert("02020E"), "0006")))
            return false;

        // read BDIII (AM1000)
        if (AMAplication.deviceType == AMAplication.DeviceType.AM1000) {
            // BDIII is read only on AM1000; on AM3100 the four attenuation reads at the end are
            // done instead.
            taskType = CommandHelper.CMD_READ_BD_III;
            if (!send(CommandHelper.encapsulate(
                    CommandHelper.convert("020215"), "0006")))
                return false;
        }

        // read cluster
        for (clusterIndex = 0; clusterIndex < EngelProParams.getMaxClusters(); clusterIndex++) {
            // One request per cluster index, from 0 to getMaxClusters() - 1, with the index
            // appended to the request string; for example, index 3 gives "020603".
            taskType = CommandHelper.CMD_READ_CLUSTER;
            if (!send(CommandHelper.encapsulate(
                    CommandHelper.convert("02060" + clusterIndex),
                    "0006")))
                return false;
        }

        // read auto level result
        if (readAutoLevel) {
            // Comes after the cluster loop, so the result is applied to the clusters already read.
            taskType = CommandHelper.CMD_READ_AUTOLEVEL_RESULT;
            if (!send(CommandHelper.encapsulate(
                    CommandHelper.convert("020D"), "0004")))
                return false;
        }

        // Read attenuations (AM3100)
        if (AMAplication.deviceType == AMAplication.DeviceType.AM3100) {
            taskType = CommandHelper3100.CMD_READ_BIII;
            if (!send(CommandHelper.encapsulate(
                    CommandHelper.convert("02020D"), "0006")))
                return false;
            taskType = CommandHelper3100.CMD_READ_BI;
            if (!send(CommandHelper.encapsulate(
                    CommandHelper.convert("02020C"), "0006")))
                return false;
            taskType = CommandHelper3100.CMD_READ_TILT;
            if (!send(CommandHelper.encapsulate(
                    CommandHelper.convert("02020A"), "0006")))
                return false;
            taskType = CommandHelper3100.CMD_READ_FI_ATTENUATION;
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

        // Any failed step reports CMD_ERROR with a message. Success attaches the clusters and
        // reports READ_CONFIG with globalConfig.
        if (!result || mClusters == null) {
            ((AMAplication) mContext.getApplicationContext()).setResult(CommandHelper.CMD_ERROR,
                    result, "Error reading info");
        } else {
            // Attached only after the background sequence has finished, so the export holds every
            // cluster and any auto level result.
            globalConfig.setClusterList(mClusters);
            ((AMAplication) mContext.getApplicationContext()).setResult(CommandHelper.READ_CONFIG,
                    result, globalConfig);
        }
    }

    /**
     * Runs once per reply to a send. Each decoded value goes to the globalConfig field that
     * matches taskType.
     */
    @Override
    public void setResult(byte[] result) {
        Log.v("MPB", "result");
        byte[] payload = CommandHelper.desencapsulate(result);

        // An unreadable reply still counts as answered, so the sequence goes on and nothing is
        // stored for that step. The answer is flagged only once the reply is decoded, so the
        // background thread cannot move to the next step (taskType, clusterIndex) before that.
        if (payload == null) {
            Log.v("MPB", "Packet not identifyed");
        } else {
            int level;
            BeanCluster c;
            // A taskType with no case stores nothing, yet the reply still counts as answered.
            switch (taskType) {
                case CommandHelper.CMD_READ_CONFIG:
                    globalConfig.setClusterConfigState(CommandHelper.getConfigFromPayload(payload));
                    Log.v("MPB",
                            "Configuration: (bytes)" + payload + " (int)"
                                    + globalConfig.getClusterConfigState());
                    break;
                case CommandHelper.CMD_READ_VUHF:
                    globalConfig.setVuhf(CommandHelper.getVUHFFromPayload(payload));
                    break;
                case CommandHelper.CMD_READ_ANTENA_1:
                    level = CommandHelper.getLevelFromPayload(payload);
                    globalConfig.setAntena1(level);
                    break;
                case CommandHelper.CMD_READ_ANTENA_2:
                    level = CommandHelper.getLevelFromPayload(payload);
                    globalConfig.setAntena2(level);
                    break;
                case CommandHelper3100.CMD_READ_ANTENA_3:
                    level = CommandHelper.getLevelFromPayload(payload);
                    globalConfig.setAntena3(level);
                    break;
                case CommandHelper3100.CMD_READ_BIII:
                    globalConfig.setBdIII3100(CommandHelper.getAttenuationFromPayload(payload));
                    break;
                case CommandHelper.CMD_READ_BD_III:
                    globalConfig.setBdiii(CommandHelper.getBDIIIFromPayload(payload));
                    break;
                case CommandHelper3100.CMD_READ_BI:
                    globalConfig.setBdI(CommandHelper.getAttenuationFromPayload(payload));
                    break;
                case CommandHelper3100.CMD_READ_TILT:
                    globalConfig.setTilt(CommandHelper.getAttenuationFromPayload(payload));
                    break;
                case CommandHelper3100.CMD_READ_FI_ATTENUATION:
                    globalConfig.setFIGain(CommandHelper.getAttenuationFromPayload(payload));
                    break;
                case CommandHelper.CMD_READ_GAIN:
                    level = CommandHelper.getLevelFromPayload(payload);
                    globalConfig.setGlobalGain(level);
                    Log.v("MPB", "Gain: " + level);
                    break;
                case CommandHelper.CMD_READ_CLUSTER:
                    // clusterIndex still holds the index whose request produced this reply.
                    c = BeanCluster.fromAMPayload(clusterIndex, payload);
                    Log.v("MPB", "Cluster received: " + c.toString());
                    mClusters.add(c);
                    break;
                case CommandHelper.CMD_READ_AUTOLEVEL_RESULT:
                    // mClusters is replaced by what the helper returns for this payload and the
                    // current list; onPostExecute treats a null list as a failure.
                    mClusters = CommandHelper.getGainAndOutputFromPayload(payload, mClusters);
                    break;
            }

        }
        this.hasAnswer = true;
    }

}
