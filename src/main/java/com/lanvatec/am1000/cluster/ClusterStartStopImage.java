/*
 * Image view that lets the user pick one of up to ten side-by-side areas along its top and
 * highlights the pick. Each draw first recomputes the area rectangles from the current size,
 * screen density and device type. It then draws the image and fills the selected area with a
 * translucent colour chosen from AMAplication.mConfigState. A touch down inside an area records it
 * as selected, reports its 1-based number to the listener and redraws. Touches are tested against
 * the rectangles from the last draw.
 */
package com.lanvatec.am1000.cluster;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.lanvatec.am1000.AMAplication;
import com.lanvatec.am1000.R;
import com.lanvatec.am1000.utils.EngelProParams;
import com.lanvatec.am1000.utils.Utils;

public class ClusterStartStopImage extends ImageView {
	/**
	 * Hit areas in left-to-right order. They start empty and only setClustersRect sets them; on
	 * AM1000 only cluster1 to cluster6 are set, so cluster7 to cluster10 stay empty and no touch
	 * matches them.
	 */
	private Rect cluster1;
	private Rect cluster2;
	private Rect cluster3;
	private Rect cluster4;
	private Rect cluster5;
	private Rect cluster6;
	private Rect cluster7;
	private Rect cluster8;
	private Rect cluster9;
	private Rect cluster10;
	
	/**
	 * Always one of the ten rect fields; paintRect identifies it with ==, so it must be assigned a
	 * field itself, never a copy.
	 */
	private Rect selectedCluster;
	
	private Context mContext;
	/**
	 * Reused for every overlay; paintRect sets its colour and alpha on each draw.
	 */
	private Paint paint;

	private InterfaceClusterStartStopImage mCallback;

	public ClusterStartStopImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint= new Paint(Paint.ANTI_ALIAS_FLAG);
		mContext = context;
		cluster1 = new Rect();
		cluster2 = new Rect();
		cluster3 = new Rect();
		cluster4 = new Rect();
		cluster5 = new Rect();
		cluster6 = new Rect();
		cluster7 = new Rect();
		cluster8 = new Rect();
		cluster9 = new Rect();
		cluster10 = new Rect();
		
		// Synthetic touch-down event, not dispatched in the layout editor
		MotionEvent me =
	            MotionEvent.obtain(
	                    1L,
	                    SystemClock.uptimeMillis(),
	                    MotionEvent.ACTION_DOWN, 
	                    50.0f,
	                    50.0f,
	                    0);
		// isInEditMode is true in the layout editor, where the synthetic down at (50,50) is
		// skipped; elsewhere it goes through onTouchEvent like a real touch.
		if(!isInEditMode()){
			dispatchTouchEvent(me);				
		}
		// Set after the dispatch, so the first overlay is on cluster1 whatever that touch matched.
		selectedCluster=cluster1;
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		float x = event.getX();
		float y = event.getY();

		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:

