/*
 * Sends a list of device commands in order, one at a time, and stops at the first error.
 * doInBackground sends each command through AMAplication.sendMessage and polls every 100 ms until
 * setResult, fed with the reply bytes, sets hasAnswer. setResult decodes the reply and reports
 * each outcome through AMAplication.setResult. onPostExecute then reports SEND_END with the
 * overall result.
 */
package com.lanvatec.am1000.bttask;

import android.content.Context;
import android.util.Log;

import com.lanvatec.am1000.AMAplication;
import com.lanvatec.am1000.utils.AMCommand;
import com.lanvatec.am1000.utils.CommandHelper;

import java.util.ArrayList;

/**
 * This class is an asyn task to send a several commands to AM1000,
 * proccessing it one by one and controling response.
 */
public class Am1000ComTask extends SuperTask {
    private Context mContext;
    private ArrayList<AMCommand> mTasks;
    /**
     * hasAnswer and hasError are volatile, so the polling loop sees the writes made in setResult.
     */
    private volatile boolean hasAnswer;
    /**
     * Id and name of the current command, read by setResult and onProgressUpdate to label their
     * reports.
     */
    private int cmdId;
    private String cmdName;
    private volatile boolean hasError;

    public Am1000ComTask(Context c, ArrayList<AMCommand> tasks) {
        mContext = c;
        mTasks = tasks;
    }

    @Override
    public void setResult(byte[] result) {
        byte[] payload = CommandHelper.desencapsulate(result);

        Log.v("MPB", "Result from command" +
                        cmdName +
                        ": " + (payload != null && payload[0] == 0x06 ? "ack" : "nack")
        );

        // Only a null payload or a first byte of 0x15 counts as an error; any other first byte is
        // reported as success under cmdId.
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
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        //Reporting the command that is being sent
        ((AMAplication) mContext.getApplicationContext()).setResult(cmdId, true, values[0]);

    }

    @Override
    protected Boolean doInBackground(Void... params) {
        for (AMCommand command : mTasks) {
            cmdId = command.getId();
            cmdName = command.getName();
            Log.v("MPB", "Send: " + cmdId);
            publishProgress(cmdName);
            // If sendMessage returns false, the wait is skipped and, with no error flagged, the
            // loop moves on to the next command.
            boolean hasSend = ((AMAplication) mContext.getApplicationContext()).sendMessage(command.getCommand());
            //waiting for response
            while (!this.hasAnswer && hasSend) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return false;
                }
            }

            // hasError is only ever set, never cleared, so one error ends the run with false and
            // the remaining commands are not sent.
            if (this.hasError) {
                return false;

            } else {
                // Reset so the next command waits for its own reply.
                this.hasAnswer = false;
            }
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        //Tast finished
        ((AMAplication) mContext.getApplicationContext()).setResult(CommandHelper.SEND_END, result, null);
    }
}
