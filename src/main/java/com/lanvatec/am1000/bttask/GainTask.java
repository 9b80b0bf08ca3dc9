package com.lanvatec.am1000.bttask;

import android.content.Context;
import android.util.Log;

import com.lanvatec.am1000.AMAplication;
import com.lanvatec.am1000.utils.AMCommand;
import com.lanvatec.am1000.utils.CommandHelper;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * This class is an asyn task to send gain command to AM1000,
 * after proccessing it and controling response.
 * <p/>
 * Commands are queued and sent one by one.
 */
public class GainTask extends SuperTask {
    private Context mContext;

    /**
     * Commands added through setTask are sent in FIFO order by doInBackground.
     */
    private Queue<AMCommand> mQueueTasks;
    private volatile boolean hasAnswer;
    private int cmdId;
    private String cmdName;
    private volatile boolean hasError;
    private boolean needToGetInfo;
    private volatile boolean waiting = true;
    private boolean inProcess = false;

    public GainTask(Context c) {
        mContext = c;

        // Thread-safe: the UI thread adds while the background loop polls.
        mQueueTasks = new ConcurrentLinkedQueue<AMCommand>();
    }

    public synchronized void setTask(AMCommand cmd) {
        mQueueTasks.add(cmd);
    }

    /**
     * The loop ends once the current command's wait is over. Commands still queued are not sent.
     */
    public void stopTask() {
        waiting = false;
    }

    @Override
    public void setResult(byte[] result) {
        byte[] payload = CommandHelper.desencapsulate(result);

        Log.v("MPB", "Result from command ID => " + cmdId +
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

    /**
     * The empty-queue publishProgress("") calls have no effect here.
     */
    @Override
    protected void onProgressUpdate(String... values) {
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        AMCommand command;

        // Runs until waiting is false or the task is cancelled. With an empty queue it marks itself
        // idle, sleeps 100 ms and polls again. An interrupt while idle is only logged; an interrupt
        // while awaiting a reply ends the task with false.
        while (waiting && !isCancelled()) {
            if ((command = mQueueTasks.poll()) == null) {
                inProcess = false;
                publishProgress("");
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;
            } else {
                inProcess = true;
            }
            // Sticky: once any command asks for info it stays true, and onPostExecute reports
            // SEND_END instead of DO_NOTHING.
            if (!needToGetInfo) {
                needToGetInfo = command.isGetInfo();
            }

            cmdId = command.getId();
            cmdName = command.getName();
            Log.v("MPB", "Send: " + cmdId);
            // Cleared before each send, so only a reply arriving after this point ends the wait.
            this.hasAnswer = false;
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

            // The first NAK or null reply ends the task, and remaining queued commands are not
            // sent.
            if (this.hasError) {
                return false;
            } else {
                this.hasAnswer = false;
            }
        }
        return true;
    }

    public boolean isInProcess() {
        return inProcess;
    }

    public void setInProcess(boolean inProcess) {
        this.inProcess = inProcess;
    }

    public boolean isWaiting() {
        return waiting;
    }

    public void setWaiting(boolean waiting) {
        this.waiting = waiting;
    }
}
