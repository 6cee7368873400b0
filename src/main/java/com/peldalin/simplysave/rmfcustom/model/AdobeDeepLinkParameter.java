/*
 * Mutable holder for the attribution values of one deep link plus a few related fields.
 * AdobeUtils.getAdobeDeepLinkParameter fills six of them: rcid, rmf_source, rmf_medium,
 * rmf_campaign, adgr and kwd. Each comes from the query key named in Constants, and a key absent
 * from the query leaves its field null.
 */
package com.peldalin.simplysave.rmfcustom.model;

public class AdobeDeepLinkParameter {

    private String rcid;
    private String rmf_source;
    private String rmf_medium;
    private String rmf_campaign;
    private String adgr;
    private String kwd;
    /**
     * rowname, Amfi_Code and riskCategory are not set by that parser, so they stay null until
     * their setters run.
     */
    private String rowname;
    private String Amfi_Code;


    private String riskCategory;
    /**
     * Defaults to false; its accessors are isSentToDaw and setSentToDaw.
     */
    private boolean isSentToDaw;

    public String getRcid() {
        return rcid;
    }

    public void setRcid(String rcid) {
        this.rcid = rcid;
    }

    public String getRmf_source() {
        return rmf_source;
    }

    public void setRmf_source(String rmf_source) {
        this.rmf_source = rmf_source;
    }

    public String getRmf_medium() {
        return rmf_medium;
    }

    public void setRmf_medium(String rmf_medium) {
        this.rmf_medium = rmf_medium;
    }

    public String getRmf_campaign() {
        return rmf_campaign;
    }

    public void setRmf_campaign(String rmf_campaign) {
        this.rmf_campaign = rmf_campaign;
    }

    public String getAdgr() {
        return adgr;
    }

    public void setAdgr(String adgr) {
        this.adgr = adgr;
    }

    public String getKwd() {
        return kwd;
    }

    public void setKwd(String kwd) {
        this.kwd = kwd;
    }

    public String getRowname() {
        return rowname;
    }

    public void setRowname(String rowname) {
        this.rowname = rowname;
    }

    public String getAmfi_Code() {
        return Amfi_Code;
    }

    public void setAmfi_Code(String amfi_Code) {
        Amfi_Code = amfi_Code;
    }

    public boolean isSentToDaw() {
        return isSentToDaw;
    }

    public void setSentToDaw(boolean sentToDaw) {
        isSentToDaw = sentToDaw;
    }

    public String getRiskCategory() {
        return riskCategory;
    }

    public void setRiskCategory(String riskCategory) {
        this.riskCategory = riskCategory;
    }
}
