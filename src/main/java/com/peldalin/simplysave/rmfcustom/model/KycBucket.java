/*
 * Mutable holder of three strings for one KYC outcome. It has no constructor logic or validation,
 * so an unset field stays null, and getKycCallBack then leaves that key out of its JSON.
 */
package com.peldalin.simplysave.rmfcustom.model;

/**
 * Consumed by getKycCallBack, which emits reason, status (from kycStatus) and bucketid.
 */
public class KycBucket {
    private String bucketId;
    private String kycStatus;
    private String reason;

    public String getBucketId() {
        return bucketId;
    }

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    public String getKycStatus() {
        return kycStatus;
    }

    public void setKycStatus(String kycStatus) {
        this.kycStatus = kycStatus;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
