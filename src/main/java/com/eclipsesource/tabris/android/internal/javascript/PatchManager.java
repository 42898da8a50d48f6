/*
 * Manages downloaded patches stored under the patch directory by app version code and a SHA-1 of
 * the JavaScript app's base URI. downloadPatch starts an asynchronous fetch whose callback
 * installs into a new time-named subdirectory and notifies the registered listeners.
 * getPatchRootUrisForCurrentApp lists the installed patches for the current version and app,
 * newest name first, and deleteOutdatedPatches removes other versions. The two static helpers
 * build the path segments shared with PatchDownloadCallback.
 */
package com.eclipsesource.tabris.android.internal.javascript;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.eclipsesource.tabris.android.HttpUtil;
import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.OkHttpClientFactory;
import com.eclipsesource.tabris.client.core.util.ParamCheck;
import com.google.common.base.Charsets;
import com.google.common.hash.Hashing;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class PatchManager {
    private final TabrisActivity activity;
    private final File patchDir;
    private final List<IPatchInstallListener> listeners;
    private static final String APP_PATCH_DIR = ".tabris/app-patch";

    public interface IPatchInstallListener {
        void patchInstalled(String content);
        void patchInstallFailed(String errorMessage);
    }

    public PatchManager(TabrisActivity activity,
                        File patchDir) {
        this.activity = ParamCheck.notNull(activity, TabrisActivity.class);
        this.patchDir = ParamCheck.notNull(patchDir, File.class);
        listeners = new ArrayList<IPatchInstallListener>();
    }

    public static File getPatchDir(Context context) {
        // Patches live under the app's private files directory, at .tabris/app-patch.
        return new File(context.getFilesDir(), APP_PATCH_DIR);
    }

    public void addPatchInstallListener(IPatchInstallListener listener) {
        // The callback keeps a reference to this list, so a listener added after downloadPatch but
        // before the reply is still notified; adding one twice notifies it twice.
        listeners.add(listener);
    }

    public void downloadPatch(String downloadUrl) {
        Request request = new Request.Builder()
                .url(downloadUrl)
                .header("User-Agent", HttpUtil.getUserAgent(activity))
                .build();

        PatchDownloadCallback callback = new PatchDownloadCallback(activity, patchDir, listeners);
        // enqueue returns at once and results reach listeners later through the callback; a new
        // client comes from createOkHttpClient for every download.
        createOkHttpClient().newCall(request).enqueue(callback);
    }

    OkHttpClient createOkHttpClient() {
        return OkHttpClientFactory.create(activity);
    }

    public List<Uri> getPatchRootUrisForCurrentApp() {
        List<Uri> result = new ArrayList<>();
        Uri.Builder uriBuilder = Uri.fromFile(patchDir).buildUpon()
                .appendPath(getAppVersionCode(activity))
                .appendPath(getSha1FromJavaScriptRootUri(activity));
        Uri rootUri = uriBuilder.build();
        File directory = new File(URI.create(rootUri.toString()));
        if (directory.exists()) {
            // Names are sorted as strings and the list is reversed afterwards; with time-named
            // directories of equal digit count this puts the newest patch first. Example: 1000,
            // 3000, 2000 end up as 3000, 2000, 1000.
            String[] subDirectories = directory.list();
            Arrays.sort(subDirectories);
            for (String subDirectory : subDirectories) {
                result.add(rootUri.buildUpon().appendPath(subDirectory).build());
            }
        }
        Collections.reverse(result);
        return result;
    }

    static String getSha1FromJavaScriptRootUri(TabrisActivity activity) {
        JavaScriptApp javaScriptApp = activity.getIntentOfCreate().getParcelableExtra("javaScriptApp");
        // Hashing the base URI keeps each JavaScript app's patches in a separate directory; the
        // javaScriptApp extra must be present, since a missing one throws NullPointerException.
        return Hashing.sha1().hashString(javaScriptApp.getBaseUri(), Charsets.UTF_8).toString();
    }

    static String getAppVersionCode(TabrisActivity activity) {
        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            return String.valueOf(packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            // The checked lookup failure is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    public void deleteOutdatedPatches() {
        File[] versions = patchDir.listFiles();
        if (versions != null) {
            String currentVersion = getAppVersionCode(activity);
            for (File version : versions) {
                // Only top-level directories not named after the current version code are removed,
                // so patches of any JavaScript app for this version are kept.
                if (!version.getName().equals(currentVersion)) {
                    deleteRecursively(version);
                }
            }
        }
    }

    // a directory can only be deleted once it is empty
    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }
}
