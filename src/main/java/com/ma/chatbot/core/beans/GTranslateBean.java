/*
 * Records one translation: the source text, its translated text, the language detected for the
 * source, and the language it was translated into.
 */
package com.ma.chatbot.core.beans;

public class GTranslateBean {
    private String sourceText;
    /**
     * All four fields are independent strings, and nothing here checks that translatedText matches
     * translatedIntoLanguage.
     */
    private String translatedText;
    private String detectedSourceLanguage;
    private String translatedIntoLanguage;

    public String getTranslatedText() {
        return translatedText;
    }

    public void setTranslatedText(String translatedText) {
        this.translatedText = translatedText;
    }

    public String getDetectedSourceLanguage() {
        return detectedSourceLanguage;
    }

    public void setDetectedSourceLanguage(String detectedSourceLanguage) {
        this.detectedSourceLanguage = detectedSourceLanguage;
    }

    public String getSourceText() {
        return sourceText;
    }

    public void setSourceText(String sourceText) {
        this.sourceText = sourceText;
    }

    public String getTranslatedIntoLanguage() {
        return translatedIntoLanguage;
    }

    public void setTranslatedIntoLanguage(String translatedIntoLanguage) {
        this.translatedIntoLanguage = translatedIntoLanguage;
    }

    @Override
    public String toString() {
        // Prints every field in single quotes, and a null field appears as 'null'. For example, a
        // bean with only sourceText set to hello reads as sourceText='hello',
        // translatedText='null', and so on.
        return "GTranslateBean{" +
                "sourceText='" + sourceText + '\'' +
                ", translatedText='" + translatedText + '\'' +
                ", detectedSourceLanguage='" + detectedSourceLanguage + '\'' +
                ", translatedIntoLanguage='" + translatedIntoLanguage + '\'' +
                '}';
    }
}
