package com.peldalin.simplysave.rmfcustom.util;

/**
 * MyFirebaseMessagingService.sendNotification repeats the push values "_dId", "_mId", "dld" and
 * "dldtype" as literals. Renaming one here means changing it there too.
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

    public static final String ADOBE_PUSH_DIDTYPE="dldtype";
    public static final String ADOBE_PUSH_CTALINK="dld";

    public static final String ADOBE_PUSH_TITLE="title";
    public static final String ADOBE_PUSH_MESG="msg";


}
