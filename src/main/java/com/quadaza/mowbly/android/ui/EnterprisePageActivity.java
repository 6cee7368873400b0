/*
 * Hosts the enterprise web-page shell: it prepares managers and a push receiver, preloads either
 * the home and side-menu pages or the add-account page, then opens whichever page the account
 * state calls for. Page transitions set currentAction first, and that action is cleared only when
 * popAllAndOpen reports success; otherwise enterTheDragon replays it later. Account-manager
 * callbacks (add, delete, switch) and push messages arrive on other threads and are moved to the
 * UI thread before they touch fragments. Page fragments are built from a page's JSON
 * configuration, which can select a native list fragment whose adapters and views are cached by
 * name.
 */
package com.quadaza.mowbly.android.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.quadaza.mowbly.android.EnterpriseMowbly;
import com.quadaza.mowbly.android.Intents;
import com.quadaza.mowbly.android.Mowbly;
import com.quadaza.mowbly.android.accounts.AccountActivityListener;
import com.quadaza.mowbly.android.accounts.UserAccount;
import com.quadaza.mowbly.android.accounts.UserAccountManager;
import com.quadaza.mowbly.android.gcm.GcmManager;
import com.quadaza.mowbly.android.gcm.PushNotificationReceiver;
import com.quadaza.mowbly.android.page.EnterprisePage;
import com.quadaza.mowbly.android.page.Page;
import com.quadaza.mowbly.android.push.InboxMessage;
import com.quadaza.mowbly.android.push.PushNotificationListener;
import com.quadaza.mowbly.android.service.EnterprisePreferenceService;
import com.quadaza.mowbly.android.service.LocationService;
import com.quadaza.mowbly.android.service.SystemService;
import com.quadaza.mowbly.android.tasks.EnterpriseApplicationBackgroundTasks;
import com.quadaza.mowbly.android.tasks.EnterpriseApplicationForegroundTasks;
import com.quadaza.mowbly.android.tasks.EnterprisePagesPreloadTask;
import com.quadaza.mowbly.android.tasks.PolicyEnterpriseApplicationForegroundTasks;
import com.quadaza.mowbly.android.tasks.PreloadPageCompleteHandler;
import com.quadaza.mowbly.enterprise.R;
import com.quadaza.mowbly.log.Logger;
import com.quadaza.mowbly.pack.Pack;
import com.quadaza.mowbly.pack.PackManager;
import com.quadaza.mowbly.policy.PinPolicy;
import com.quadaza.mowbly.policy.constraint.Constraint;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
public class EnterprisePageActivity extends PageActivity implements PushNotificationListener, AccountActivityListener {

    /**
     * Value of a page configuration's "type" key that makes createPageFragment build a list
     * fragment instead of a web page fragment.
     */
    private static final String LIST = "mowbly_list";
    private ProgressDialog wipeDataProgressDialog;
    protected static final Logger logger = Logger.getLogger();
    /**
     * The object to manage the Packs.
     */
    protected PackManager packService;

    /**
     * The object to manage the user accounts.
     */
    protected UserAccountManager accountManager;

    /**
     * The object to manage the system related operations.
     */
    protected SystemService systemService;

    /**
     * The authentication token of the active user account.
     */
    protected String authToken = "";

    /**
     * The quick action to be taken when the application become active.
     */
    protected Actions currentAction = null;

    /**
     * Indicates if pin page is already opened or not
     */
    private boolean isPinPageOpen = false;

    private BroadcastReceiver pushNotificationReceiver;

    /**
     * Keyed by name; created lazily in onStart and replaced with empty maps by
     * clearPageViewsCache().
     */
    protected HashMap<String, MowblyListAdapter> mowblyListAdaptersCache;

    protected HashMap<String, View> listViewsCache;

    /**
     * Request code that onRequestPermissionsResult matches before it starts location tracking.
     */
    public final static int GEO_LOCATION_PERMISSION_CODE = 1;

    private GcmManager gcmManager;

    /**
     * Indicates whether a splash screen intent has been created.
     **/
    private boolean isDefaultSplashShown = false;

    /**
     * The object to manage the foreground tasks of the application.
     */
    protected EnterpriseApplicationForegroundTasks applicationForegroundTasks;

