/*
 * Holds one image for display: its url, its name and description with their translations, and a
 * selection flag. The getters marked @Override serve MediaBean, so code written against that
 * interface can show an ImageBean. Every field is a String or a boolean, which lets the whole bean
 * go into an Intent extra through Java serialization. No serialVersionUID is declared, so the JVM
 * computes one from the class shape.
 */
package com.ma.chatbot.core.beans;

import java.io.Serializable;

/**
 * One image of an image list or card: url, name and description with their translations, the text
 * to read out, and a selection flag. Passed between screens as a Serializable extra.
 */
public class ImageBean implements MediaBean, Serializable {
    /**
     * There is a getter but no setter for id in this class, so it stays null unless filled by
     * deserialization.
     */
    private String id;
    private String name;
    private String description;
    private String url;
    private String translatedName;
    private String translatedDescription;
    /**
     * This field is separate from the name and description translations, and it is null until
     * setTranslatedMessage is called.
     */
    private String translatedMessage;
    /**
     * The flag starts false and changes only through setSelected.
     */
    private boolean selected;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String getTranslatedName() {
        return translatedName;
    }

    public void setTranslatedName(String translatedName) {
        this.translatedName = translatedName;
    }

    @Override
    public String getTranslatedDescription() {
        return translatedDescription;
    }

    public void setTranslatedDescription(String translatedDescription) {
        this.translatedDescription = translatedDescription;
    }

    public String getTranslatedMessage() {
        return translatedMessage;
    }

    public void setTranslatedMessage(String translatedMessage) {
        this.translatedMessage = translatedMessage;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
