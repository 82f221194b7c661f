// Stand-in for XuanImageView (com.allenxuan.xuanyihuang.xuanimageview), a zoomable image view that
// can't be had here: an ImageView that zooms to twice its size on a double tap and zooms back after
// the double-tap delay.
package com.allenxuan.xuanyihuang.xuanimageview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class XuanImageView extends ImageView {
    private int doubleTapScaleRunnableDelay = 0;
    private final Runnable zoomOut = () -> {
        setScaleX(1f);
        setScaleY(1f);
    };
    private final GestureDetector detector;

    public XuanImageView(Context context) {
        this(context, null);
    }

    public XuanImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                removeCallbacks(zoomOut);
                if (getScaleX() > 1f) {
                    zoomOut.run();
                } else {
                    setScaleX(2f);
                    setScaleY(2f);
                    if (doubleTapScaleRunnableDelay > 0) {
                        postDelayed(zoomOut, doubleTapScaleRunnableDelay);
                    }
                }
                return true;
            }
        });
    }

    public void setDoubleTapScaleRunnableDelay(int delay) {
        doubleTapScaleRunnableDelay = delay;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
