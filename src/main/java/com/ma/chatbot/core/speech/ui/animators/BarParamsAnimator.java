/*
 * Lifecycle contract for speech-bar animators: start, stop and an animate step.
 */
package com.ma.chatbot.core.speech.ui.animators;

public interface BarParamsAnimator {

    void start();

    void stop();

    void animate();
}
