/*
 * Holds one image setting, the chat screen background, as a string that stays null until set.
 */
package com.ma.chatbot.core.beans;

public class ImageConfig {
    private String imageChatScreenBackground;

    public String getImageChatScreenBackground() {
        return imageChatScreenBackground;
    }

    public void setImageChatScreenBackground(String imageChatScreenBackground) {
        this.imageChatScreenBackground = imageChatScreenBackground;
    }
}
