package com.ma.chatbot.core.speech.ui;

import android.graphics.RectF;

/**
 * One rounded bar of the {@link SpeechProgressView}, centred on (x, y); its height moves between
 * minHeight and maxHeight.
 */
public class SpeechBar {

    private final int x;
    private final int y;
    private final int width;
    private final int minHeight;
    private final int maxHeight;
    private int height;
    private final RectF rect = new RectF();

    public SpeechBar(int x, int y, int width, int minHeight, int maxHeight) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.minHeight = minHeight;
        this.maxHeight = Math.max(minHeight, maxHeight);
        this.height = minHeight;
        update();
    }

    /**
     * Recomputes the drawing rectangle after a height change.
     */
    public void update() {
        rect.set(x - width / 2f, y - height / 2f, x + width / 2f, y + height / 2f);
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = Math.max(minHeight, Math.min(maxHeight, height));
    }

    public int getMinHeight() {
        return minHeight;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public float getRadius() {
        return width / 2f;
    }

    public RectF getRect() {
        return rect;
    }
}
