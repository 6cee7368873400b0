/*
 * Sets up the app's Application object. After the framework builds its services, it registers four
 * feature classes under their names and starts Branch. It also supplies the custom preference
 * service and pack manager that the parent classes' onCreate asks for. Through getInstance it
 * shares per-process state: the Branch flag and the video KYC result live in memory only, while
 * the install-event flag is kept in the preferences.
 */
package com.peldalin.simplysave;

import com.peldalin.simplysave.chatbot.ChatbotCustome;
import com.peldalin.simplysave.rmfcustom.AdobeCustome;
import com.peldalin.simplysave.rmfcustom.VideoKycCustom;
import com.peldalin.simplysave.rmfcustom.model.KycBucket;
import com.quadaza.mowbly.android.EnterpriseMowbly;
import com.quadaza.mowbly.android.feature.FeatureBinder;
import com.quadaza.mowbly.android.feature.NetworkFeature;
import com.quadaza.mowbly.android.service.CustomEnterprisePackManager;
import com.quadaza.mowbly.android.service.CustomEnterprisePreferenceService;
import com.quadaza.mowbly.android.service.PreferenceService;
import com.quadaza.mowbly.pack.PackManager;

import io.branch.referral.Branch;

/**
 * The app's application: registers the app's services on the framework and starts Branch.
 */
public class SimplySaveCustomEnterpriseMowbly extends EnterpriseMowbly {

    private static final String SEND_WAP_DATA = "sendWapData";

    private boolean branchInitExecuted = false;
    private KycBucket kycBucket;

    @Override
    public void onCreate() {
        // This must run first, because it sets the static instance and builds the preference
        // service and pack manager through the overrides below; the later calls and getInstance
        // rely on them.
        super.onCreate();
        FeatureBinder.registerFeature(NetworkFeature.NAME, NetworkFeature.class);
        FeatureBinder.registerFeature(AdobeCustome.NAME, AdobeCustome.class);
        FeatureBinder.registerFeature(ChatbotCustome.NAME, ChatbotCustome.class);
        FeatureBinder.registerFeature(VideoKycCustom.NAME, VideoKycCustom.class);
        Branch.getAutoInstance(this);
    }

    @Override
    protected PreferenceService newPreferenceService() {
        // Mowbly.onCreate calls this, and EnterpriseMowbly.onCreate then casts the result to
        // EnterprisePreferenceService for the account manager.
        return new CustomEnterprisePreferenceService(this);
    }

    @Override
    protected PackManager newPackManager() {
        return new CustomEnterprisePackManager(this);
    }

    public static SimplySaveCustomEnterpriseMowbly getInstance() {
        // This is null until Mowbly.onCreate has set the instance.
        return (SimplySaveCustomEnterpriseMowbly) instance;
    }

    /**
     * Whether the Branch session callback has run in this process.
     */
    public boolean isBranchInitExecuted() {
        // The flag is held in memory only, so it is false again after every process start.
        return branchInitExecuted;
    }

    public void setBranchInitExecuted(boolean branchInitExecuted) {
        this.branchInitExecuted = branchInitExecuted;
    }

    /**
     * Whether the install event went out; kept in the shared preferences across starts.
     */
    public boolean isSendWapData() {
        // Reads false when the flag was never written.
        return getPreferenceService().getDefaultPreferences().getBoolean(SEND_WAP_DATA, false);
    }

    public void setSendWapData(boolean sendWapData) {
        // apply writes to disk in the background, but reads in the same process already see the
        // new value.
        getPreferenceService().getDefaultPreferences().edit().putBoolean(SEND_WAP_DATA, sendWapData).apply();
    }

    /**
     * The result of the video KYC app, until a page has read it.
     */
    public KycBucket getKycBucket() {
        return kycBucket;
    }

    public void setKycBucket(KycBucket kycBucket) {
        this.kycBucket = kycBucket;
    }
}
