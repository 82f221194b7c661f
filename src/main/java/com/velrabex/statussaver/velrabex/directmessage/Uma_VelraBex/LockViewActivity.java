package com.velrabex.statussaver.velrabex.directmessage.Uma_VelraBex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The 3x3 pattern view of the lock screen (R.id.lock_9_view). The dots are numbered 1 to 9, left
 * to right and top to bottom, in a square centred in the view. The finger lights each dot it
 * passes over, once; when it lifts, the callback gets the numbers of the lit dots, in order, as a
 * string, for example "1235". Lifting without lighting a dot reports nothing.
 */
public class LockViewActivity extends View {

    public interface PatternCallback {
        void onPatternEntered(String pattern);
    }

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint litPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Integer> litDots = new ArrayList<>();
    private PatternCallback callBack;
    private float fingerX, fingerY;
    private boolean drawing;

    public LockViewActivity(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        dotPaint.setColor(Color.WHITE);
        litPaint.setColor(Color.parseColor("#25D366"));
        linePaint.setColor(Color.parseColor("#25D366"));
        linePaint.setStrokeWidth(6 * density);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setCallBack(PatternCallback callBack) {
        this.callBack = callBack;
    }

    private float cellSize() {
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    // Centre of dot n (1-9).
    private float dotX(int n) {
        return (getWidth() - 3 * cellSize()) / 2 + ((n - 1) % 3 + 0.5f) * cellSize();
    }

    private float dotY(int n) {
        return (getHeight() - 3 * cellSize()) / 2 + ((n - 1) / 3 + 0.5f) * cellSize();
    }

    // The dot under (x, y), or 0 when the point is not close enough to any dot.
    private int dotAt(float x, float y) {
        for (int n = 1; n <= 9; n++) {
            if (Math.hypot(x - dotX(n), y - dotY(n)) < cellSize() * 0.3f) {
                return n;
            }
        }
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        fingerX = event.getX();
        fingerY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                litDots.clear();
                drawing = true;
                // falls through: the first point can light a dot too
            case MotionEvent.ACTION_MOVE:
                int n = dotAt(fingerX, fingerY);
                if (n != 0 && !litDots.contains(n)) {
                    litDots.add(n);
                }
                break;
            case MotionEvent.ACTION_UP:
                drawing = false;
                StringBuilder pattern = new StringBuilder();
                for (int dot : litDots) {
                    pattern.append(dot);
                }
                litDots.clear();
                if (pattern.length() > 0 && callBack != null) {
                    callBack.onPatternEntered(pattern.toString());
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                drawing = false;
                litDots.clear();
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 1; i < litDots.size(); i++) {
            canvas.drawLine(dotX(litDots.get(i - 1)), dotY(litDots.get(i - 1)),
                    dotX(litDots.get(i)), dotY(litDots.get(i)), linePaint);
        }
        if (drawing && !litDots.isEmpty()) {
            int last = litDots.get(litDots.size() - 1);
            canvas.drawLine(dotX(last), dotY(last), fingerX, fingerY, linePaint);
        }
        for (int n = 1; n <= 9; n++) {
            canvas.drawCircle(dotX(n), dotY(n), cellSize() * (litDots.contains(n) ? 0.15f : 0.1f),
                    litDots.contains(n) ? litPaint : dotPaint);
        }
    }
}
