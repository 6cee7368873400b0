package com.ma.chatbot.core.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.ma.chatbot.core.beans.AppConfig;
import com.ma.chatbot.core.beans.BrandingConfig;
import com.ma.chatbot.core.beans.ColorConfig;
import com.ma.chatbot.core.helper.LocaleHelper;
import com.ma.chatbot.core.util.AppConfigInitializer;

/**
 * Base of the chat-bot screens: shows them in the chosen chat language and loads the app config
 * (branding and colours) before the subclass builds its views.
 */
public class BaseActivity extends PermissionBaseActivity {

    protected AppConfig mAppConfig;
    protected BrandingConfig mBrandingConfig;
    protected ColorConfig mColorConfig;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAppConfig = AppConfigInitializer.getAppConfig(this, "SIMPLY_SAVE");
        mBrandingConfig = mAppConfig.getBrandingConfig();
        mColorConfig = mBrandingConfig.getColorConfig();
    }

    /**
     * Screens that ask for a permission override this; the others ask for none.
     */
    @Override
    protected void onPermissionResult(int requestCode, int resultCode) {
    }

    protected void setStatusBarColor(String hexColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.parseColor(hexColor));
        }
    }
}
