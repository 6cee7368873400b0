/*
 * Starts a view property animation at once and returns the running animator, so callers can attach
 * listeners such as hooks that run when it ends.
 */
package com.ma.chatbot.core.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

public class AppAnimUtil {

    private static final String TAG = AppAnimUtil.class.getSimpleName();

    public static Animator fadeOut(View view) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f);
        objectAnimator.start();
        return objectAnimator;
    }

    public static Animator fadeIn(View view) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f);
        objectAnimator.start();
        return objectAnimator;
    }

    /**
     * With a single value, the animator runs from the view's current translation to that value;
     * with several values, it passes through each one in turn.
     */
    public static Animator translateX(View view, float... values) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, values);
        objectAnimator.start();
        return objectAnimator;
    }

}
