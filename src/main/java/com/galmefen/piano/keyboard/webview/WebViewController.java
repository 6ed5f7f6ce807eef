/*
 * Takes its dependencies from the app component and, once built, zips the logs on a background
 * thread. The resulting File, or the failure, completes jsBridge, so callers wait on its Task.
 * zipLogs writes logs.zip into the logs directory. It adds a logcat dump if the command runs and
 * app.log if that file exists, and addToZip streams each input into one entry.
 */
package com.galmefen.piano.keyboard.webview;

import bolts.Task;
import bolts.TaskCompletionSource;

import app.di.AppComponent;
import app.iap.IapManager;
import app.network2.CacheDirectory;

import com.galmefen.piano.keyboard.PAApp;
import com.galmefen.piano.keyboard.config.GlobalSettings;
import com.galmefen.piano.keyboard.parse.ParseManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import logging.AppLogger;


public final class WebViewController {
    public final ParseManager parseManager;
    public final CacheDirectory repository;
    public final GlobalSettings settings;
    public final IapManager iapManager;
    // Completed with the zipped logs that the support mail attaches.
    public final TaskCompletionSource<File> jsBridge;

    public WebViewController() {
        AppComponent component = PAApp.component;
        AppComponent c = PAApp.getComponent();

        // Each field casts its provider's untyped get result.
        this.parseManager = (ParseManager) c.parseManagerProvider.get();
        this.repository = (CacheDirectory) c.cacheDirectoryProvider.get();
        this.settings = (GlobalSettings) c.globalSettingsProvider.get();
        this.iapManager = (IapManager) c.iapManagerProvider.get();

        this.jsBridge = new TaskCompletionSource<>();
        // The work starts in the constructor, so every new controller rewrites logs.zip.
        Task.callInBackground(() -> {
            try {
                // trySetResult and trySetError do not throw if the source is already complete.
                jsBridge.trySetResult(zipLogs(this));
            } catch (Exception e) {
                // Catching Exception makes an I/O failure complete the task with an error, so
                // waiting callers are not left pending.
                jsBridge.trySetError(e);
            }
            return null;
        });
    }

    /**
     * Packs the logcat dump and the app log into logs.zip beside the app log (replacing the last
     * one), for the FileProvider to share.
     */
    static File zipLogs(WebViewController controller) throws IOException {
        File logsDir = AppLogger.getLogsDir(controller.repository.getContext());
        // The result of mkdirs is ignored; if the directory is missing, FileOutputStream throws
        // and the task fails.
        logsDir.mkdirs();
        File file = new File(logsDir, "logs.zip");
        // FileOutputStream truncates an existing logs.zip, and closing the ZipOutputStream writes
        // the archive's central directory.
        try (ZipOutputStream zip = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
            // Where logcat cannot run, the zip holds the app log alone.
            Process logcat = null;
            // With -d, logcat dumps the buffer and exits, so the stream ends and the copy loop
            // terminates.
            try (InputStream logcatStream = (logcat = Runtime.getRuntime().exec("logcat -v threadtime -d *:D")).getInputStream()) {
                addToZip("logcat.txt", logcatStream, zip);
            } catch (IOException e) {
                AppLogger.d("logcat not attached: " + e.getMessage());
            } finally {
                // logcat stays null when exec itself throws, so only a started process is
                // destroyed.
                if (logcat != null) {
                    logcat.destroy();
                }
            }
            File appLog = new File(logsDir, "app.log");
            // Without app.log the zip may hold logcat.txt alone, or no entries at all.
            if (appLog.exists()) {
                try (InputStream logsStream = new FileInputStream(appLog)) {
                    addToZip("app.log", logsStream, zip);
                }
            }
        }
        return file;
    }

    private static void addToZip(String name, InputStream input, ZipOutputStream zip) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        // The copy runs in 8192-byte chunks until read returns -1 at end of input.
        byte[] buffer = new byte[8192];
        int read;
        while ((read = input.read(buffer)) != -1) {
            zip.write(buffer, 0, read);
        }
        // The entry must be closed before the next putNextEntry.
        zip.closeEntry();
    }
}
