/*
 * Records a successful KYC bucket, holding the intent's "bucketId" extra and a "success" status,
 * in the app-wide KycBucket, then finishes at once.
 */
package com.peldalin.simplysave.rmfcustom;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.peldalin.simplysave.SimplySaveCustomEnterpriseMowbly;
import com.peldalin.simplysave.rmfcustom.model.KycBucket;

public class NewUserSuccessActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String bucketId = getIntent().getStringExtra("bucketId");
        // Without a bucketId nothing is stored, so any earlier KycBucket is left in place and the
        // activity just closes.
        if(bucketId!=null){

            KycBucket kycBucket = new KycBucket();
            kycBucket.setBucketId(bucketId);
            kycBucket.setKycStatus("success");
            SimplySaveCustomEnterpriseMowbly.getInstance().setKycBucket(kycBucket);

            finish();
        }else{
            finish();
        }
    }
}
