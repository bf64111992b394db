/*
 * Hosts one WaveView child, found by id on the first measure, and keeps it square. onMeasure uses
 * the smaller of the offered width and height as the side and hands that size to the child through
 * setSize; onLayout then makes the child fill the layout. startWave and stopWave forward to the
 * child only after it has been found, so calls before the first measure have no effect.
 */
package com.coloros.oppopods.connectiondialog.WaveAnimator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.coloros.oppopods.R;

public class WaveLayout extends ViewGroup {
    private WaveView waveView;
    private int width;
    private int height;

    /**
     * 水波纹动画布局
     */
    public WaveLayout(Context context) {
        this(context, null);
    }

    public WaveLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 播放水波纹动画
     */
    public void startWave() {
        if (waveView != null) {
            waveView.start();
        }
    }

    /**
     * 关闭水波纹动画
     */
    public void stopWave() {
        if (waveView != null) {
            waveView.stop();
        }
    }

    /**
     * @param changed 是否改变
     * @param l       left
     * @param t       top
     * @param r       r
     * @param b       b
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Relies on onMeasure having already looked up the child, since layout follows the measure
        // pass.
        waveView.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    /**
     * @param widthMeasureSpec  宽度设定值
     * @param heightMeasureSpec 高度设定值
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        /*真正宽度和高度值*/
        int realWidth = MeasureSpec.getSize(widthMeasureSpec);
        int realHeight = MeasureSpec.getSize(heightMeasureSpec);
        // For example, a 1080 x 800 offer becomes an 800 x 800 square.
        int size = Math.min(realWidth, realHeight);
        /*设置在一个正方形中显示*/
        setMeasuredDimension(size, size);
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        // Both values are already equal here because the measured size was set square just above.
        width = height = Math.min(width, height);
        /*子类测量*/
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        if (waveView == null) {
            waveView = (WaveView) findViewById(R.id.wave_view);
        }
        waveView.setSize(width, height);
    }
}
