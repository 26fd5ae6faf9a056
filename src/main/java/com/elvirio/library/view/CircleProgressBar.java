/*
 * Draws a circular progress indicator in place of ProgressBar's own drawing: a full ring stroked
 * in one color and an arc in the other. The arc starts at the top and sweeps clockwise in
 * proportion to progress / getMax(). Default radius, stroke widths and colors are set first and
 * then overwritten by any XML attributes, and onMeasure forces a square and shrinks the radius to
 * fit. progress is written by setProgress or by the looping animator from startProgressAnimator,
 * and each change posts a redraw. When the arc passes 350 degrees, isConvert swaps which color is
 * the ring and which is the arc.
 */
package com.elvirio.library.view;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;

import com.elvirio.library.R;

/**
 * 圆形进度条
 */

public class CircleProgressBar extends ProgressBar {

    private Paint mPaint; // 画笔

    private int mRadius; // 圆形半径，单位：px

    private int mReachedColor; // 进度已经达到的颜色

    private int mUnReachedColor; // 进度未达到的颜色

    private int mReachedHeight; // 进度已经达到的颜色的笔画宽度，单位：px

    private int mUnReachedHeight; // 进度未达到的颜色的笔画宽度，单位：px

    private RectF mArcRectF; // 用于定义的圆弧的形状和大小的界限

    private int mMaxStrokeWidth; // 最大的Stroke值

    /**
     * Held here instead of in ProgressBar's own state. setProgress and the animator both write it,
     * and onDrawCircle reads it.
     */
    private int progress;

