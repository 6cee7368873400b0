/*
 * Listener for view-based Animation objects that keeps the keyboard icon's visibility in step with
 * a fade. The icon is made visible when any animation starts, and hidden at the end only for
 * FADE_OUT.
 */
package com.ma.chatbot.core.animation.listeners;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

public class KeyboardAnimationListener implements Animation.AnimationListener {

    public static final int FADE_IN = 1;
    public static final int FADE_OUT = 2;

    private ImageView iv_keyboard;
    private int animType = 0;

    public KeyboardAnimationListener(int animType, ImageView iv) {
        this.animType = animType;
        iv_keyboard = iv;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // make keyboard visible
        iv_keyboard.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Any other type, including the default 0, leaves the icon visible after the animation.
        if(FADE_OUT == animType) {
            iv_keyboard.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
