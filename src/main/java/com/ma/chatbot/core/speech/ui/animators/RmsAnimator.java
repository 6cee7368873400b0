/*
 * Fans each call out to one BarRmsAnimator per SpeechBar, so a whole set of bars is started,
 * stopped, animated and fed RMS levels together. The per-bar animators are built once in the
 * constructor, in the order of the given list, and every later call visits them in that same
 * order.
 */
package com.ma.chatbot.core.speech.ui.animators;

import com.ma.chatbot.core.speech.ui.SpeechBar;

import java.util.ArrayList;
import java.util.List;

public class RmsAnimator implements BarParamsAnimator {

    private final List<BarRmsAnimator> barAnimators = new ArrayList<>();

    /**
     * Creates a RMS bars animator
     *
     * @param bars bars to animate
     */
    public RmsAnimator(List<SpeechBar> bars) {
        for (SpeechBar bar : bars) {
            barAnimators.add(new BarRmsAnimator(bar));
        }
    }

    @Override
    public void start() {
        for (BarRmsAnimator animator : barAnimators) {
            animator.start();
        }
    }

    @Override
    public void stop() {
        for (BarRmsAnimator animator : barAnimators) {
            animator.stop();
        }
    }

    @Override
    public void animate() {
        for (BarRmsAnimator animator : barAnimators) {
            animator.animate();
        }
    }

    /**
     * Passes the same rmsdB value unchanged to every per-bar animator.
     */
    public void onRmsChanged(float rmsdB) {
        for (BarRmsAnimator animator : barAnimators) {
            animator.onRmsChanged(rmsdB);
        }
    }
}
