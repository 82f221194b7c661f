/*
 * ViewPager page animation in one of four styles, fixed at construction. ViewPager calls
 * transformPage for each page with its offset from the current page: 0 is centered, -1 is one page
 * left, 1 is one page right. The chosen style sets rotation, alpha, translation and scale from
 * that offset. Depth, zoom and slide-over reset pages outside their range to neutral values, so a
 * reused page keeps no old transform; flow sets only rotation.
 */
package com.velrabex.statussaver.velrabex.directmessage.Uma_Utils;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class TransitionPageTransformer implements ViewPager.PageTransformer {
    private final TransitionType transitionType;

    public enum TransitionType {
        FLOW,
        DEPTH,
        ZOOM,
        SLIDE_OVER
    }

    /**
     * A null type makes the switch in transformPage throw NullPointerException.
     */
    public TransitionPageTransformer(TransitionType type) {
        super();
        transitionType = type;
    }

    @Override
    public void transformPage(View view, float position) {
        switch (transitionType) {
            case FLOW:
                flowTransition(view, position);
                return;
            case DEPTH:
                depthTransition(view, position);
                return;
            case ZOOM:
                zoomTransition(view, position);
                return;
            case SLIDE_OVER:
                slideOverTransition(view, position);
                return;
            default:
                return;
        }
    }


    /**
     * Tilts 30 degrees per page of offset, against the direction of travel. At 0.5 the page sits
     * at -15 degrees.
     */
    private void flowTransition(View view, float position) {

        view.setRotationY(position * -30.0f);
    }

    private void depthTransition(View view, float position) {
        // Only the page entering from the right is animated; the current and left pages stay
        // neutral. Its translation cancels the pager's slide, so it fades and grows in place
        // behind the outgoing page. Example at 0.25: alpha 0.75, translation -0.25 of the width,
        // scale 0.75 + 0.75 × 0.25 = 0.9375.
        if (position > 0.0f && position < 1.0f) {

            final float alpha = 1.0f - position;

            final float pageTranslation = view.getWidth() * -position;

            final float scale = 0.75f + (1.0f - Math.abs(position)) * 0.25f;

            view.setAlpha(alpha);
            view.setTranslationX(pageTranslation);
            view.setScaleX(scale);
            view.setScaleY(scale);
        } else {
            view.setAlpha(1.0f);
            view.setTranslationX(0.0f);
            view.setScaleX(1.0f);
            view.setScaleY(1.0f);
        }
    }

    private void zoomTransition(View view, float position) {
        // Pages beyond one page away are off screen, so they are reset to neutral.
        if (position < -1.0f || position > 1.0f) {
            view.setAlpha(1.0f);
            view.setTranslationX(0.0f);
            view.setScaleX(1.0f);
            view.setScaleY(1.0f);
        } else {

            final float scaleFactor = 0.85f;
            // Scale falls with the offset but never below 0.85, reaching that floor at 0.15.
            // Example at 0.1: scale 0.9, margins 5% of the width and 5% of the height.
            final float scale = Math.max(scaleFactor, 1.0f - Math.abs(position));

            final float vertMargin = view.getHeight() * (1.0f - scale) / 2;
            final float horzMargin = view.getWidth() * (1.0f - scale) / 2;

            final float pageTranslation;
            // Shifting toward the center closes the gap left by shrinking. At 0.1 the translation
            // is -0.05 of the width plus 0.025 of the height.
            if (position < 0) {
                pageTranslation = horzMargin - vertMargin / 2;
            } else {
                pageTranslation = -horzMargin + vertMargin / 2;
            }

            // Maps scale 0.85 to 1 linearly onto alpha 0.5 to 1. At scale 0.9, alpha is 0.5 +
            // (0.05 / 0.15) × 0.5, about 0.667.
            final float alpha = 0.5f + (((scale - scaleFactor) / (1.0f - scaleFactor)) * (1.0f - 0.5f));

            view.setAlpha(alpha);
            view.setTranslationX(pageTranslation);
            view.setScaleX(scale);
            view.setScaleY(scale);
        }
    }

    private void slideOverTransition(View view, float position) {
        // Only the page leaving to the left is animated. Its translation cancels the pager's
        // slide, so it stays put, shrinking and fading while the next page slides over it.
        if (position < 0.0f && position > -1.0f) {

            final float scaleFactor = 0.85f;
            // Equals 0.85 + 0.15 × (1 - |position|). At -0.4 that gives scale 0.94, opacity 0.6
            // and a translation of 0.4 of the width.
            final float scale = scaleFactor + (1 - scaleFactor) * Math.abs(Math.abs(position) - 1.0f);

            // Opacity never drops below 0.35; at -0.8 it is held at 0.35 instead of 0.2.
            final float opacity = Math.max(0.35f, 1.0f - Math.abs(position));

            final float pageWidth = -view.getWidth();
            final float pageTranslation = pageWidth * position;
            final float pageCorrection = pageTranslation > pageWidth ? pageTranslation : 0.0f;

            view.setAlpha(opacity);
            view.setTranslationX(pageCorrection);
            view.setScaleX(scale);
            view.setScaleY(scale);
        } else {
            view.setAlpha(1.0f);
            view.setTranslationX(0.0f);
            view.setScaleX(1.0f);
            view.setScaleY(1.0f);
        }
    }
}
