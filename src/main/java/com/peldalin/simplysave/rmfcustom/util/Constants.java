package com.peldalin.simplysave.rmfcustom.util;

/**
 * Keys of the Adobe deep-link parameters and of the push data, which are also the extras of the
 * activity a push opens.
 */
public interface Constants {
    //Used in Adobe

    public static final String ADOBE_RCID = "rcid";
    public static final String ADOBE_RMF_SOURCE = "rmf_source";
    public static final String ADOBE_RMF_MEDIUM = "rmf_medium";
    public static final String ADOBE_RMF_CAMPAIGN = "rmf_campaign";
    public static final String ADOBE_ADGR = "adgr";
    public static final String ADOBE_KWD = "kwd";

    public static final String ADOBE_PUSH_MESSAGEID="_mId";
    public static final String ADOBE_PUSH_DELIVERYID="_dId";

    public static final String ADOBE_PUSH_CTATYPE="dldtype";
    public static final String ADOBE_PUSH_CTALINK="dld";

    public static final String ADOBE_PUSH_TITLE="title";
    public static final String ADOBE_PUSH_MESG="msg";


}
