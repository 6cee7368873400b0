/*
 * Full-screen zoomable view of one bitmap, passed in through the static
 * StaticDataHolder.bitmapImageDetails field, which the launcher must set before starting this
 * screen; a back press clears it.
 */
package com.ma.chatbot.core.activity;

import android.os.Build;
import android.os.Bundle;

import com.ma.chatbot.core.R;
import com.ma.chatbot.core.customView.TouchImageView;
import com.ma.chatbot.core.helper.StaticDataHolder;

public class SingleTouchImageViewActivity extends BaseActivity {

    public static final String SV_IMAGE = "SV_IMAGE";
    private static final String TAG = SingleTouchImageViewActivity.class.getSimpleName();
    private TouchImageView image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_touchimageview);
        image = findViewById(R.id.img);

        image.setImageBitmap(StaticDataHolder.bitmapImageDetails);
        // Transition names exist only from API 21; SV_IMAGE lets a shared-element transition match
        // this view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            image.setTransitionName(SV_IMAGE);
        }
        image.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {
            @Override
            public void onMove() {
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Dropping the static reference after leaving lets the bitmap be garbage-collected; exits
        // other than a back press leave it set.
        StaticDataHolder.bitmapImageDetails = null;
    }
}
