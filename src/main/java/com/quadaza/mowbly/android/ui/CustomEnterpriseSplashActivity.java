package com.quadaza.mowbly.android.ui;

/**
 * The app's splash screen (the app's page activity opens this one).
 */
public class CustomEnterpriseSplashActivity extends EnterpriseSplashActivity {
}
