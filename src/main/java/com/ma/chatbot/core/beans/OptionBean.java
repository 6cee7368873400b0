package com.ma.chatbot.core.beans;

/**
 * One suggestion of a list: its id, the value sent as the query, the translated value shown, and a
 * selection flag.
 */
public class OptionBean {
    private String id;
    private String value;
    private String translatedValue;
    private boolean selected;

    public OptionBean() {
    }

    public OptionBean(String id, String value) {
        this.id = id;
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getTranslatedValue() {
        return translatedValue;
    }

    public void setTranslatedValue(String translatedValue) {
        this.translatedValue = translatedValue;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
