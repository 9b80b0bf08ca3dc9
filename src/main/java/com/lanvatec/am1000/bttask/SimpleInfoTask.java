/*
 * Sends one command and waits in the background for its reply, then hands the outcome to the
 * application. doInBackground calls send, which passes the command bytes to the application and
 * polls every 100 ms until setResult, called from another thread, stores the unwrapped reply and
 * raises hasAnswer. onPostExecute then reports the command id, success flag and payload.
 */
package com.lanvatec.am1000.bttask;

import android.content.Context;
import android.util.Log;

import com.lanvatec.am1000.AMAplication;
import com.lanvatec.am1000.utils.AMCommand;
import com.lanvatec.am1000.utils.CommandHelper;

public class SimpleInfoTask extends SuperTask
{
   private Context  mContext;
   private AMCommand mCmd;
   private int numC;
   /**
    * Volatile so the polling thread sees the flag that setResult raises.
    */
   private volatile boolean hasAnswer=false;
   private byte[] mPayload;
   private int taskType;


   public SimpleInfoTask(Context c, AMCommand cmd)
   {
      mContext = c;
      mCmd = cmd;
   }



   @Override
   protected void onPreExecute()
   {
      super.onPreExecute();
   }

   
   
   private boolean send(byte[] cmd){
	   hasAnswer = false;
	   boolean hasSend=((AMAplication)mContext.getApplicationContext()).sendMessage(cmd);
	   Log.d("RBM", " Has send ==> "+hasSend);
	   if(hasSend){
		   // Wait until setResult delivers the answer
		   while(!hasAnswer){
			   try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
				return false;
			}
		   }
	   }else{
		   return false;
	   }
	   // True only when the reply could be unwrapped; an unrecognised reply still ends the wait
	   // but counts as failure.
	   return mPayload!=null;
   }

   @Override
   protected Boolean doInBackground(Void... params)
   {
     if (!send(mCmd.getCommand())) {
    	 return false;
     }
     
     return true;
   }

   @Override
   protected void onPostExecute(Boolean result)
   {
      super.onPostExecute(result);
      ((AMAplication)mContext.getApplicationContext()).setResult(mCmd.getId(), result, mPayload);
   }

@Override
public void setResult(byte[] result) {
	Log.v("MPB", "result");
	byte[] payload = CommandHelper.desencapsulate(result);
	if(payload==null){
		Log.v("MPB", "Packet not identifyed");
		mPayload = null;
	}else{
		mPayload = payload;
	}
	// Set last, so the waiting thread reads the payload of this reply.
	hasAnswer = true;
}

}
