/*
 * Custom Android view that draws a list of Bar objects as vertical bars with labels, keeps the
 * drawing in a cached bitmap, and lets the user adjust one bar by touch. The bitmap is rebuilt
 * only when none exists yet or when shouldUpdate is set; setBars and setBar set that flag and
 * request a redraw. A long press selects the bar under the finger. Each later fling moves that
 * bar's value and gain by one step, writes the change into the global cluster config when one is
 * attached, and notifies the InterfaceBarGraph callback. A single tap, or the TimeOut firing after
 * BAR_TIMEOUT, ends the adjustment and reports the final value.
 */
package com.lanvatec.am1000.graph;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.lanvatec.am1000.AMAplication;
import com.lanvatec.am1000.R;
import com.lanvatec.am1000.data.BeanCluster;
import com.lanvatec.am1000.data.ExportObject;
import com.lanvatec.am1000.events.GlobalGainChangeEvent;
import com.lanvatec.am1000.utils.TimeOut;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Bar graph class that creates a bar graph according to the values that are assigned to it.
 */
public class BarGraph extends View implements GestureDetector.OnGestureListener {

    //////////////////////////////////////////////
    //
    // Constants
    //
    //////////////////////////////////////////////

    private static final int BAR_TIMEOUT = 10000;
    /**
     * Text size for the labels under the bars, applied with paint.setTextSize in onDraw.
     */
    private static final int DEFAULT_TEXT_SIZE = 25;
    /**
     * Text size for the value text drawn above each bar when showBarText is true.
     */
    private static final int DEFAULT_TEXT_BUBBLE_SIZE = 40;

    //////////////////////////////////////////////
    //
    // Members
    //
    //////////////////////////////////////////////

    /**
     * Array that saves the values of the info that is used when drawing the bars.
     */
    private ArrayList<Bar> bars = new ArrayList<Bar>();
    /**
     * Class used for the creating of the bars.
     */
    private Paint paint = new Paint();
    /**
     * Path used when detecting touch.
     */
    private Path path = new Path();
    /**
     * Class used for tracking movement on screen.
     */
    private GestureDetectorCompat mDetector;
    /**
     * Defines if the view is intercepting the touch.
     */
    private boolean shouldIntercept;
    /**
     * Cached drawing of the graph.
     */
    private Bitmap fullImage;
    /**
     * Rectangle
     */
    private Rect barRect, textBounds = new Rect();
    /**
     * Toast reference. Reused.
     */
    private Toast mToast;
    /**
     * Space reserved below the bars for the labels.
     */
    private float bottomPadding;
    /**
     * save the selected bar
     */
    private Bar mSelectedBar;
    /**
     * Whether the value text is drawn above each bar
     */
    private boolean showBarText = true;
    /**
     * Define whether should Update
     */
    private boolean shouldUpdate = false;
    /**
     * Define the unit
     */
    private String unit = "";

    private Boolean append = false;
    /**
     * When false, onTouchEvent returns false, so no gesture reaches the detector and the parent
     * view can handle the touch.
     */
    private boolean canTouch = true;
    /**
     * Define the config type of content
     */
    private int configType;
    /**
     * Fires timeRunnable, which deselects the bar, unless onLongPress or onFling restarts it
     * first.
     */
    private TimeOut mTimeOut;
    /**
     * Color selector
     */
    private int mColorSelector = Color.CYAN;
    /**
     * Setting these does not redraw by itself; the new sizes are used the next time the bitmap is
     * rebuilt.
     */
    private float mTextSize = DEFAULT_TEXT_SIZE, mTextBubbleSize = DEFAULT_TEXT_BUBBLE_SIZE;
    /**
     * Color of the labels under the bars; textColor is used for the value text above them.
     */
    private int mColorTextBar = Color.BLACK;


    /**
     * callback of the interface bar graph
     */
    private InterfaceBarGraph mCallback;
    /**
     * Null until setGlobalConfig is called; onFling writes cluster changes only when it is set.
     */
    private ExportObject mGlobalConfig;

    /**
     * Graph-wide limits that stay -1 until setMaxValue/setMinValue are called; onFling checks them
     * only for a bar whose value equals its gain.
     */
    private float mMaxValue = -1;
    private float mMinValue = -1;


    private int textColor = Color.BLACK;