    /**
     * The object to manage the background tasks of the application.
     */
    private EnterpriseApplicationBackgroundTasks applicationBackgroundTasks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These managers are assigned before super.onCreate, so any overridden hook that the base
        // class calls during creation, such as shouldOpenSplash reading systemService, finds them
        // set.
        packService = EnterpriseMowbly.getPackManager();
        accountManager = EnterpriseMowbly.getUserAccountManager();
        accountManager.attachListener(this);
        packService.attachListener(new JavascriptPackEventListener(this));
        applicationForegroundTasks = new PolicyEnterpriseApplicationForegroundTasks(this);
        systemService = EnterpriseMowbly.getSystemManager();
        super.onCreate(savedInstanceState);
        EnterpriseMowbly.setPageActivity(this);

        if(pushNotificationReceiver == null) {
            pushNotificationReceiver = new PushNotificationActivityReceiver();
        }

        IntentFilter intentFilter = new IntentFilter(Intents.getIntentString(this, R.string.intent_PUSH_NOTIFICATION));
        // Priority 2 ranks this receiver ahead of lower-priority receivers for the ordered push
        // broadcast, so its abortBroadcast call in the wipe path can stop the broadcast from
        // reaching them.
        intentFilter.setPriority(2);
        registerReceiver(pushNotificationReceiver,intentFilter);
        EnterpriseMowbly.getPushNotificationManager().setPushNotificationListener(this);
        this.applicationBackgroundTasks = new EnterpriseApplicationBackgroundTasks();

