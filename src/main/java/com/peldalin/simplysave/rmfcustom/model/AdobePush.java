/*
 * Plain holder for four push values: the call-to-action link, its type, and the message and
 * delivery ids, matching keys the messaging service reads from push data. Every field stays null
 * until its setter runs.
 */
package com.peldalin.simplysave.rmfcustom.model;

public class AdobePush {

    private String cta;
    private String messageId;
    private String deliveryId;
    private String ctaType;

    public String getCta() {
        return cta;
    }

    public void setCta(String cta) {
        this.cta = cta;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getDeliveryId() {
        return deliveryId;
    }

    public void setDeliveryId(String deliveryId) {
        this.deliveryId = deliveryId;
    }

    public String getCtaType() {
        return ctaType;
    }

    public void setCtaType(String ctaType) {
        this.ctaType = ctaType;
    }
}
