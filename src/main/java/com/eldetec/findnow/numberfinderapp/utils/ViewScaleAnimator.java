/*
 * Shows or hides a view by scaling it to full size or to zero on API 14 and later, and by toggling
 * visibility on older versions. The scaled path never changes visibility, so show makes a view
 * appear there only if it is already VISIBLE.
 */
package com.eldetec.findnow.numberfinderapp.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Build;
import android.view.View;

public class ViewScaleAnimator {

    /**
     * @param view to animate
     */
    public static void show(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // No duration is set, so show uses the ViewPropertyAnimator default while hide runs
            // for 200 ms; the empty listener replaces any listener left on the view's animator.
            view.animate()
                    .scaleY(1)
                    .scaleX(1)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                        }
                    })
                    .start();
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @param view to animate
     */
    public static void hide(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            view.animate()
                    .scaleY(0)
                    .scaleX(0)
                    .setDuration(200)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                        }
                    })
                    .start();
        } else {
            // INVISIBLE keeps the view's layout space, just as the scaled-to-zero path does.
            view.setVisibility(View.INVISIBLE);
        }
    }
}
