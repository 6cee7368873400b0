package com.ma.chatbot.core.speech.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ma.chatbot.core.speech.ui.animators.RmsAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * Five bars that follow the voice loudness while {@link com.ma.chatbot.core.speech.Speech}
 * listens, and rest at their minimum height otherwise.
 */
public class SpeechProgressView extends View {

    /**
     * Maximum height of each bar as a share of the view height; the middle bar is the tallest.
     */
    private static final float[] BAR_MAX_HEIGHTS = {0.45f, 0.75f, 1f, 0.75f, 0.45f};

    private final List<SpeechBar> bars = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int[] colors = {Color.GRAY, Color.GRAY, Color.GRAY, Color.GRAY, Color.GRAY};
    private RmsAnimator animator;

    public SpeechProgressView(Context context) {
        super(context);
    }

    public SpeechProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpeechProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Bar colours from left to right, repeated when fewer than the bars.
     */
    public void setColors(int[] colors) {
        if (colors == null || colors.length == 0)
            return;
        this.colors = colors.clone();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bars.clear();
        int slot = w / BAR_MAX_HEIGHTS.length;
        int barWidth = Math.max(1, slot / 2);
        for (int i = 0; i < BAR_MAX_HEIGHTS.length; i++) {
            bars.add(new SpeechBar(slot * i + slot / 2, h / 2, barWidth, barWidth, Math.round(h * BAR_MAX_HEIGHTS[i])));
        }
        if (animator != null) {
            animator = new RmsAnimator(bars);
            animator.start();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (animator != null)
            animator.animate();
        for (int i = 0; i < bars.size(); i++) {
            SpeechBar bar = bars.get(i);
            paint.setColor(colors[i % colors.length]);
            canvas.drawRoundRect(bar.getRect(), bar.getRadius(), bar.getRadius(), paint);
        }
        if (animator != null)
            invalidate();
    }

    /**
     * The recognizer listens: the bars start following the loudness.
     */
    public void onReadyForSpeech() {
        animator = new RmsAnimator(bars);
        animator.start();
        invalidate();
    }

    public void onRmsChanged(float rmsdB) {
        if (animator != null)
            animator.onRmsChanged(rmsdB);
    }

    /**
     * The session is over: the bars return to rest.
     */
    public void onResultOrOnError() {
        if (animator != null) {
            animator.stop();
            animator = null;
        }
        invalidate();
    }
}
