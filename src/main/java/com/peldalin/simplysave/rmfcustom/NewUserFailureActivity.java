/*
 * Records a KYC failure in the app-wide KycBucket, using the intent's "reason" extra or a default
 * message, then finishes at once.
 */
package com.peldalin.simplysave.rmfcustom;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.peldalin.simplysave.SimplySaveCustomEnterpriseMowbly;
import com.peldalin.simplysave.rmfcustom.model.KycBucket;

public class NewUserFailureActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String reason = getIntent().getStringExtra("reason");
        if(reason ==null){
            reason = "Something went wrong. Please try again.";
        }

        KycBucket kycBucket = new KycBucket();
        kycBucket.setKycStatus("failure");
        kycBucket.setReason(reason);
        SimplySaveCustomEnterpriseMowbly.getInstance().setKycBucket(kycBucket);

        // No content view is set and the activity finishes inside onCreate, so nothing is shown.
        finish();
    }
}
