package com.lanvatec.am1000.cluster;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.lanvatec.am1000.AMAplication;

public class ClusterAutoclusterImage extends ImageView {
	private Rect buttonAntena1;
	private Rect buttonAntena2;
	private Rect buttonAntena3;

	
	private Context mContext;

	private InterfaceClusterContainerImage mCallback;

	public ClusterAutoclusterImage(Context context) {
		super(context);
		mContext = context;
		buttonAntena1 = new Rect();
		buttonAntena2 = new Rect();
		buttonAntena3 = new Rect();
		
	}

	public ClusterAutoclusterImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		buttonAntena1 = new Rect();
		buttonAntena2 = new Rect();
		buttonAntena3 = new Rect();

	}

	/**
	 * Hit areas are recomputed on every touch from the current size. Each is a third of the width
	 * in the top sixth of the height, e.g. 900x600 gives antenna 1 (0,0,300,100), antenna 2
	 * (600,0,900,100) and on AM3100 antenna 3 (300,0,600,100).
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(AMAplication.deviceType==AMAplication.DeviceType.AM1000){
			buttonAntena1.set(0, 0, getWidth() / 3, getHeight() / 6);
			buttonAntena2.set(getWidth() - getWidth() / 3, 0, getWidth(), getHeight() / 6);	
		}else if(AMAplication.deviceType==AMAplication.DeviceType.AM3100){
			buttonAntena1.set(0, 0, getWidth() / 3, getHeight() / 6);
			buttonAntena2.set(getWidth() - getWidth() / 3, 0, getWidth(), getHeight() / 6);	
			buttonAntena3.set(getWidth() - (getWidth() / 3*2), 0, getWidth()-(getWidth() / 3), getHeight() / 6);
		}


		float x = event.getX();
		float y = event.getY();

		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:

			if (buttonAntena1.contains((int) x, (int) y)) {
				if (mCallback != null)
					mCallback.onAntenaButtonPressed(1);
			} else if (buttonAntena2.contains((int) x, (int) y)) {
				if (mCallback != null){
					if (AMAplication.deviceType==AMAplication.DeviceType.AM1000){
						mCallback.onAntenaButtonPressed(2);
					}else if(AMAplication.deviceType==AMAplication.DeviceType.AM3100){
						mCallback.onAntenaButtonPressed(3);
					}
				}
			}else if (AMAplication.deviceType==AMAplication.DeviceType.AM3100){
				if(buttonAntena3.contains((int) x, (int) y)){
					if(mCallback!=null){
						mCallback.onAntenaButtonPressed(2);
					}
				}
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	public void setOnPressedButtonListener(InterfaceClusterContainerImage callback) {
		mCallback = callback;
	}

	public interface InterfaceClusterContainerImage {
		public void onAntenaButtonPressed(int antena);
	}
}
