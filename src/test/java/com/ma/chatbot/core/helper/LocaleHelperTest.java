/*
 * Checks that LocaleHelper starts with English, stores a chosen language and reports it through
 * both getLanguage and getLocale.
 */
package com.ma.chatbot.core.helper;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocaleHelperTest {

    @Test
    public void chosenLanguageIsKeptAndReappliedOnAttach() {
        Context app = RuntimeEnvironment.getApplication();
        assertEquals("en", LocaleHelper.getLanguage(app));

        LocaleHelper.setLocale(app, "hi");

        assertEquals("hi", LocaleHelper.getLanguage(app));
        assertEquals("hi", LocaleHelper.getLocale(app).getLanguage());
        // The locale is read from the context onAttach returns, whose configuration's first locale
        // must be the stored language.
        Context attached = LocaleHelper.onAttach(app);
        assertEquals("hi", attached.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
