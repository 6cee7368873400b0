package com.peldalin.simplysave.rmfcustom;

import static org.junit.Assert.assertTrue;

import com.quadaza.mowbly.android.TestPages;
import com.quadaza.mowbly.android.ui.PageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdobeCustomeTest {

    @Test
    public void customFeatureAnswersItsCallbackWithCode1() throws Exception {
        PageView page = TestPages.open().getActiveFragment().getPageView();
        String answer = TestPages.call(page, AdobeCustome.NAME, "getCustomFeature", "{}", "cf");
        assertTrue(answer, answer.contains("(\"cf\",{\"code\":1,\"result\":\"From the new custom feature\"},true)"));
    }
}
