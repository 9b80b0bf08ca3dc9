package com.lanvatec.am1000.autolevel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Horizontal level control. A finger drag is turned into steps: every STEP_DP of travel to the
 * right reports +1, to the left -1, with this view's id as the sender. The view shows its pressed
 * state while it is touched.
 */
public class OutputLevel extends ImageView {

    /**
     * Drag distance of one step, in dp.
     */
    private static final float STEP_DP = 20f;

    private InterfaceOutputLevel mListener;
    private float mStepDistance;
    private float mLastX;

    public OutputLevel(Context context, AttributeSet attrs) {
        super(context, attrs);
        mStepDistance = STEP_DP * getResources().getDisplayMetrics().density;
    }

    public void setOutputLevelListener(InterfaceOutputLevel listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                setPressed(true);
                // Keeps a swipeable pager around this control from taking the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                while (event.getX() - mLastX >= mStepDistance) {
                    mLastX += mStepDistance;
                    notifyStep(1);
                }
                while (mLastX - event.getX() >= mStepDistance) {
                    mLastX -= mStepDistance;
                    notifyStep(-1);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void notifyStep(int step) {
        if (mListener != null)
            mListener.onControlLevelScrolled(step, getId());
    }

    /**
     * step is +1 (drag right) or -1 (drag left); senderId is the id of the control.
     */
    public interface InterfaceOutputLevel {
        void onControlLevelScrolled(int step, int senderId);
    }
}