        // Preloading only happens once the system is installed: with an active account the home
        // page and the side menu are preloaded, otherwise only the add-account page, and
        // preloadCompleteHandler opens the first screen when one of those finishes.
        if(systemService.isSystemInstalled()) {
            ArrayList<Page> pages = new ArrayList<>();

            if (accountManager.getActiveAccount() != null) {
                pages.add(Mowbly.createPage()
                        .setName(getString(R.string.page_home_name))
                        .setUrl(getString(R.string.page_home_url)));
                pages.add(Mowbly.createPage()
                        .setName("Right Page")
                        .setUrl("/system/SideMenuOpen.html"));
            } else {
                pages.add(Mowbly.createPage()
                        .setName(getString(R.string.page_add_account_name))
                        .setUrl(getString(R.string.page_add_account_url)));
            }
            EnterprisePagesPreloadTask.getInstance().preload(pages, preloadCompleteHandler);
        }
        Log.e("", "End configure");
        Bundle extra = getIntent().getExtras();
        Log.e("Econtext", extra+"");
        if(extra != null) {
            Object fromNotification = extra.get(EnterpriseMowbly.fromNotification);
            // The extra is compared with equals(true), so only a Boolean TRUE counts; a string
            // "true" would not match.
            if(fromNotification != null && fromNotification.equals(true)) {
                // If a page is already showing, it is notified at once through JavaScript;
                // otherwise the flag is saved in preferences so it can be picked up after a page
                // loads.
                if(activeFragment != null && activeFragment.getPageView() != null) {
                    loadJavascriptOnCurrentPage("__mowbly__._onOpenFromNotification();");
                } else {
                    EnterprisePreferenceService service = (EnterprisePreferenceService) EnterpriseMowbly.getPreferenceService();
                    service.setOpenedFromNotification();
                }
            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();

        // Resets the flag that marks the app as backgrounded by one of its own activities, so
        // later returns to the foreground are treated normally by shouldOpenSplash and
        // enterTheDragon.
        if(IS_APP_BACKGROUND_BY_INTERNAL_ACTIVITY || !Boolean.parseBoolean(getString(R.string.checkServerForUpdates))) {
            IS_APP_BACKGROUND_BY_INTERNAL_ACTIVITY = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected boolean shouldOpenSplash() {
        // Coming back from an internal activity never shows the splash; otherwise the splash is
        // shown when the system is not yet installed or an update is waiting.
        if (IS_APP_BACKGROUND_BY_INTERNAL_ACTIVITY) {
            return false;
        }

        return !this.systemService.isSystemInstalled() || this.systemService.isUpdateAvailable();
    }

    @Override
    protected Intent getSplashIntent() {
        // Both splash intent builders set isDefaultSplashShown, so it records that some splash
        // intent was created.
        isDefaultSplashShown = true;
        return new Intent(this, EnterpriseSplashActivity.class);
    }

    protected Intent getDefaultSplashIntent(){
        isDefaultSplashShown = true;
        return new Intent(this, DefaultSplashActivity.class);
    }

    @Override
    protected void enterTheDragon() {
        if (IS_APP_BACKGROUND_BY_INTERNAL_ACTIVITY) {
            return;
        }
        if (currentAction != null) {
            switch (currentAction) {
                case ADDACCOUNT:
                    openAddAccountPage();
                    break;
                case ACCOUNTS:
                    openAccountsPage();
                    break;
                case HOME:
                    openHomePage();
                    break;
            }
            currentAction = null;
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        Bundle extra = getIntent().getExtras();
        Log.e("Econtext", extra+"");
        if(extra != null) {
            Object fromNotification = extra.get(EnterpriseMowbly.fromNotification);
            if(fromNotification != null && fromNotification.equals(true)) {
                if(activeFragment != null && activeFragment.getPageView() != null) {
                    loadJavascriptOnCurrentPage("__mowbly__._onOpenFromNotification();");
                } else {
                    EnterprisePreferenceService service = (EnterprisePreferenceService) EnterpriseMowbly.getPreferenceService();
                    service.setOpenedFromNotification();
                }
            }
        }
    }

    @SuppressLint("NewApi")
    public void startApp() {
        // Chooses one of three paths: an active account is authenticated, accounts exist but none
        // is active so the accounts page opens, or there are no accounts so the add-account page
        // opens.
        if (this.accountManager.getAccounts().size() > 0) {
            final UserAccount account = this.accountManager.getActiveAccount();
            if (account != null) {
                final AccountManager accmanager  = AccountManager.get(getApplicationContext());

                final Account nativeAccount= this.accountManager.getNativeAccountByName(account.getUsername());

                // The cached token is read and then invalidated, so getNativeAuthToken cannot
                // reuse it and has to obtain a fresh one. A missing token becomes "" so the
                // invalidate call receives a string.
                authToken = accmanager.peekAuthToken(nativeAccount, UserAccount.AUTH_TOKEN_TYPE);

                if (authToken == null) {
                    authToken = "";
                }

                accmanager.invalidateAuthToken(getString(R.string.account_type), authToken);
                this.accountManager.getNativeAuthToken(account, new AccountManagerCallback<Bundle>() {

                    @TargetApi(22)
                    @Override
                    public void run(AccountManagerFuture<Bundle> future) {
                        try {
                            // A KEY_INTENT in the result means the authenticator needs user
                            // interaction before it can issue a token, so the user is sent to sign
                            // in again.
                            if (future.getResult().containsKey(AccountManager.KEY_INTENT)) {
                                EnterprisePageActivity.this.openAddAccountPage();
                            } else {
                                EnterprisePageActivity.this.logger.info("AccountManager", "Authenticated " + account + " found");
                                packService.setAccount(account);
                                if (activeFragment == null) {
                                    // If activeFragment is not null, it indicates an account is switched.
                                    // If account is switched, we don't need to show home page.

                                    if(!EnterpriseMowbly.getUserAccountManager().getActiveAccount().getStatus()) {
                                        account.setNewAccount(false);
                                        openHomePage();
                                    }
                                }
                            }
                        } catch (OperationCanceledException e) {
                            // Cancellation or an authenticator failure removes the device account,
                            // so the next start does not try the same account again.
                            accmanager.removeAccountExplicitly(nativeAccount);
                            EnterprisePageActivity.this.openAddAccountPage();
                        } catch (AuthenticatorException e) {
                            accmanager.removeAccountExplicitly(nativeAccount);
                            EnterprisePageActivity.this.openAddAccountPage();
                        } catch (IOException e) {
                            // A network error may pass: the account is kept.
                            EnterprisePageActivity.this.openAddAccountPage();
                        }
                    }
                });
            } else {
                //There is no active account, open accounts page.
                if (activeFragment == null) {
                    //If activeFragment is not null, it indicates an account is switched.
                    //If account is switched, we don't need to show accounts page.
                    accountManager.addNativeAccount(new AccountManagerCallback<Bundle>() {

                        @Override
                        public void run(AccountManagerFuture<Bundle> future) {
                            EnterprisePageActivity.this.logger.debug("AccountManager", "No Active account found, opening accounts page");
                            EnterprisePageActivity.this.openAccountsPage();
                        }
                    });
                }
            }
        } else {
            //There is no accounts, open add account page.
            if (activeFragment == null) {
                //If activeFragment is not null, it indicates an account is switched.
                //If account is switched, we don't need to show add account page.
                accountManager.addNativeAccount(new AccountManagerCallback<Bundle>() {

                    @Override
                    public void run(AccountManagerFuture<Bundle> future) {
                        EnterprisePageActivity.this.logger.debug("AccountManager", "No Authenticated account found, opening add account page");
                        EnterprisePageActivity.this.openAddAccountPage();
                    }
                });
            }
        }
    }

    @Override
    public void openHomePage() {
        Log.e("Timer", "openHomePage: "+System.currentTimeMillis());
        String homePageName = getResources().getString(R.string.page_home_name);
        String homePageUrl = getResources().getString(R.string.page_home_url);
        String pageConfiguration = getResources().getString(R.string.page_home_configuration);
        // The action is recorded before the transition; if popAllAndOpen returns false the action
        // stays set and enterTheDragon opens this page later.
        this.currentAction = Actions.HOME;
        if (this.popAllAndOpen(homePageName, homePageUrl, null, pageConfiguration)) {
            this.currentAction = null;
        }
    }

    /**
     * Opens the add account page.
     */
    public void openAddAccountPage() {
        Log.e("Timer", "openAddAccountPage: "+System.currentTimeMillis());
        String addAccountPageName = getResources().getString(R.string.page_add_account_name);
        String addAccountPageUrl = getResources().getString(R.string.page_add_account_url);
        String pageConfiguration = getResources().getString(R.string.page_addaccount_configuration);
        // Same deferred pattern as openHomePage: ADDACCOUNT stays pending when the transition
        // cannot happen now.
        this.currentAction = Actions.ADDACCOUNT;
        if (this.popAllAndOpen(addAccountPageName, addAccountPageUrl, null, pageConfiguration)) {
            this.currentAction = null;
        }
    }

    /**
     * Opens the accounts page.
     */
    public void openAccountsPage() {
        String accountsPageName = getResources().getString(R.string.page_accounts_name);
        String accountsPageUrl = getResources().getString(R.string.page_accounts_url);
        String pageConfiguration = getResources().getString(R.string.page_accounts_configuration);
        // Same deferred pattern: ACCOUNTS stays pending until a transition succeeds.
        this.currentAction = Actions.ACCOUNTS;
        if (this.popAllAndOpen(accountsPageName, accountsPageUrl, null, pageConfiguration)) {
            this.currentAction = null;
        }
    }

    public void openPinPage(final JsonObject jsonObject) {
        // Guards against stacking a second pin page; the flag is cleared only in closePinPage.
        if (isPinPageOpen) {
            return;
        }
        isPinPageOpen = true;
        String pageName = getResources().getString(R.string.page_pin_name);
        String pageUrl = getResources().getString(R.string.page_pin_url);
        int attemptsLeft ;
        String attemptsLeftInMowbly = EnterpriseMowbly.getUserAccountManager().getActiveAccount().getPinInfoString();
        int pinAttempts;
        // The stored pin info is checked against the literal text "null"; in that case no attempts
        // are counted and pinAttempts is 0.
        if(attemptsLeftInMowbly.equals("null")) {
            pinAttempts = 0;
        } else {
            pinAttempts = EnterpriseMowbly.getUserAccountManager().getActiveAccount().getPinAttempts();
        }
        // A cloud value for the max-attempts constraint overrides the bundled resource value.
        // Example: a limit of 5 with 2 attempts used gives attemptsLeft 3. parseInt throws if the
        // chosen value is not an integer.
        Constraint constraint = EnterpriseMowbly.getPolicyStore().getClientPolicy().getPinPolicy()
                .getConstraint(PinPolicy.MAX_ATTEMPTS);
        String maxAttempts = getResources().getString(R.string.pin_policy_max_attempts);
        if (constraint!=null){
            maxAttempts = String.valueOf(constraint.getCloudValue());
        }
        attemptsLeft = Integer.parseInt(maxAttempts) - pinAttempts;

        // The given JSON object is embedded as raw text under data.config, next to attemptsLeft,
        // so the pin page receives it unchanged.
        String pageData = "{\"page\":\"Pin\", "
                + "\"data\":{\"attemptsLeft\":" + attemptsLeft + ", \"config\":" + jsonObject + "},"
                + "\"notifications\":[]}";

        open(pageName, pageUrl, pageData, null);
    }

    public void closePinPage() {
        isPinPageOpen = false;
        // With other pages cached, closing the pin page shows the one beneath it; if the pin page
        // is the only one, it is removed from both caches and the back stack and the home page is
        // opened in its place.
        if(pageViewsCache.size() > 1) {
            close(true);
        } else {
            pageViewsCache.remove(activeFragment.getPage().getName());
            this.fragmentsBundle.remove(activeFragment.getPage().getName());
            fragmentManager.popBackStack();
            activeFragment = null;
            open(getResources().getString(R.string.page_home_name), getResources().getString(R.string.page_home_url), null,
                    getResources().getString(R.string.page_home_configuration));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The caches are only created when missing, so they survive stop/start cycles and are
        // replaced only by clearPageViewsCache().
        if (mowblyListAdaptersCache == null) {
            mowblyListAdaptersCache = new HashMap<>();
        }
        if (listViewsCache == null ) {
            listViewsCache = new HashMap<>();
        }
    }

    @Override
    public void clearPageViewsCache() {
        super.clearPageViewsCache();
        // Clearing the page views also drops every cached list adapter and list view, so later
        // list pages rebuild them.
        mowblyListAdaptersCache = new HashMap<>();
        listViewsCache = new HashMap<>();
    }

    public HashMap<String, MowblyListAdapter> getMowblyListAdaptersCache() {
        return mowblyListAdaptersCache;
    }

    public MowblyListAdapter getMowblyListAdapterFromCache(String name) {
        return mowblyListAdaptersCache.get(name);
    }

    public void putMowblyListAdapterInCache(String name, MowblyListAdapter mowblyListAdapter) {
        mowblyListAdaptersCache.put(name, mowblyListAdapter);
    }

    public HashMap<String, View> getMowblyListViewsCache() {
        return listViewsCache;
    }

    public View getMowblyListViewFromCache(String name) {
        return listViewsCache.get(name);
    }

    public void putMowblyListViewInCache(String name, View view) {
        listViewsCache.put(name, view);
    }

    /**
     * Pending page transition kept in currentAction until enterTheDragon or a successful
     * popAllAndOpen clears it.
     */
    protected enum Actions {

        /**
         * Indicates a transition to the add account page.
         */
        ADDACCOUNT,

        /**
         * Indicates a transition to the accounts page.
         */
        ACCOUNTS,

        HOME
    }

    protected void onSaveInstanceState(Bundle outState) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(pushNotificationReceiver!=null) {
            unregisterReceiver(pushNotificationReceiver);
        }
    }

    @Override
    public void onReceive(final InboxMessage inboxMessage) {
        // Messages arriving while no page is shown are ignored.
        if (this.activeFragment == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The home page receives every message (second argument true); other pages receive
                // only messages for their own pack.
                if (activeFragment.getPage().getName().equals(getString(R.string.page_home_name))) {
                    //Trigger Push Notification in Home Page
                    ((EnterprisePageFragment)(activeFragment)).onPushNotificationReceived(inboxMessage, true);
                } else {
                    Pack pack = ((EnterprisePageFragment) (activeFragment)).getPack();
                    if (pack == null) {
                        return;
                    }

                    int pushNotificationSpace = inboxMessage.getSpace();
                    String packSpace = "prod";
                    long pushNotificationPackId = inboxMessage.getPackId();

                    // The message's numeric space is mapped to a pack space name: 0 is "dev", 1 is
                    // "test", any other value is "prod". Example: space 1 and pack id 42 reach the
                    // page only if its pack has id 42 and space "test".
                    if (pushNotificationSpace == 0) {
                        packSpace = "dev";
                    } else if (pushNotificationSpace == 1) {
                        packSpace = "test";
                    }

                    if (pushNotificationPackId == pack.getPackId() && packSpace.equals(pack.getSpace())) {
                        //Trigger Push Notification in current page
                        ((EnterprisePageFragment) (activeFragment)).onPushNotificationReceived(inboxMessage, false);
                    }
                }
            }
        });
    }

    @Override
    public void onAccountAdded(final UserAccount account) {
        EnterpriseMowbly.getAnalyticsTracker().trackAccountLogin(account);
    }

    @Override
    public void onAccountUpdated(final UserAccount account) {

    }

    @Override
    public void onAccountDeleted(final UserAccount deletedAccount, final boolean isCurrentAccountDeleted) {
        if ((activeFragment != null) && (activeFragment.getPage() != null)) {
            // The exit of the current page is tracked before the account lists change.
            EnterpriseMowbly.getAnalyticsTracker().trackPageExits(accountManager.getActiveAccount(),
                    (EnterprisePage)activeFragment.getPage());
        }
        // The background tasks run on the calling thread before the UI thread picks the next page.
        this.applicationBackgroundTasks.run();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With no accounts left the add-account page opens; if accounts remain but the
                // active one was deleted the accounts page opens; otherwise the current page
                // stays.
                if (accountManager.getAccounts().size() == 0) {
                    openAddAccountPage();
                } else if(isCurrentAccountDeleted){
                    openAccountsPage();
                }
            }
        });

    }

    public void onClearAccountData(final UserAccount account) {

    }

    protected void showWipeDataProgressDialog() {
        // The dialog is indeterminate and not cancelable, so it stays up until
        // hideWipeDataProgressDialog dismisses it.
        wipeDataProgressDialog = ProgressDialog.show(this, "Data Wipe", null, true, false);
    }

    protected void hideWipeDataProgressDialog() {
        // The dialog field is set only once showWipeDataProgressDialog has run, so it may still be
        // null here.
        if (wipeDataProgressDialog != null) {
            wipeDataProgressDialog.dismiss();
        }
    }

    /**
     * Handles wipe commands for this activity, showing a progress dialog around the work that the
     * base receiver does.
     */
    private class PushNotificationActivityReceiver extends PushNotificationReceiver {
        protected void performWipeAction(Context context, Bundle bundle) {
            final EnterprisePageActivity activity = EnterprisePageActivity.this;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.showWipeDataProgressDialog();
                }
            });
            super.performWipeAction(context, bundle);
            // Stops the ordered broadcast so lower-priority receivers do not also act on the wipe,
            // then ends the app process.
            abortBroadcast();
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        protected void onWipeDataComplete() {
            super.onWipeDataComplete();
            final EnterprisePageActivity activity = EnterprisePageActivity.this;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.hideWipeDataProgressDialog();
                }
            });
        }
    }


    @Override
    public void onSetActiveAccount(final UserAccount oldAccount, final UserAccount newAccount) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If activeFragment is not null, new fragment will be created and added
                // to the content and the activeFragment will be updated.
                activeFragment = null;
                // If oldAccount is null, indicates this is the first account is added,
                // call startApp() so that all the necessary operations are initiated.
                if (oldAccount == null) {
                    startApp();
                } else {
                    restart();
                }
            }
        });
    }

    public void onClearActiveAccount(final UserAccount account) {

    }

    @Override
    protected PageFragment createPageFragment(Page page) {
        PageFragment fragment = null;
        Bundle fragmentArguments = new Bundle();
        fragmentArguments.putParcelable("page", page);
        String configurationStr = page.getConfiguration();
        // A non-empty configuration must be a JSON object. A type of "mowbly_list" needs
        // list_config with dbPath, dbQuery, leftImage, titles and subtitles; rightImage,
        // rightAction and typeface are optional. Example:
        // {"type":"mowbly_list","list_config":{...}} builds a list fragment, while any other or
        // missing type falls back to a plain page fragment.
        if (!TextUtils.isEmpty(configurationStr)) {
            JsonObject configJS = new JsonParser().parse(configurationStr).getAsJsonObject();
            JsonElement type = configJS.get("type");
            if (type != null && type.getAsString().equals(LIST)) {
                fragment = EnterpriseMowbly.createMowblyListFragment();
                MowblyListFragment mowblyListFragment = (MowblyListFragment) fragment;
                JsonObject listConfig = configJS.getAsJsonObject("list_config");
                // A missing required key makes get return null and the chained call throws.
                mowblyListFragment.setDbPath(listConfig.get("dbPath").getAsString());
                mowblyListFragment.setDbQuery(listConfig.get("dbQuery").getAsString());
                mowblyListFragment.setLeftImage(listConfig.get("leftImage").getAsString());
                JsonElement rightImage = listConfig.get("rightImage");
                if (rightImage != null)
                    mowblyListFragment.setRightImage(rightImage.getAsString());
                JsonElement rightAction = listConfig.get("rightAction");
                if (rightAction != null)
                    mowblyListFragment.setRightAction(rightAction.getAsBoolean());
                mowblyListFragment.setTitles(getAsStringArray(listConfig.get("titles").getAsJsonArray()));
                mowblyListFragment.setSubtitles(getAsStringArray(listConfig.get("subtitles").getAsJsonArray()));
                JsonElement typeface = listConfig.get("typeface");
                if (typeface != null)
                    mowblyListFragment.setTypeface(Typeface.createFromFile(typeface.getAsString()));
            }
        }
        if (fragment == null) {
            fragment = Mowbly.createPageFragment();
        }
        // The page travels to the fragment as a Parcelable under the "page" key for either kind of
        // fragment.
        fragment.setArguments(fragmentArguments);
        return fragment;
    }

    public String[] getAsStringArray(JsonArray arr) {
        // Keeps element order; an empty array gives an empty result, and a non-primitive element
        // throws from getAsString.
        String[] ret = new String[arr.size()];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = arr.get(i).getAsString();
        }
        return ret;
    }

    public void clearPageViewsCache(final Pack pack) {
        final List<String> keysList = new ArrayList<>();

        // Each check runs on the UI thread because page views must be touched there; keys are
        // collected and removed afterwards, so the cache is never modified while its key set is
        // being iterated.
        for(final String key : pageViewsCache.keySet()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PageView pageView =  pageViewsCache.get(key);
                    Log.d("Test","url : "+(pageView != null ? pageView.getUrl() : null));
                    // A page belongs to the pack when its URL contains the pack name as a
                    // substring; the page is blanked after its cache is cleared.
                    if(pageView!=null && pageView.getUrl()!= null && pageView.getUrl().contains(pack.getName()))
                    {
                        pageView.clearCache(true);
                        pageView.load("about:blank");
                        keysList.add(key);
                    }
                }
            });
        }
        // Posted after the runnables above, so it runs once they have filled the list.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for(int i=0;i<keysList.size();i++) {
                    String pageName = keysList.get(i);
                    pageViewsCache.remove(pageName);
                }
            }
        });
    }

    public PreloadPageCompleteHandler preloadCompleteHandler = new PreloadPageCompleteHandler() {
        @Override
        public void onPreloadComplete(Page page) {
            String pageName = page.getName();
            // Only the home or add-account preload decides the first screen: the task is marked
            // complete, the page matching the account state opens, and push setup begins. Any
            // other preloaded page only triggers the JavaScript notice below.
            if(pageName.equals(getString(R.string.page_add_account_name))
                    || pageName.equals(getString(R.string.page_home_name))) {
                Mowbly.taskComplete = true;
                if (EnterprisePageActivity.this.accountManager.getActiveAccount() != null) {
                    openHomePage();
                } else {
                    openAddAccountPage();
                }
                gcmManager = GcmManager.get(Mowbly.getPageActivity());
                gcmManager.setup();
            }

            // Builds {url, name, data} for the page script; data must be a JSON object string,
            // otherwise parsing throws.
            JsonObject pageInfo = new JsonObject();
            pageInfo.addProperty("url", page.getUrl());
            pageInfo.addProperty("name", pageName);
            String data = page.getData();
            if(data != null) {
                pageInfo.add("data", new JsonParser().parse(data).getAsJsonObject());
            }
            if(EnterprisePageActivity.this.activeFragment != null) {
                Page activePage = EnterprisePageActivity.this.activeFragment.getPage();
                if (activePage != null) {
                    PageView pView = getPageViewByName(activePage.getName());

                    if (pView != null) {
                        // The script checks that __mowbly__ exists before calling it, so a page
                        // without the bridge does not run the call.
                        pView.loadJavascript("if(__mowbly__)__mowbly__._onPagePreload(" + pageInfo + ")");
                    }
                }
            }
        }
    };

    public void checkForPackUpdates() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == GEO_LOCATION_PERMISSION_CODE) {
            // Only the first result is checked, which matches a request for one location
            // permission; an empty result array counts as a denial.
            if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                LocationService.getInstance().startLocationTracking();
            } else {
                logger.error("", "Location permission denied");
            }
        }
        // The base class is always called, so it also handles the location request code as well as
        // any other codes.
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }
}
