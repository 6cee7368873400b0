package com.torvenor.in.esign2sdk;

/**
 * Settings read by Torvenor.init. The defaults are STAGE, FP and STANDARD. Logo, Aadhaar ID and
 * virtual ID stay null unless set, and while null they are left out of the signing intent.
 */
public class TorvenorConfig {
    TorvenorEnvironment environment = TorvenorEnvironment.STAGE;
    String logo;
    TorvenorServiceMode serviceMode = TorvenorServiceMode.FP;
    TorvenorAuthMode authMode = TorvenorAuthMode.STANDARD;
    String aadhaarId;
    String virtualId;

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public TorvenorEnvironment getEnvironment() {
        return environment;
    }

    /**
     * Torvenor.init accepts only STAGE, SANDBOX and PRODUCTION. Null or any other value makes init
     * throw.
     */
    public void setEnvironment(TorvenorEnvironment environment) {

        this.environment = environment;
    }

    public TorvenorServiceMode getServiceMode() {
        return serviceMode;
    }

    public void setServiceMode(TorvenorServiceMode torvenorServiceMode) {
        this.serviceMode = torvenorServiceMode;
    }

    public String getAadhaarId() {
        return aadhaarId;
    }

    public void setAadhaarId(String aadhaarId) {
        this.aadhaarId = aadhaarId;
    }

    public String getVirtualId() {
        return virtualId;
    }

    public void setVirtualId(String virtualId) {
        this.virtualId = virtualId;
    }

    public TorvenorAuthMode getAuthMode() {
        return authMode;
    }

    public void setAuthMode(TorvenorAuthMode authMode) {
        this.authMode = authMode;
    }
}
