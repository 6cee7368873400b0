/*
 * Installs the system bundle from the app's assets and records its state as JSON through the
 * preference service. downloadSystem compares the bundled descriptor's build with the recorded one
 * and, when it is newer, stores it as the downloaded build. installSystem then replaces the
 * installed folder with a fresh copy of the assets and promotes the downloaded build to the
 * installed build. Both report their steps through publishProgress, and the installed build is
 * what the next check compares against.
 */
package com.quadaza.mowbly.android.service;

import android.content.Context;
import android.content.res.AssetManager;

import com.google.gson.Gson;
import com.quadaza.mowbly.android.Mowbly;
import com.quadaza.mowbly.log.Logger;
import com.quadaza.mowbly.system.AbstractSystemManager;
import com.quadaza.mowbly.system.System;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * The system manager of the app. The system bundle ships in the app's assets under "system/"
 * (its build in "system/system.json"); it is installed into the app's files under "system/",
 * where the pages' "/system/..." URLs point.
 */
public class SystemService extends AbstractSystemManager {

    private static final String TAG = "SystemService";
    public static final String SYSTEM_DIR = "system";
    private static final String DESCRIPTOR = "system.json";

    private final Context context;
    private final Logger logger = Logger.getLogger();

    public SystemService(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public System getSystem() {
        return Mowbly.getPreferenceService().getSystem();
    }

    public boolean isSystemInstalled() {
        System system = getSystem();
        // All three must hold: a stored record, a build above 0, and the folder present in the
        // app's files.
        return system != null && system.getBuild() > 0 && new File(context.getFilesDir(), SYSTEM_DIR).isDirectory();
    }

    /**
     * True when the bundled system is newer than the installed one.
     */
    public boolean isUpdateAvailable() {
        System installed = getSystem();
        System bundled = readBundledSystem();
        // False when no record is stored yet or the bundled descriptor cannot be read.
        return installed != null && bundled != null && bundled.getBuild() > installed.getBuild();
    }

    @Override
    public int downloadSystem(System system) {
        publishProgress("Checking the system");
        System bundled = readBundledSystem();
        // Result codes: 1 when the bundled descriptor is missing, -1 when its build is not newer
        // than the recorded one, 0 after storing the newer build as downloaded.
        if (bundled == null) {
            return 1;
        }
        if (bundled.getBuild() <= system.getBuild()) {
            return -1;
        }
        // Example: a recorded build of 3 and a bundled build of 5 give downloadedBuild 5 here,
        // while the build stays 3 until installSystem succeeds.
        system.setId(bundled.getId());
        system.setDownloadedBuild(bundled.getBuild());
        Mowbly.getPreferenceService().setSystem(system);
        return 0;
    }

    @Override
    public boolean installSystem(System system) {
        publishProgress("Installing the system");
        File dir = new File(context.getFilesDir(), SYSTEM_DIR);
        try {
            // The old folder is removed first so that files dropped from the bundle do not linger;
            // on a copy failure the record keeps its old build.
            delete(dir);
            copyAssets(context.getAssets(), SYSTEM_DIR, dir);
        } catch (IOException e) {
            logger.error(TAG, "System install failed: " + e.getMessage());
            return false;
        }
        system.setBuild(system.getDownloadedBuild());
        Mowbly.getPreferenceService().setSystem(system);
        publishProgress("System installed");
        return true;
    }

    private System readBundledSystem() {
        try (InputStream in = context.getAssets().open(SYSTEM_DIR + "/" + DESCRIPTOR)) {
            return new Gson().fromJson(new InputStreamReader(in, "UTF-8"), System.class);
        } catch (IOException e) {
            logger.error(TAG, "No bundled system: " + e.getMessage());
            return null;
        }
    }

    /**
     * Copies an asset folder (or file) with everything under it into a directory (or file).
     */
    public static void copyAssets(AssetManager assets, String path, File target) throws IOException {
        // For a folder the asset manager lists its children; for a file it lists none, so a file
        // is copied and a folder is recursed into.
        String[] children = assets.list(path);
        if (children != null && children.length > 0) {
            if (!target.isDirectory() && !target.mkdirs()) {
                throw new IOException("Cannot create " + target);
            }
            for (String child : children) {
                copyAssets(assets, path + "/" + child, new File(target, child));
            }
            return;
        }
        target.getParentFile().mkdirs();
        try (InputStream in = assets.open(path); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            // Copies in chunks of up to 8192 bytes, writing only the n bytes that each read
            // returned.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
    }

    public static void delete(File file) {
        // Children are deleted first because a directory must be empty to be removed; a plain file
        // lists null and is deleted directly.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
