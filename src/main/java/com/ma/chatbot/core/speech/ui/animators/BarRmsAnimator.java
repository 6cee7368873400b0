package com.ma.chatbot.core.speech.ui.animators;

import com.ma.chatbot.core.speech.ui.SpeechBar;

/**
 * Moves one bar's height toward the level of the latest voice loudness, a part of the way on each
 * frame, so the bar rises and falls smoothly.
 */
public class BarRmsAnimator implements BarParamsAnimator {

    /**
     * Loudness range the recognizer reports, in dB: quiet maps to the bar's minimum height, loud
     * to its maximum.
     */
    private static final float QUIET_RMS_DB = -2f;
    private static final float LOUD_RMS_DB = 10f;
    /**
     * Share of the remaining distance covered per frame.
     */
    private static final float STEP = 0.3f;

    private final SpeechBar bar;
    private float targetHeight;
    private boolean running;

    public BarRmsAnimator(SpeechBar bar) {
        this.bar = bar;
        this.targetHeight = bar.getMinHeight();
    }

    @Override
    public void start() {
        running = true;
    }

    @Override
    public void stop() {
        running = false;
        targetHeight = bar.getMinHeight();
        bar.setHeight(bar.getMinHeight());
        bar.update();
    }

    @Override
    public void animate() {
        if (!running)
            return;
        int height = bar.getHeight();
        bar.setHeight(Math.round(height + (targetHeight - height) * STEP));
        bar.update();
    }

    public void onRmsChanged(float rmsdB) {
        if (!running)
            return;
        float level = Math.max(0f, Math.min(1f, (rmsdB - QUIET_RMS_DB) / (LOUD_RMS_DB - QUIET_RMS_DB)));
        targetHeight = bar.getMinHeight() + level * (bar.getMaxHeight() - bar.getMinHeight());
    }
}
