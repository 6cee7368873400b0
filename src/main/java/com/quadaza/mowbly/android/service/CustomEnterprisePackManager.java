package com.quadaza.mowbly.android.service;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.quadaza.mowbly.accounts.Account;
import com.quadaza.mowbly.accounts.AuthenticationException;
import com.quadaza.mowbly.android.EnterpriseMowbly;
import com.quadaza.mowbly.android.accounts.UserAccount;
import com.quadaza.mowbly.pack.Pack;
import com.quadaza.mowbly.pack.PackException;
import com.quadaza.mowbly.pack.PackManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The app's pack manager. The packs an account may use ship in the app's assets under
 * "packs/&lt;name&gt;/" (described by "pack.json"); installing one copies it into the app's files
 * under "packs/&lt;name&gt;/" and records it for the account.
 */
public class CustomEnterprisePackManager extends PackManager {

    public static final String PACKS_DIR = "packs";
    private static final String DESCRIPTOR = "pack.json";
    public static final String INSTALLED = "packs_";

    private final Context context;

    public CustomEnterprisePackManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The local packs available to an authenticated account.
     *
     * @throws AuthenticationException when the account holds no auth token
     * @throws PackException when the bundled packs cannot be read
     */
    public List<Pack> getAvailablePacks(UserAccount account) throws AuthenticationException, PackException {
        android.accounts.Account nativeAccount = EnterpriseMowbly.getUserAccountManager()
                .getNativeAccountByName(account.getUsername());
        if (nativeAccount == null || AccountManager.get(context).peekAuthToken(nativeAccount, UserAccount.AUTH_TOKEN_TYPE) == null) {
            throw new AuthenticationException(account.getUsername() + " is not authenticated");
        }
        List<Pack> packs = new ArrayList<>();
        try {
            // a pack is a folder under PACKS_DIR (some asset managers list the files below it too)
            Set<String> names = new LinkedHashSet<>();
            for (String entry : context.getAssets().list(PACKS_DIR)) {
                names.add(entry.split("/")[0]);
            }
            for (String name : names) {
                try (InputStream in = context.getAssets().open(PACKS_DIR + "/" + name + "/" + DESCRIPTOR)) {
                    packs.add(new Gson().fromJson(new InputStreamReader(in, "UTF-8"), Pack.class));
                }
            }
        } catch (IOException e) {
            throw new PackException("Cannot read the local packs", e);
        }
        return packs;
    }

    /**
     * Copies a local pack into the installed packs and records it for the account.
     */
    public void installLocalPack(Pack pack, UserAccount account) throws PackException {
        File dir = new File(new File(context.getFilesDir(), PACKS_DIR), pack.getName());
        try {
            SystemService.delete(dir);
            SystemService.copyAssets(context.getAssets(), PACKS_DIR + "/" + pack.getName(), dir);
        } catch (IOException e) {
            throw new PackException("Cannot install " + pack.getName(), e);
        }
        List<Pack> installed = getInstalledPacks(account);
        for (int i = installed.size() - 1; i >= 0; i--) {
            if (installed.get(i).getPackId() == pack.getPackId()) {
                installed.remove(i);
            }
        }
        installed.add(pack);
        preferences().edit().putString(INSTALLED + account.getUsername(), new Gson().toJson(installed)).apply();
        notifyPackInstalled(pack);
    }

    /**
     * The packs installed for the account.
     */
    public List<Pack> getInstalledPacks(Account account) {
        String json = preferences().getString(INSTALLED + account.getUsername(), null);
        List<Pack> packs = new ArrayList<>();
        if (json != null) {
            for (Pack pack : new Gson().fromJson(json, Pack[].class)) {
                packs.add(pack);
            }
        }
        return packs;
    }

    /**
     * The pack of the account (by default the active one) whose pages the URL points into
     * ("/packs/&lt;name&gt;/..."), or null.
     */
    @Override
    public Pack getPackByUrl(String url) {
        Account owner = account != null ? account : EnterpriseMowbly.getUserAccountManager().getActiveAccount();
        if (owner == null || url == null) {
            return null;
        }
        for (Pack pack : getInstalledPacks(owner)) {
            if (url.contains("/" + PACKS_DIR + "/" + pack.getName() + "/")) {
                return pack;
            }
        }
        return null;
    }

    private SharedPreferences preferences() {
        return EnterpriseMowbly.getPreferenceService().getDefaultPreferences();
    }
}
