/*
 * Runs or hides a hint animation on the R.id.img_hand view inside a given container, sizing the
 * view from the window and sliding it left. The view and the animation live in static fields.
 * stopAndHideAnimation therefore acts on the view from the latest animate call and needs one to
 * have happened first.
 */
package com.lanvatec.am1000.utils;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.lanvatec.am1000.R;

public class ViewAnimator {

	private static TranslateAnimation mAnim;
	private static View vAnim;
	
	public static void animate(View container, Context context, boolean hide) {
		
		
		Point wsize = WindowsSize.getWindowsSize(context);
		// Half the window width: on a 1080-pixel-wide window the view slides 540 pixels.
		float xMove = (float) (wsize.x * 0.5);
		vAnim= container.findViewById(R.id.img_hand);
		
		if(hide) {
			
			vAnim.setVisibility(View.GONE);
			
		}else{
	      
			ViewGroup.LayoutParams params = vAnim.getLayoutParams();
			params.height= (int) (wsize.y * 0.4);
			params.width= (int) (wsize.x * 0.25);
			
			vAnim.setLayoutParams(params);
			
	        mAnim = new TranslateAnimation(vAnim.getPivotX(), vAnim.getPivotX() - xMove, vAnim.getPivotY(), vAnim.getPivotY());
	        mAnim.setRepeatMode(Animation.RESTART);
	        // Three repeats mean four 2000 ms passes, about 8 seconds before onAnimationEnd hides
	        // the view.
	        mAnim.setRepeatCount(3);
	        mAnim.setDuration(2000);
	        mAnim.setFillAfter(false);
	        
	        vAnim.startAnimation(mAnim);
	        
	        Preference.writeBoolean(context, "showHand", true);
	        
	        mAnim.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					vAnim.setVisibility(View.GONE);	
				}
			});
		}
	}
	
	public static void stopAndHideAnimation(){
		
		vAnim.clearAnimation();
		vAnim.setVisibility(View.GONE);
		
	}
}
