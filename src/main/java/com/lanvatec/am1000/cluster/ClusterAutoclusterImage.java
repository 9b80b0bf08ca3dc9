package com.lanvatec.am1000.cluster;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.lanvatec.am1000.AMAplication;

public class ClusterAutoclusterImage extends ImageView {
	private Rect leftButton;
	private Rect rightButton;
	private Rect middleButton;

	
	private Context mContext;

	private InterfaceClusterContainerImage mCallback;

	public ClusterAutoclusterImage(Context context) {
		super(context);
		mContext = context;
		leftButton = new Rect();
		rightButton = new Rect();
		middleButton = new Rect();
		
	}

	public ClusterAutoclusterImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		leftButton = new Rect();
		rightButton = new Rect();
		middleButton = new Rect();

	}

	/**
	 * Hit areas are recomputed on every touch from the current size. Each is a third of the width
	 * in the top sixth of the height, e.g. 900x600 gives the left area (0,0,300,100) for antenna 1
	 * and the right area (600,0,900,100) for antenna 2 on AM1000 or antenna 3 on AM3100; only on
	 * AM3100 the middle area (300,0,600,100) gives antenna 2.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(AMAplication.deviceType==AMAplication.DeviceType.AM1000){
			leftButton.set(0, 0, getWidth() / 3, getHeight() / 6);
			rightButton.set(getWidth() - getWidth() / 3, 0, getWidth(), getHeight() / 6);	
		}else if(AMAplication.deviceType==AMAplication.DeviceType.AM3100){
			leftButton.set(0, 0, getWidth() / 3, getHeight() / 6);
			rightButton.set(getWidth() - getWidth() / 3, 0, getWidth(), getHeight() / 6);	
			middleButton.set(getWidth() - (getWidth() / 3*2), 0, getWidth()-(getWidth() / 3), getHeight() / 6);
		}


		float x = event.getX();
		float y = event.getY();

		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:

			if (leftButton.contains((int) x, (int) y)) {
				if (mCallback != null)
					mCallback.onAntenaButtonPressed(1);
			} else if (rightButton.contains((int) x, (int) y)) {
				if (mCallback != null){
					if (AMAplication.deviceType==AMAplication.DeviceType.AM1000){
						mCallback.onAntenaButtonPressed(2);
					}else if(AMAplication.deviceType==AMAplication.DeviceType.AM3100){
						mCallback.onAntenaButtonPressed(3);
					}
				}
			}else if (AMAplication.deviceType==AMAplication.DeviceType.AM3100){
				if(middleButton.contains((int) x, (int) y)){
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
