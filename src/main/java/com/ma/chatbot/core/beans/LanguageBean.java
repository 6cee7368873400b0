package com.ma.chatbot.core.beans;

/**
 * One language option in a list. isSelected marks the current choice.
 */
public class LanguageBean {
    private boolean isSelected;
    private String langName;
    private String langCode;

    /**
     * Leaves name and code null and isSelected false.
     */
    public LanguageBean() {
    }

    /**
     * New beans start unselected; call setSelected to mark one.
     */
    public LanguageBean(String langName, String langCode) {
        this.langName = langName;
        this.langCode = langCode;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getLangName() {
        return langName;
    }

    public void setLangName(String langName) {
        this.langName = langName;
    }

    public String getLangCode() {
        return langCode;
    }

    public void setLangCode(String langCode) {
        this.langCode = langCode;
    }

    /**
     * Equality depends only on langCode. Two beans with the same code but different names or
     * selection compare equal. Null, another type or a bean without a code is not equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof LanguageBean && ((LanguageBean) obj).getLangCode() != null && ((LanguageBean) obj).getLangCode().equals(getLangCode())) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        return "LanguageBean{" +
                "isSelected=" + isSelected +
                ", langName='" + langName + '\'' +
                ", langCode='" + langCode + '\'' +
                '}';
    }
}
