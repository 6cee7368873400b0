import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.adobe.mobile.Config;
import com.neolane.android.v1.Neolane;
import com.peldalin.simplysave.AppPages;
import com.peldalin.simplysave.SimplySaveCustomEnterprisePageActivity;
import com.peldalin.simplysave.rmfcustom.model.AdobePush;
import com.peldalin.simplysave.rmfcustom.util.PrefUtil;
import com.quadaza.mowbly.android.TestPages;
import com.quadaza.mowbly.android.ui.PageView;
import com.torvenor.in.esign2sdk.TorvenorEsign2Interface;
import com.torvenor.in.esign2sdk.TorvenorEsignActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