			// First containing area wins. Rect.contains includes the left and top edges but not
			// the right and bottom, so with cluster1 at (22,0,179,220) a touch at x=179 selects
			// cluster 2.
			if (cluster1.contains((int) x, (int) y)) {
				// Selection changes only when a listener is set; without one a touch leaves the
				// highlight where it was.
				if (mCallback != null){
					selectedCluster=cluster1;
					mCallback.onClusterSelected(1);
				}
			} else if (cluster2.contains((int) x, (int) y)) {
				if (mCallback != null){
					selectedCluster=cluster2;
					mCallback.onClusterSelected(2);
				}
			}else if (cluster3.contains((int) x, (int) y)) {
				if (mCallback != null){
					selectedCluster=cluster3;
					mCallback.onClusterSelected(3);
				}
			}else if (cluster4.contains((int) x, (int) y)) {
				if (mCallback != null){
					selectedCluster=cluster4;
					mCallback.onClusterSelected(4);
				}
			}else if (cluster5.contains((int) x, (int) y)) {
				if (mCallback != null){
					selectedCluster=cluster5;
					mCallback.onClusterSelected(5);
				}
			}else if (cluster6.contains((int) x, (int) y)) {
				if (mCallback != null){
					selectedCluster=cluster6;
					mCallback.onClusterSelected(6);
				}
			}else if (cluster7.contains((int) x, (int) y)) {
				if (mCallback != null){
					selectedCluster=cluster7;
					mCallback.onClusterSelected(7);
				}
			}else if (cluster8.contains((int) x, (int) y)) {
				if (mCallback != null){
					selectedCluster=cluster8;
					mCallback.onClusterSelected(8);
				}
			}else if (cluster9.contains((int) x, (int) y)) {
				if (mCallback != null){
					selectedCluster=cluster9;
					mCallback.onClusterSelected(9);
				}
			}else if (cluster10.contains((int) x, (int) y)) {
				if (mCallback != null){
					selectedCluster=cluster10;
					mCallback.onClusterSelected(10);
				}
			}
			// Redraws even when no area was hit, so the overlay follows any selection change.
			invalidate();
			break;
		}
		// Returns the parent result, so whether the rest of the gesture is delivered follows the
		// ImageView's own clickable state.
		return super.onTouchEvent(event);
	}
	
	

	@Override
	protected void onDraw(Canvas canvas) {
		// Rects are set before drawing so the overlay and later touches use the current size.
		setClustersRect();
		super.onDraw(canvas);
		// Drawn after the image so the overlay sits on top of it.
		paintRect(canvas);
		
	
	}

	/**
	 * While no listener is set, touches neither change the selection nor report anything.
	 */
	public void setOnClusterSelectedListener(
			InterfaceClusterStartStopImage callback) {
		mCallback = callback;
	}

	public interface InterfaceClusterStartStopImage {
		public void onClusterSelected(int cluster);
	}
	
	/**
	 * Colour follows the config and the group the selected area falls in, e.g. CLUSTER_CONFIG_3_3
	 * gives the antena2 colour for clusters 1 to 3 and antena1 for the rest; CLUSTER_CONFIG_6_0
	 * and CLUSTER_CONFIG_10_0_0 use one colour for every area.
	 */
	public void paintRect(Canvas canvas){
		Log.d("RBM", "Config state => "+AMAplication.mConfigState);
		if(AMAplication.mConfigState==EngelProParams.CLUSTER_CONFIG_3_3){
			if(selectedCluster==cluster1 || selectedCluster==cluster2 || selectedCluster==cluster3){
				paint.setColor(mContext.getResources().getColor(R.color.color_antena2_uhfsplit));

			}else{
				paint.setColor(mContext.getResources().getColor(R.color.color_antena1_uhfsplit));

			}
		}else if(AMAplication.mConfigState==EngelProParams.CLUSTER_CONFIG_4_2){
			if(selectedCluster==cluster1 || selectedCluster==cluster2 || selectedCluster==cluster3 || selectedCluster==cluster4){
				paint.setColor(mContext.getResources().getColor(R.color.color_antena2_uhfsplit));
			}else{
				paint.setColor(mContext.getResources().getColor(R.color.color_antena1_uhfsplit));
			}
		}else if(AMAplication.mConfigState==EngelProParams.CLUSTER_CONFIG_6_0){
			paint.setColor(mContext.getResources().getColor(R.color.color_antena2_uhfsplit));
		}else if(AMAplication.mConfigState==EngelProParams.CLUSTER_CONFIG_10_0_0){
			paint.setColor(mContext.getResources().getColor(R.color.color_antena3_uhfsplit));
		}else if(AMAplication.mConfigState==EngelProParams.CLUSTER_CONFIG_9_0_1){
			// Each config from here on tests every area from 1 to 10, so every selection gets a
			// colour.
			if(selectedCluster==cluster1 || selectedCluster==cluster2 || selectedCluster==cluster3 || selectedCluster==cluster4|| selectedCluster==cluster5|| selectedCluster==cluster6|| selectedCluster==cluster7|| selectedCluster==cluster8|| selectedCluster==cluster9){
				paint.setColor(mContext.getResources().getColor(R.color.color_antena3_uhfsplit));
			}else if(selectedCluster==cluster10){
				paint.setColor(mContext.getResources().getColor(R.color.color_antena1_uhfsplit));
			}
		}else if(AMAplication.mConfigState==EngelProParams.CLUSTER_CONFIG_7_0_3){
			if(selectedCluster==cluster1 || selectedCluster==cluster2 || selectedCluster==cluster3 || selectedCluster==cluster4|| selectedCluster==cluster5|| selectedCluster==cluster6|| selectedCluster==cluster7){
				paint.setColor(mContext.getResources().getColor(R.color.color_antena3_uhfsplit));
			}else if(selectedCluster==cluster8 || selectedCluster==cluster9 || selectedCluster==cluster10){
				paint.setColor(mContext.getResources().getColor(R.color.color_antena1_uhfsplit));
			}
		}else if(AMAplication.mConfigState==EngelProParams.CLUSTER_CONFIG_2_8_0){
			if(selectedCluster==cluster1 || selectedCluster==cluster2){
				paint.setColor(mContext.getResources().getColor(R.color.color_antena2_uhfsplit));
			}else if(selectedCluster==cluster3 || selectedCluster==cluster4 || selectedCluster==cluster5 || selectedCluster==cluster6|| selectedCluster==cluster7|| selectedCluster==cluster8|| selectedCluster==cluster9|| selectedCluster==cluster10){
				paint.setColor(mContext.getResources().getColor(R.color.color_antena1_uhfsplit));
			}
		}else if(AMAplication.mConfigState==EngelProParams.CLUSTER_CONFIG_2_7_1){
			if(selectedCluster==cluster1 || selectedCluster==cluster2){
				paint.setColor(mContext.getResources().getColor(R.color.color_antena3_uhfsplit));
			}else if(selectedCluster==cluster3 || selectedCluster==cluster4|| selectedCluster==cluster5|| selectedCluster==cluster6|| selectedCluster==cluster7|| selectedCluster==cluster8|| selectedCluster==cluster9){
				paint.setColor(mContext.getResources().getColor(R.color.color_antena1_uhfsplit));
			}else if(selectedCluster==cluster10){
				paint.setColor(mContext.getResources().getColor(R.color.color_antena2_uhfsplit));
			}
		}else if(AMAplication.mConfigState==EngelProParams.CLUSTER_CONFIG_2_5_3){
			if(selectedCluster==cluster1 || selectedCluster==cluster2){
				paint.setColor(mContext.getResources().getColor(R.color.color_antena3_uhfsplit));
			}else if(selectedCluster==cluster3 || selectedCluster==cluster4|| selectedCluster==cluster5|| selectedCluster==cluster6|| selectedCluster==cluster7){
				paint.setColor(mContext.getResources().getColor(R.color.color_antena1_uhfsplit));
			}else if(selectedCluster==cluster8 || selectedCluster==cluster9|| selectedCluster==cluster10){
				paint.setColor(mContext.getResources().getColor(R.color.color_antena2_uhfsplit));
			}
		}

		// setColor replaces alpha too, so alpha must be set after it; 80 of 255 leaves the image
		// visible beneath. If mConfigState matches no case, the colour from the previous draw is
		// kept.
		paint.setAlpha(80);
		canvas.drawRect(selectedCluster, paint);
		
	}
	
	/**
	 * Sets cluster1 from the density branch and device type, then lines up the others to its right
	 * with its width. Heights divide by 3 in integers before the factor, e.g. height 301 gives
	 * 301/3=100, then 100*2.2=220.
	 */
	public void setClustersRect(){
		Log.d("RBM", "Screen density => "+Utils.getScreenDensity(mContext));
		int adjust;
		int screenDensity = Utils.getScreenDensity(mContext);
		// The value from Utils.getScreenDensity picks one of four branches: up to 240, up to 320,
		// up to 480, or above.
		if(screenDensity<=240){
			adjust = (int) (getWidth()*0.013);
			if(AMAplication.deviceType==AMAplication.DeviceType.AM1000){
				cluster1.set(10, 0, getWidth() / 6 + adjust, getHeight()/3*2);
			}else if(AMAplication.deviceType==AMAplication.DeviceType.AM3100){
				adjust = (int) (getWidth()*0.0155);
				cluster1.set(6, 0, getWidth() / 10 + adjust, (int) (getHeight()/3*1.83));
			}
		}else if (screenDensity<=320){
			adjust = (int) (getWidth()*0.013);
			if(AMAplication.deviceType==AMAplication.DeviceType.AM1000){
				cluster1.set(22, 0, getWidth() / 6 + adjust, (int) (getHeight()/3*2.2));
			}else if(AMAplication.deviceType==AMAplication.DeviceType.AM3100){
				adjust = (int) (getWidth()*0.016);
				cluster1.set(23, 0, getWidth() / 10 + adjust, (int) (getHeight()/3*1.83));
			}
		}else if(screenDensity<=480){
			adjust = (int) (getWidth()*0.0135);
			if(AMAplication.deviceType==AMAplication.DeviceType.AM1000){
				// Only this branch offsets the left edge by adjust rather than by a fixed number
				// of pixels.
				cluster1.set(adjust+3, 0, getWidth() / 6 + adjust, (int) (getHeight()/3*2.2));
			}else if(AMAplication.deviceType==AMAplication.DeviceType.AM3100){
				adjust = (int) (getWidth()*0.019);
				cluster1.set(17, 0, getWidth() / 10 + adjust, (int) (getHeight()/3*1.83));
			}
		}else{
			adjust = (int) (getWidth()*0.013);
			if(AMAplication.deviceType==AMAplication.DeviceType.AM1000){
				cluster1.set(10, 0, getWidth() / 6 + adjust, (int) (getHeight()/3*2.2));
			}else if(AMAplication.deviceType==AMAplication.DeviceType.AM3100){
				adjust = (int) (getWidth()*0.018);
				cluster1.set(23, 0, getWidth() / 10 + adjust, (int) (getHeight()/3*1.83));
			}
		}
		// width() is right minus left, so each later area is as wide as cluster1 itself, inset
		// excluded. E.g. width 1000, height 300, density 320 on AM1000: adjust 13, cluster1
		// (22,0,179,220), width 157, cluster2 (179,0,336,220), up to cluster6 ending at 964.
		int clusterWidth = cluster1.width();
		// AM1000 lays out six areas and AM3100 ten; for any other device type the areas keep their
		// previous bounds.
		if(AMAplication.deviceType==AMAplication.DeviceType.AM1000){
			cluster2.set(cluster1.right, 0, cluster1.right+clusterWidth, (int) (getHeight()/3*2.2));
			cluster3.set(cluster2.right, 0, cluster2.right+clusterWidth, (int) (getHeight()/3*2.2));
			cluster4.set(cluster3.right, 0, cluster3.right+clusterWidth, (int) (getHeight()/3*2.2));
			cluster5.set(cluster4.right, 0, cluster4.right+clusterWidth, (int) (getHeight()/3*2.2));
			cluster6.set(cluster5.right, 0, cluster5.right+clusterWidth, (int) (getHeight()/3*2.2));
		}else if(AMAplication.deviceType==AMAplication.DeviceType.AM3100){
			// Bottom shared by all AM3100 areas, the same as cluster1's in every density branch.
			int posY = (int) (getHeight()/3*1.83);
			cluster2.set(cluster1.right, 0, cluster1.right+clusterWidth, posY);
			cluster3.set(cluster2.right, 0, cluster2.right+clusterWidth, posY);
			cluster4.set(cluster3.right, 0, cluster3.right+clusterWidth, posY);
			cluster5.set(cluster4.right, 0, cluster4.right+clusterWidth, posY);
			cluster6.set(cluster5.right, 0, cluster5.right+clusterWidth, posY);
			cluster7.set(cluster6.right, 0, cluster6.right+clusterWidth, posY);
			cluster8.set(cluster7.right, 0, cluster7.right+clusterWidth, posY);
			cluster9.set(cluster8.right, 0, cluster8.right+clusterWidth, posY);
			cluster10.set(cluster9.right, 0, cluster9.right+clusterWidth, posY);

		}

	}
	
	
	
}
