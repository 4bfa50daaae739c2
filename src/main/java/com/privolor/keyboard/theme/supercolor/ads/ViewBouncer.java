package com.privolor.keyboard.theme.supercolor.ads;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.BounceInterpolator;

public class ViewBouncer {



    /**
     * Loops a bounce of 15 pixels upward: 1 s delay, 1 s bounce, then 1 s at rest, so each cycle
     * takes 3 s. Nothing is returned, so the loop ends only when the view detaches or the set is
     * cancelled.
     */
    public static void bounceView(View target) {
        if (target==null) return;

        final float FROM = 0;
        final float PEAK = -15;
        final float TO = 0;

        ObjectAnimator bounceDown = ObjectAnimator.ofFloat(target, View.TRANSLATION_Y, FROM, PEAK, TO);
        bounceDown.setInterpolator(new BounceInterpolator());
        bounceDown.setStartDelay(1000);
        bounceDown.setDuration(1000);
        bounceDown.setRepeatMode(ValueAnimator.RESTART);

        // Holds the view at its rest position for 1 s between bounces.
        ObjectAnimator bounceUp = ObjectAnimator.ofFloat(target, View.TRANSLATION_Y, FROM, FROM);
        bounceUp.setDuration(1000);
        bounceUp.setRepeatMode(ValueAnimator.RESTART);

        // Mutable holder, because the listener can only capture effectively final locals.
        class CancelFlag {
            boolean cancelled;
            CancelFlag(boolean cancelled) {this.cancelled=cancelled;}
        }

        final CancelFlag cancelFlag = new CancelFlag(false);

        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(bounceDown).before(bounceUp);
        animatorSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationCancel(Animator animation) {
                // Cancelling also fires onAnimationEnd, so this flag is what prevents the restart.
                cancelFlag.cancelled = true;
            }

            @Override // each time the animation finishes, the view settles back to FROM position, effecting a repeated bounce with a 1 second delay after each start, while the view stays in its window
            public void onAnimationEnd(Animator animation) {
                if (!cancelFlag.cancelled && target.isAttachedToWindow())
                    animatorSet.start();
            }
        });
        // animator set is played, which in turn (in the above callback, onAnimationEnd) repeats the animatorset after it is done animating
        animatorSet.start();



    }
}
