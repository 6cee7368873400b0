package com.peldalin.simplysave.rmfcustom.model;

/**
 * Consumed by getKycCallBack, which emits reason, status (from kycStsus) and bucketid.
 */
public class KycBucket {
    private String bucketId;
    private String kycStsus;
    private String reason;

    public String getBucketId() {
        return bucketId;
    }

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    public String getKycStsus() {
        return kycStsus;
    }

    public void setKycStsus(String kycStsus) {
        this.kycStsus = kycStsus;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