    /**
     * When false, the ring uses the unreached color and the arc the reached color; when true, the
     * roles are reversed. It flips each time the arc completes a circle.
     */
    private boolean isConvert = false;
    /**
     * Sweep drawn in the last frame. A value of 360 records that the flip for the current full
     * circle has already happened.
     */
    private int lastSweepAngle;
    private ValueAnimator valueAnimator;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyle);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initDefaultAttrs(context);
        initCustomAttrs(context, attrs);

        // Taken after the XML attributes are read, so custom stroke widths are counted. It
        // reserves room for the stroke in both measuring and drawing.
        mMaxStrokeWidth = Math.max(this.mReachedHeight, this.mUnReachedHeight);
    }


    /**
     * 初始化一些默认值
     *
     * @param context Context上下文
     */
    private void initDefaultAttrs(Context context) {
        mPaint = new Paint();
        mPaint.setAntiAlias(true); // 抗锯齿
        mPaint.setStyle(Paint.Style.STROKE); // 空心圆

        mRadius = dp2px(context, 16); // 圆形半径为16dp
        mReachedHeight = dp2px(context, 2); // 已经达到颜色的笔画高度为2dp
        mUnReachedHeight = dp2px(context, 1); // 未达到颜色的笔画高度为1dp
        mReachedColor = Color.parseColor("#70A800"); // 默认已经达到颜色为 绿色
        mUnReachedColor = Color.parseColor("#CCCCCC"); // 默认未达到颜色为 灰色
    }

    /**
     * 初始化自定义的属性值
     *
     * @param context Context上下文
     * @param attrs   AttributeSet
     */
    private void initCustomAttrs(Context context, AttributeSet attrs) {
        // getIndexCount and getIndex visit only the attributes actually set, and the TypedArray is
        // recycled once they are read.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressBar);

        int indexCount = attributes.getIndexCount();
        for (int i = 0; i < indexCount; i++)
            initAttr(attributes.getIndex(i), attributes);

        attributes.recycle();
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Wanted side = diameter + widest stroke + horizontal padding, used for both dimensions.
        // Example: radius 32 px and strokes of 4 and 2 px with no padding gives 68.
        int width = mRadius * 2 + mMaxStrokeWidth + getPaddingLeft() + getPaddingRight();

        int widthSize = resolveSize(width, widthMeasureSpec);
        int heightSize = resolveSize(width, heightMeasureSpec);

        int viewSize = Math.min(widthSize, heightSize); // 取宽高里的小值
        // The smaller resolved side wins and the radius is recomputed to fit it, so an XML radius
        // is only a preferred size. Example: a 50 px bound with a 4 px stroke gives a radius of
        // (50 - 4) / 2 = 23.
        mRadius = (viewSize - getPaddingLeft() - getPaddingRight() - mMaxStrokeWidth) / 2;

        if (mArcRectF == null) {
            mArcRectF = new RectF();
        }
        // The arc bounds start at the origin; onDrawCircle translates the canvas to position them.
        mArcRectF.set(0, 0, mRadius * 2, mRadius * 2);

        setMeasuredDimension(viewSize, viewSize);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        onDrawCircle(canvas);
    }

    /**
     * 绘制圆形
     *
     * @param canvas 画布
     */
    private void onDrawCircle(Canvas canvas) {
        canvas.save();
        // The stroke is centered on the path, so shifting by half the widest stroke keeps it
        // inside the view at the top and left.
        canvas.translate(getPaddingLeft() + mMaxStrokeWidth / 2,
                getPaddingTop() + mMaxStrokeWidth / 2);
        if (!isConvert) {
            // 初始化未达到部分的画笔
            mPaint.setColor(mUnReachedColor);
            mPaint.setStrokeWidth(mUnReachedHeight);
            canvas.drawCircle(mRadius, mRadius, mRadius, mPaint);

            // 初始化已达到部分的画笔
            mPaint.setColor(mReachedColor);
            mPaint.setStrokeWidth(mReachedHeight);
            // The angle is truncated to an int. With max 100, progress 97 gives 349 and draws a
            // partial arc, while 98 gives 352 and takes the full-circle case.
            int sweepAngle = (int) (progress * 1.0f / getMax() * 360);
            if (sweepAngle > 350) {
                if (lastSweepAngle != 360) {
                    // Angle 270 is the top. A full arc is drawn once and the roles swap. While
                    // progress stays above 350 afterwards, lastSweepAngle is 360, so only the base
                    // ring is drawn and no further flip happens.
                    canvas.drawArc(mArcRectF, 270, 360, false, mPaint);
                    lastSweepAngle = 360;
                    isConvert = !isConvert;
                }
            } else {
                canvas.drawArc(mArcRectF, 270, sweepAngle, false, mPaint);
                lastSweepAngle = sweepAngle;
            }
        } else {
            // With the roles swapped, the ring is in the reached color and a growing arc of the
            // unreached color covers it, so a restarting 0 to 100 run appears to empty the ring.
            mPaint.setColor(mReachedColor);
            mPaint.setStrokeWidth(mReachedHeight);
            canvas.drawCircle(mRadius, mRadius, mRadius, mPaint);

            // 初始化未达到部分的画笔
            mPaint.setColor(mUnReachedColor);
            mPaint.setStrokeWidth(mUnReachedHeight);
            int sweepAngle = (int) (progress * 1.0f / getMax() * 360);
            if (sweepAngle > 350) {
                if (lastSweepAngle != 360) {
                    canvas.drawArc(mArcRectF, 270, 360, false, mPaint);
                    lastSweepAngle = 360;
                    isConvert = !isConvert;
                }
            } else {
                canvas.drawArc(mArcRectF, 270, sweepAngle, false, mPaint);
                lastSweepAngle = sweepAngle;
            }

        }


        canvas.restore();
    }

    @Override
    public void setProgress(int progress) {
        // The value goes to this class's own field, and postInvalidate allows the call from any
        // thread.
        this.progress = progress;
        super.postInvalidate();
    }

    /**
     * 进度条动画
     */
    @SuppressLint("WrongConstant")
    public void startProgressAnimator() {
        // Runs 0 to 100 every 2 s while the view is attached, which matches the default max of
        // 100.
        valueAnimator = ValueAnimator.ofInt(0, 100);
        valueAnimator.setDuration(2000);
        valueAnimator.setRepeatMode(ValueAnimator.RESTART);
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // Remembers the last applied value, so repeated animated values do not trigger a
            // redraw.
            int oldValue;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentValue = Integer.parseInt(animation.getAnimatedValue().toString());
                if (currentValue != oldValue) {
                    // Values above 98 are raised to 100, so 99 is drawn as a full 360 degrees.
                    currentValue = currentValue > 98 ? 100 : currentValue;
                    progress = oldValue = currentValue;
                    postInvalidate();
                }
            }
        });
        valueAnimator.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // An animator created earlier restarts when the view is attached again.
        if (valueAnimator != null) {
            valueAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (valueAnimator != null) {
            // The infinite animator is cancelled so it stops posting redraws for a detached view.
            valueAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    /**
     * 初始化单个属性值
     *
     * @param attr     属性Id
     * @param typedArr TypedArray
     */
    protected void initAttr(int attr, TypedArray typedArr) {
        if (attr == R.styleable.CircleProgressBar_circle_pb_radius) {
            // An attribute present in XML replaces its default. The radius set here is later
            // replaced by the one fitted in onMeasure.
            mRadius = typedArr.getDimensionPixelOffset(attr, mRadius);

        } else if (attr == R.styleable.CircleProgressBar_circle_pb_reachedColor) {
            mReachedColor = typedArr.getColor(attr, mReachedColor);

        } else if (attr == R.styleable.CircleProgressBar_circle_pb_reachedHeight) {
            mReachedHeight = typedArr.getDimensionPixelOffset(attr, mReachedHeight);

        } else if (attr == R.styleable.CircleProgressBar_circle_pb_unReachedColor) {
            mUnReachedColor = typedArr.getColor(attr, mUnReachedColor);

        } else if (attr == R.styleable.CircleProgressBar_circle_pb_unReachedHeight) {
            mUnReachedHeight = typedArr.getDimensionPixelOffset(attr, mUnReachedHeight);
        }
    }

    /**
     * 根据手机的分辨率从 dp(dip) 的单位转成为 px
     *
     * @param context Context上下文
     * @param dpValue dp值
     * @return px值
     */
    private int dp2px(Context context, float dpValue) {
        // The int cast truncates: 1 dp at density 1.5 gives 1 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
    }
}
