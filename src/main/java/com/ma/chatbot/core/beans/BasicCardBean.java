/*
 * Holds one card's content as plain fields with no logic. Each original text has a separate
 * translated counterpart that stays null until its own setter is called, so a view can show either
 * one. The card's image is given by url and alternateText, and its buttons by the LinkButton list.
 */
package com.ma.chatbot.core.beans;

import java.util.List;

/**
 * A basic card: title (name), sub title, description, image url with its alternate text, and link
 * buttons; each text beside its translation.
 */
public class BasicCardBean {
    private String name;
    private String subTitle;
    private String description;
    private String url;
    private String alternateText;
    /**
     * This is the very list passed to setLinkButtonList, not a copy, so later changes to that list
     * show here; it is null until set.
     */
    private List<LinkButton> linkButtonList;
    /**
     * The translated fields are set apart from the originals, so setName leaves translatedName
     * unchanged.
     */
    private String translatedName;
    private String translatedSubTitle;
    private String translatedDescription;
    private String translatedAlternateText;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setAlternateText(String alternateText) {
        this.alternateText = alternateText;
    }

    public List<LinkButton> getLinkButtonList() {
        return linkButtonList;
    }

    public void setLinkButtonList(List<LinkButton> linkButtonList) {
        this.linkButtonList = linkButtonList;
    }

    /**
     * Returns null when no translation was stored, so a caller that shows translations needs
     * getName as a fallback.
     */
    public String getTranslatedName() {
        return translatedName;
    }

    public void setTranslatedName(String translatedName) {
        this.translatedName = translatedName;
    }

    public String getTranslatedSubTitle() {
        return translatedSubTitle;
    }

    public void setTranslatedSubTitle(String translatedSubTitle) {
        this.translatedSubTitle = translatedSubTitle;
    }

    public String getTranslatedDescription() {
        return translatedDescription;
    }

    public void setTranslatedDescription(String translatedDescription) {
        this.translatedDescription = translatedDescription;
    }

    public void setTranslatedAlternateText(String translatedAlternateText) {
        this.translatedAlternateText = translatedAlternateText;
    }
}
