/*
 * FrameLayout that reports itself as tall as it is wide. onMeasure reuses the width measure spec
 * for the height, and onSizeChanged passes the width in place of the height to the superclass.
 */
package com.velrabex.statussaver.velrabex.directmessage.Uma_Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SquareFrameLayout extends FrameLayout {
    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(widthMeasureSpec, widthMeasureSpec);

    }
    @Override

    public void onSizeChanged(int w, int h, int oldw, int oldh) {

        // Passing w twice keeps the superclass's size square, matching onMeasure.
        super.onSizeChanged(w, w, oldw, oldh);

    }
}
