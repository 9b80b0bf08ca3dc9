/*
 * Sends one command to the device and waits for its reply. doInBackground sends it through
 * AMAplication.sendMessage and polls every 100 ms until setResult sets hasAnswer. setResult flags
 * an error on a null payload or a first byte of 0x15 and reports the outcome through
 * AMAplication.setResult. onPostExecute then reports SEND_END or DO_NOTHING, depending on
 * needToGetInfo.
 */
package com.lanvatec.am1000.bttask;

import android.content.Context;
import android.util.Log;

import com.lanvatec.am1000.AMAplication;
import com.lanvatec.am1000.utils.AMCommand;
import com.lanvatec.am1000.utils.CommandHelper;

/**
 * This class is an asyn task to send gain command to AM1000,
 * after proccessing it and controling response.
 */
public class NewGainTask extends SuperTask {
    private Context mContext;

    /**
     * Volatile, so the polling loop sees the writes made in setResult.
     */
    private volatile boolean hasAnswer;
    private int cmdId;
    private String cmdName;
    private volatile boolean hasError;
    private AMCommand cmd;
    private boolean needToGetInfo;

    /**
     * Sends exactly one command. getInfoAfter selects SEND_END instead of DO_NOTHING in
     * onPostExecute.
     */
    public NewGainTask(Context c, AMCommand cmd, boolean getInfoAfter) {
        mContext = c;
        this.cmd = cmd;
        needToGetInfo=getInfoAfter;

    }


    @Override
    public void setResult(byte[] result) {
        byte[] payload = CommandHelper.desencapsulate(result);

        Log.v("RBM", "Result from command ID => " + cmdId +
                        "     ======" + cmdName +
                        ": " + (payload != null && payload[0] == 0x06 ? "ack" : "nack")
        );

        if (payload == null || payload[0] == 0x15) {
            Log.e("MPB", "Error received sending command " + cmdId + ":@" + cmdName);
            hasError = true;
            ((AMAplication) mContext.getApplicationContext()).setResult(CommandHelper.CMD_ERROR, false, cmdName);
        } else {
            ((AMAplication) mContext.getApplicationContext()).setResult(cmdId, true, cmdName);
        }
        // Set after hasError, so the waiting thread sees an error together with its answer.
        this.hasAnswer = true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        ((AMAplication) mContext.getApplicationContext()).setResult((this.needToGetInfo ? CommandHelper.SEND_END : CommandHelper.DO_NOTHING), result, null);
    }

    @Override
    protected Boolean doInBackground(Void... params) {


        cmdId = cmd.getId();
        cmdName = cmd.getName();
        Log.v("MPB", "Send: " + cmdId);
        // Cleared before sending, so only a reply to this command ends the wait.
        this.hasAnswer = false;
        // A false return skips the wait, and the task ends with true because no error was flagged.
        boolean hasSend = ((AMAplication) mContext.getApplicationContext()).sendMessage(cmd.getCommand());
        //waiting for response
        while (!this.hasAnswer && hasSend) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
                // An interrupt while waiting ends the task with false, which onPostExecute then
                // reports.
                return false;
            }
        }

        // A reply that cannot be decoded, or whose first byte is 0x15, makes the result false.
        if (this.hasError) {
            return false;
        } else {
            this.hasAnswer = false;

        }
        return true;
    }
}
