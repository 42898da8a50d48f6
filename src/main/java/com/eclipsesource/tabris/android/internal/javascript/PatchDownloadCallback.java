/*
 * Handles the reply to an asynchronous patch download. A successful response is unzipped into a
 * new directory named, below the patch directory, by app version code, a SHA-1 of the JavaScript
 * base URI and the current time. The text of a root patch.json is then passed to listeners. HTTP
 * errors, I/O failures and unzip errors are also reported to listeners on the UI thread, and
 * onResponse closes the response body in every case.
 */
package com.eclipsesource.tabris.android.internal.javascript;

import android.net.Uri;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.javascript.PatchManager.IPatchInstallListener;
import com.eclipsesource.tabris.android.internal.toolkit.util.WallClock;
import com.google.common.base.Charsets;
import com.google.common.io.ByteStreams;
import com.google.common.io.Files;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class PatchDownloadCallback implements Callback {

  private final TabrisActivity activity;
  private final File patchDir;
  private final List<IPatchInstallListener> listeners;
  private final WallClock wallClock;

  public PatchDownloadCallback(TabrisActivity activity, File patchDir, List<IPatchInstallListener> listeners) {
    this(activity, patchDir, listeners, new WallClock());
  }

  /**
   * Package-private so a WallClock can be supplied; the public constructor uses a new one.
   */
  PatchDownloadCallback(TabrisActivity activity, File patchDir, List<IPatchInstallListener> listeners,
                        WallClock wallClock) {
    this.activity = activity;
    this.patchDir = patchDir;
    this.listeners = listeners;
    this.wallClock = wallClock;
  }

  @Override
  public void onResponse(Call call, Response response) throws IOException {
    try {
      if (response.isSuccessful()) {
        try {
          // The time-named directory is created before unzipping, so it remains even if extraction
          // then fails.
          String patchJson = unzip(response.body().byteStream(), createPatchDirectory());
          // patchJson is null when the archive has no root patch.json, and listeners then receive
          // null.
          firePatchInstalled(patchJson);
        } catch (Exception e) {
          firePatchInstallFailed(e.getMessage());
        }
      } else {
        // Example: a 404 reply with message Not Found reports Server response: (404) Not Found.
        firePatchInstallFailed(String.format("Server response: (%d) %s", response.code(), response.message()));
      }
    } finally {
      response.body().close();
    }
  }

  private File createPatchDirectory() {
    // Example: version code 12, hash h and time 1000 give app-patch/12/h/1000, the layout
    // PatchManager reads back.
    Uri patchId = Uri.fromFile(patchDir).buildUpon()
        .appendPath(PatchManager.getAppVersionCode(activity))
        .appendPath(PatchManager.getSha1FromJavaScriptRootUri(activity))
        .appendPath(getCurrentTime())
        .build();
    File patchDirectory = new File(URI.create(patchId.toString()));
    patchDirectory.mkdirs();
    return patchDirectory;
  }

  @Override
  public void onFailure(Call call, IOException e) {
    firePatchInstallFailed(e.getMessage());
  }

  private void firePatchInstalled(final String successContent) {
    // OkHttp invokes this callback off the UI thread, so listener calls are posted to the UI
    // thread.
    activity.getWidgetToolkit().executeInUiThread(new Runnable() {
      @Override
      public void run() {
        for (IPatchInstallListener listener : listeners) {
          listener.patchInstalled(successContent);
        }
      }
    });
  }

  private void firePatchInstallFailed(final String error) {
    activity.getWidgetToolkit().executeInUiThread(new Runnable() {
      @Override
      public void run() {
        for (IPatchInstallListener listener : listeners) {
          listener.patchInstallFailed(error);
        }
      }
    });
  }

  private String getCurrentTime() {
    return String.valueOf(wallClock.getCurrentTime());
  }

  private static final String PATCH_JSON = "patch.json";

  private String unzip(InputStream inputStream, File patchDirectory) throws IOException {
    ZipInputStream zis = new ZipInputStream(new BufferedInputStream(inputStream));
    try {
      return processZipEntries(patchDirectory, zis);
    } finally {
      zis.close();
    }
  }

  private String processZipEntries(File patchDirectory, ZipInputStream zis) throws IOException {
    String patchJson = null;
    File entryFile = null;
    // Canonical paths resolve .. segments and symbolic links, so the prefix test compares real
    // locations; appending the separator stops a sibling such as patch10 from matching patch1.
    String targetPath = patchDirectory.getCanonicalPath();
    ZipEntry entry;
    while ((entry = zis.getNextEntry()) != null) {
      entryFile = new File(patchDirectory, entry.getName());
      // reject entries that would be written outside of the patch directory
      String entryPath = entryFile.getCanonicalPath();
      if (!entryPath.equals(targetPath) && !entryPath.startsWith(targetPath + File.separator)) {
        throw new IllegalStateException("Zip entry is outside of the target directory: " + entry.getName());
      }
      if (entry.isDirectory()) {
        entryFile.mkdirs();
      } else {
        writeStreamToFile(zis, entryFile);
        // Only an entry named exactly patch.json at the archive root is read back; a nested
        // a/patch.json is written but not returned, and a later root duplicate replaces an earlier
        // one.
        if (entry.getName().equals(PATCH_JSON)) {
          patchJson = Files.toString(entryFile, Charsets.UTF_8);
        }
      }
    }
    // entryFile stays null only when getNextEntry yields nothing, so an empty or non-zip stream
    // fails here.
    if (entryFile == null) {
      throw new IllegalStateException("Zip file might be invalid or contains no entries.");
    }
    return patchJson;
  }

  private void writeStreamToFile(ZipInputStream zis, File entryFile) throws IOException {
    // The parent directory must already exist, from the patch directory or an earlier directory
    // entry, or FileOutputStream throws; the copy stops at the end of the current entry.
    FileOutputStream fileOutputStream = new FileOutputStream(entryFile);
    try {
      ByteStreams.copy(zis, fileOutputStream);
    } finally {
      fileOutputStream.close();
    }
  }

}