    public BarGraph(Context context) {
        super(context);
        // The gesture detector is created only outside the layout editor's edit mode.
        if (!isInEditMode()) {
            mDetector = new GestureDetectorCompat(context, this);
        }
        // Field initializers run before the constructor body, so timeRunnable is already assigned
        // when it is passed here.
        mTimeOut = new TimeOut(timeRunnable, BAR_TIMEOUT);
    }

    public BarGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            mDetector = new GestureDetectorCompat(context, this);
        }
        mTimeOut = new TimeOut(timeRunnable, BAR_TIMEOUT);

    }


    /**
     * Only requests a redraw; because shouldUpdate is left unchanged, the cached bitmap is shown
     * again unless an update is pending.
     */
    public void reset() {
        invalidate();
    }

    public void setTextBarSize(float size) {
        this.mTextSize = size;
    }

    public void setBubbleTextSize(float size) {
        this.mTextBubbleSize = size;
    }

    public void setShowBarText(boolean show) {
        this.showBarText = show;
    }

    /**
     * @return get content config type
     */
    public int getConfigType() {
        return configType;
    }

    /**
     * Setting configuration type for the content
     *
     * @param configType
     */
    public void setConfigType(int configType) {
        this.configType = configType;
    }

    /**
     * Stores the caller's list itself, so later changes to that list appear at the next rebuild;
     * postInvalidate allows the call from a non-UI thread.
     */
    public void setBars(ArrayList<Bar> bars) {
        this.bars = bars;
        shouldUpdate = true;
        postInvalidate();
    }

    /**
     * Splits a label at "-" into two lines when there are exactly two parts; for example "21 - 25"
     * gives "21 " and " 25", while "OFF" or "1-2-3" stays a single line.
     */
    private String[] getFormatName(String namebar) {
        String[] nameFormat = namebar.split("-");
        if (nameFormat.length != 2) {
            nameFormat = new String[]{namebar};
        } else {
            Log.d("RBM", " Format name = > " + nameFormat[0] + "\n-\n" + nameFormat[1]);
        }

        return nameFormat;
    }

    /**
     * Steps the bar at list index cluster by one. The result is the new value, -1 if the index is
     * out of range or the value would drop below 0, or 21 if it would exceed 20; in those cases
     * the bar is unchanged, so a bar at 20 that is increased returns 21 and stays at 20.
     */
    public int setBar(boolean increase, int cluster) {
        if (cluster >= bars.size()) {
            return -1;
        }
        float currentValue = bars.get(cluster).getValue();
        if (increase) {
            currentValue += 1;
            if (currentValue > 20) {
                return 21;
            }
        } else {
            currentValue -= 1;
            if (currentValue < 0) {
                return -1;
            }
        }
        bars.get(cluster).setValue(currentValue);
        shouldUpdate = true;
        postInvalidate();
        return (int) currentValue;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getUnit() {
        return unit;
    }

    public void appendUnit(Boolean appendUnit) {
        this.append = appendUnit;
    }

    public Boolean isAppended() {
        return append;
    }

    public ArrayList<Bar> getBars() {
        return bars;
    }

    public void setCanTouch(boolean canTouch) {
        this.canTouch = canTouch;
    }

    public boolean canTouch() {
        return canTouch;
    }

    @Override
    public void onDraw(Canvas screen) {
        // The bitmap matches the view size and is rebuilt only when missing or flagged;
        // createBitmap throws for a zero width or height, so the view must be laid out first.
        if (fullImage == null || shouldUpdate) {
            fullImage = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas can = new Canvas(fullImage);
            can.drawColor(0);

            Rect tempRect = new Rect();
            paint.setTextSize(mTextSize);
            paint.getTextBounds("1", 0, 1, tempRect);
            // The scale starts at 5, so small values are not stretched to full height; a value of
            // 3 with no larger bar fills 60% of max.
            float maxValue = 5, width, hPad = 10;
            int x = 5, y = 5;
            // Reserves 50 px plus the height of a label digit below the bars; a digit 18 px high
            // gives 68.
            bottomPadding = 50 + Math.abs(tempRect.top - tempRect.bottom);
            float max;
            if (showBarText) {
                paint.setTextSize(mTextBubbleSize);
                paint.getTextBounds("1", 0, 1, tempRect);
                // With value text shown, the bar area also leaves room for one line of that text
                // and a 20 px gap above the tallest bar.
                max = getHeight() - bottomPadding - Math.abs(tempRect.top - tempRect.bottom) - 20;
            } else {
                max = getHeight() - bottomPadding;
            }

            paint.setColor(Color.BLACK);
            paint.setStrokeWidth(2);
            paint.setAlpha(50);
            paint.setAntiAlias(true);
            // Faint baseline (alpha 50) drawn 10 px below the bar bottoms.
            can.drawLine(0, getHeight() - bottomPadding + 10, getWidth(), getHeight() - bottomPadding + 10, paint);
            // Each bar has hPad on both sides; a 600 px view with 4 bars gives (600 - 80) / 4 =
            // 130 px per bar. With no bars, the loops below do not run and only the baseline is
            // drawn.
            width = (getWidth() - (2 * hPad * bars.size())) / bars.size();
            int index = 0;
            for (Bar p : bars) {
                if (maxValue < p.getValue()) {
                    maxValue = p.getValue();
                }
            }
            barRect = new Rect();
            // The path is cleared once per rebuild and gains one rectangle per bar in the loop
            // below.
            path.reset();
            for (Bar p : bars) {
                // The left edge is 2*hPad*index + hPad + index*width, so with a width of 130 the
                // second bar spans 160..290. A value of 0 is drawn at 10% of the usable height
                // instead of 0.
                barRect.set((int) (hPad * 2 * index + hPad + index * width),
                        (int) (getHeight() - bottomPadding - (p.getValue() == 0 ? .1 : p.getValue() / maxValue) * max),
                        (int) (hPad * 2 * index + hPad + (index + 1) * width),
                        (int) (getHeight() - bottomPadding));

                // The touch area grows by 5 px on the left, right and bottom. The top stays at
                // barRect.top because y and x are equal.
                RectF touchRect = new RectF(barRect.left - x, barRect.top + y - x, barRect.right + x, barRect.bottom + x);
                path.addRect(touchRect, Path.Direction.CW);
                p.setPath(path);
                // Integer copy of the padded touch area; onLongPress uses it to clip the bar's
                // path during hit testing.
                Region r = new Region(barRect.left - x, barRect.top + y - x, barRect.right + x, barRect.bottom + x);
                p.setRegion(r);
                paint.setColor(p.getColor());
                paint.setAlpha(255);

                can.drawRect(barRect, paint);
                paint.setTextSize(mTextSize);
                paint.setColor(mColorTextBar);
                String[] nameFormat = getFormatName(p.getName());

                // The first label line is drawn 25 px above the bottom edge, and a second line
                // from getFormatName uses the bottom edge as its baseline.
                can.drawText(nameFormat[0], (int) ((barRect.left + barRect.right) / 2 - paint.measureText(nameFormat[0]) / 2), getHeight() - 25, paint);
                if(nameFormat.length == 2)
                    can.drawText(nameFormat[1], (int) ((barRect.left + barRect.right) / 2 - paint.measureText(nameFormat[1]) / 2), getHeight() , paint);

                if (showBarText) {
                    paint.setTextSize(mTextBubbleSize);
                    paint.setColor(textColor);
                    // The unit is placed before the value, which is truncated toward zero, so 7.6
                    // shows as "7"; a value of exactly 0.1f, as set by ClusterInfo.nullBar, shows
                    // "OFF".
                    String valueText = p.getValue() != .1f ? unit + (int) p.getValue() : "OFF";
                    paint.getTextBounds(valueText, 0, valueText.length() - 1, textBounds);
                    can.drawText(valueText, (int) ((barRect.left + barRect.right) / 2 - paint.measureText(valueText) / 2), barRect.top - 10, paint);
                }

                // The selected bar gets a translucent overlay (alpha 130) that covers its padded
                // touch area, not only the bar.
                if (p.isSelected()) {
                    paint.setColor(mColorSelector);
                    paint.setAlpha(130);
                    can.drawRect(touchRect, paint);
                    paint.setAlpha(255);
                }
                index += 1;
            }

            // Clearing the flag makes later invalidate calls reuse the bitmap until something
            // marks it stale again.
            shouldUpdate = false;
        }
        screen.drawBitmap(fullImage, 0, 0, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canTouch) return false;
        mDetector.onTouchEvent(event);
        // Consumes every event while touch is enabled, so the detector sees whole gesture
        // sequences for long press, fling and tap.
        return true;
    }


    public void setInterfaceBarGraph(InterfaceBarGraph callback) {
        mCallback = callback;
    }

    /**
     * Copies the reference held in AMAplication.globalConfig at call time; a later reassignment of
     * that static is not seen here.
     */
    public void setGlobalConfig() {
        mGlobalConfig = AMAplication.globalConfig;
    }

    public ExportObject getGlobalConfig() {
        return mGlobalConfig;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Acts only after a long press has started an adjustment: it reports the final value while
        // mSelectedBar is still set, then clears the selection and redraws.
        if (shouldIntercept) {
            shouldIntercept = false;
            if (mCallback != null && mSelectedBar != null)
                mCallback.onResizeFinished(mSelectedBar.getId(), mSelectedBar.getValue());
            shouldUpdate = true;
            mSelectedBar = null;
            setSelectedBar(-1);
        }
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return true;
    }

    /**
     * Marks only bars whose id matches as selected, so -1 deselects every bar whose id is not -1.
     */
    private void setSelectedBar(int id) {
        for (Bar b : bars) {
            if (b.getId() == id) b.setSelected(true);
            else b.setSelected(false);
        }
        invalidate();
    }

    /**
     * Restarts the inactivity timer and selects the non-off bar under the finger. Because the
     * padded areas of adjacent bars do not overlap, at most one bar matches; a press outside every
     * bar leaves none selected.
     */
    @Override
    public void onLongPress(MotionEvent e) {
        mTimeOut.startAndReset();

        shouldIntercept = true;
        mSelectedBar = null;
        // Hit testing uses integer touch coordinates.
        lastPoint = new Point();
        lastPoint.x = (int) e.getX();
        lastPoint.y = (int) e.getY();
        for (Bar b : bars) {
            Region r = new Region();
            // Region.setPath clips the bar's path to its own padded region, so only that bar's
            // area is tested.
            r.setPath(b.getPath(), b.getRegion());
            // Bars flagged isOff, such as those from ClusterInfo.nullBar, can never be selected.
            if (r.contains(lastPoint.x, lastPoint.y)&& !b.isOff) {
                if (mCallback != null)
                    mCallback.onBarSelected(b.getId(), b.getRegion().getBounds(), bottomPadding);
                b.setSelected(true);
                mSelectedBar = b;
                shouldUpdate = true;
            } else
                b.setSelected(false);
        }
        invalidate();
    }

    public int getColorSelector() {
        return mColorSelector;
    }

    public void setColorSelector(int colorSelector) {
        this.mColorSelector = colorSelector;
    }

    private Point lastPoint;

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {


        // Flings do nothing unless a long press has selected a bar; each accepted fling restarts
        // the deselect timer and moves the value by exactly one step, whatever its length or
        // speed.
        if (shouldIntercept && mSelectedBar != null) {
            mTimeOut.startAndReset();
            // Upward fling raises the bar, downward fling lowers it
            int value = e2.getY() - e1.getY() < 0 ? 1 : -1;

            // maxOutputValue equals the cluster output only when the cluster gain is 0, so a
            // cluster with gain 0 and output 12 cannot be raised past 12.
            if (mSelectedBar.getValue() == mSelectedBar.getMaxOutputValue() && value == 1) {

                if (mToast != null) mToast.cancel();
                mToast = Toast.makeText(getContext(), getContext().getString(R.string.txt_max_gain_for_cluster), Toast.LENGTH_SHORT);
                mToast.show();
                return true;
            }

            // A value equal to the gain means the bar was built from gain rather than output, so
            // the graph-wide limits apply; otherwise the bar's own limits from
            // convertClusterToBarChart apply.
            if (mSelectedBar.getValue() == mSelectedBar.getGain()) {
                if (mSelectedBar.getValue() >= mMaxValue && value == 1) {
                    if (mToast != null) mToast.cancel();
                    mToast = Toast.makeText(getContext(), getContext().getString(R.string.txt_max_value), Toast.LENGTH_SHORT);
                    mToast.show();
                    return true;
                } else if (mSelectedBar.getValue() <= mMinValue && value == -1) {
                    if (mToast != null) mToast.cancel();
                    mToast = Toast.makeText(getContext(), getContext().getString(R.string.txt_min_value), Toast.LENGTH_SHORT);
                    mToast.show();
                    return true;
                }
            } else {
                if (value == -1 && mSelectedBar.getValue() <= mSelectedBar.getMinValue()) {
                    if (mToast != null) mToast.cancel();
                    mToast = Toast.makeText(getContext(), getContext().getString(R.string.txt_min_value), Toast.LENGTH_SHORT);
                    mToast.show();
                    return true;
                } else if (value == 1 && mSelectedBar.getValue() >= mSelectedBar.getMaxValue()) {
                    if (mToast != null) mToast.cancel();
                    mToast = Toast.makeText(getContext(), getContext().getString(R.string.txt_max_value), Toast.LENGTH_SHORT);
                    mToast.show();
                    return true;
                }

            }

            // Value and gain move together. The cluster stores gain as 20 minus the bar gain, the
            // reverse of convertClusterToBarChart; for example, a bar gain of 15 is stored as 5.
            // Bar ids are cluster numbers (device slots), not places in the sorted cluster list.
            mSelectedBar.setValue(mSelectedBar.getValue() + value);
            mSelectedBar.setGain(mSelectedBar.getGain() + value);
            // The cluster is looked up by bar id in the attached config and updated before the
            // callback runs, so listeners see the stored change.
            if (mGlobalConfig != null) {
                BeanCluster cluster = mGlobalConfig.getClusterById(mSelectedBar.getId());
                cluster.setGain(20 - mSelectedBar.getGain());
                cluster.setOutput((int) mSelectedBar.getValue());
            }
            shouldUpdate = true;
            mCallback.onResizingBar(mSelectedBar.getId(), mSelectedBar.getGain(), configType);
            invalidate();
        }
        return false;
    }

    /**
     * Called when the timer fires; reports the final value and forces a rebuild so the selection
     * overlay disappears.
     */
    public void deselectBar() {
        if (mSelectedBar != null) {
            mSelectedBar.setSelected(false);
            shouldUpdate = true;
            mCallback.onResizeFinished(mSelectedBar.getId(), mSelectedBar.getValue());
            mSelectedBar = null;
            invalidate();
        }
    }

    public float getMaxValue() {
        return mMaxValue;
    }

    public void setMaxValue(int maxValue) {
        this.mMaxValue = maxValue;
    }

    public float getMinValue() {
        return mMinValue;
    }

    public void setMinValue(int minValue) {
        this.mMinValue = minValue;
    }

    /**
     * Callbacks used by this view: onBarSelected after a long press selects a bar, onResizingBar
     * after each fling step with the new gain, and onResizeFinished on a tap or timeout with the
     * final value.
     */
    public interface InterfaceBarGraph {
        void onBarSelected(int id, Rect rect, float bottomPadding);

        void onResizeFinished(int id, float newValue);

        void onResizingBar(int id, float newGain, int configType);

        void onClickBar(int pos);
    }

    /**
     * Raises the output of every cluster in the global config by one, whatever globalGain is;
     * globalGain is only carried in the posted EventBus event. setGlobalConfig must have attached
     * a non-null config first.
     */
    public void addGainToAllBars(int globalGain){
        for (BeanCluster clusterInfo : mGlobalConfig.getClusterList()) {
            clusterInfo.setOutput(clusterInfo.getOutput() + 1);
        }
        needToShowRedText = true;
        EventBus.getDefault().post(new GlobalGainChangeEvent(globalGain));
        invalidate();
    }

    /**
     * Lowers each cluster output by one and posts the same event as addGainToAllBars; it needs an
     * attached config in the same way.
     */
    public void subGainToAllBars(int globalGain) {
        for (BeanCluster clusterInfo : mGlobalConfig.getClusterList()) {
            clusterInfo.setOutput(clusterInfo.getOutput() - 1);
        }
        needToShowRedText = true;
        EventBus.getDefault().post(new GlobalGainChangeEvent(globalGain));
        invalidate();
    }

    /**
     * Set by the global gain methods and cleared only through setNeedToShowRedText; this view only
     * exposes the flag.
     */
    private boolean needToShowRedText;

    public boolean isNeedToShowRedText() {
        return needToShowRedText;
    }

    public void setNeedToShowRedText(boolean needToShowRedText) {
        this.needToShowRedText = needToShowRedText;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }
    /**
     * Run by mTimeOut when no long press or fling has restarted it in time.
     */
    public Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            deselectBar();
        }
    };

    /**
     * Stops a pending timeout, so deselectBar will not be called by the timer.
     */
    public void cancelTimer(){
        if(mTimeOut != null){
            mTimeOut.stop();
        }
    }
}
