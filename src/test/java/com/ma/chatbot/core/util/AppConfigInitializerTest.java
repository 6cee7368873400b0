/*
 * Checks that AppConfigInitializer loads the bundled SIMPLY_SAVE configuration with its chat
 * screen title and primary colour, and returns null for a client it has no configuration for.
 */
package com.ma.chatbot.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.ma.chatbot.core.beans.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppConfigInitializerTest {

    @Test
    public void loadsTheBundledConfigAndNullForAnUnknownClient() {
        Context context = RuntimeEnvironment.getApplication();

        AppConfig config = AppConfigInitializer.getAppConfig(context, "SIMPLY_SAVE");
        assertNotNull(config);
        assertEquals("SimplySave", config.getBrandingConfig().getChatScreenTitle());
        assertEquals("#0D47A1", config.getBrandingConfig().getColorConfig().getColorPrimary());

        // An unknown client gives null rather than an exception, so callers must check the result.
        assertNull(AppConfigInitializer.getAppConfig(context, "PIDILITE"));
    }
}
