/*
 * Runs wallpaper-pack downloads one at a time on a single-thread executor. Each one fetches a zip
 * into the cache dir, unpacks it into a .part folder and renames that onto the final folder. A
 * static set of running short names turns a second request for the same pack into a duplicate
 * broadcast instead of a second download. Every step is announced as a local broadcast carrying
 * name, status, progress and a duplicate flag, which DownloadStateHandler forwards for one name to
 * a callback. A failure removes the .part folder, and the cached zip is deleted once the attempt
 * ends.
 */
package com.privolor.livewallpaper.inappcontent;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.callback.Callback;

/**
 * Downloads {@code <baseUrl><shortName>.zip} and unpacks it into {@code <destDir>/com.privolor.livewallpaper.<shortName>/}
 * (the zip's entries land at the root of that folder). States go out as local broadcasts, read by {@link DownloadStateHandler}.
 * The short name may be given as the full package name.
 */
public class DownloadPackageService extends Service {

    private static final String TAG = "DownloadPackageService";
    private static final String ACTION_STATE = "com.privolor.livewallpaper.inappcontent.DOWNLOAD_STATE";
    private static final String PREFIX = "com.privolor.livewallpaper.";
    /**
     * Static, so it spans service instances; synchronized because onStartCommand adds on the main
     * thread while the executor thread removes.
     */
    private static final Set<String> running = Collections.synchronizedSet(new HashSet<>());
    /**
     * A single thread makes queued downloads, including those of different packs, run strictly in
     * order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void doStartDownload(Context context, String shortName, String baseUrl, String destDirPath, Object unused) {
        context.startService(new Intent(context, DownloadPackageService.class)
                .putExtra("shortname", shortName).putExtra("base_url", baseUrl).putExtra("dest", destDirPath));
    }

    /**
     * Strips the wallpaper prefix, e.g. "com.privolor.livewallpaper.snow" gives "snow"; other
     * names pass unchanged.
     */
    static String shortOf(String name) {
        return name.startsWith(PREFIX) ? name.substring(PREFIX.length()) : name;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String name = shortOf(intent.getStringExtra("shortname"));
        String baseUrl = intent.getStringExtra("base_url");
        String dest = intent.getStringExtra("dest");
        // add returns false when the pack is already queued or downloading; the caller still hears
        // download_started, flagged as a duplicate.
        if (!running.add(name)) {
            send(name, "download_started", 0, true);
            executor.execute(() -> stopSelf(startId)); // runs after the download already queued for this pack
            return START_NOT_STICKY;
        }
        executor.execute(() -> {
            download(name, baseUrl, new File(dest));
            // Freed after download returns, so a later request can fetch the pack again, e.g.
            // after an error.
            running.remove(name);
            stopSelf(startId);
        });
        return START_NOT_STICKY;
    }

    private void download(String name, String baseUrl, File dest) {
        File target = new File(dest, PREFIX + name);
        // A non-empty target folder means the pack is already unpacked: no_download at 100 is sent
        // and nothing is fetched.
        String[] existing = target.list();
        if (existing != null && existing.length > 0) {
            send(name, "no_download", 100, false);
            return;
        }
        // The zip is cached by short name; the .part folder sits beside the target so the final
        // rename stays in one directory.
        File zip = new File(getCacheDir(), name + ".zip");
        File part = new File(dest, PREFIX + name + ".part");
        try {
            send(name, "download_started", 0, false);
            HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + name + ".zip").openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            long total = connection.getContentLength();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(zip)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int n, last = -1;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    done += n;
                    int progress = total > 0 ? (int) (done * 100 / total) : 0;
                    // A broadcast goes out only when the whole percent changes, so there are at
                    // most 101 per download.
                    if (progress != last) {
                        last = progress;
                        send(name, "download_progress", progress, false);
                    }
                }
            }
            // download_success marks only the fetch; zip_success follows once the pack is unpacked
            // and in place.
            send(name, "download_success", 100, false);
            // Clears a .part left by an earlier failed attempt so old files cannot mix into this
            // unpack.
            deleteTree(part);
            try (InputStream in = new FileInputStream(zip)) {
                unzip(in, part);
            }
            // The target is cleared first so the rename puts exactly the newly unpacked files in
            // place.
            deleteTree(target);
            if (!part.renameTo(target)) {
                throw new IOException("cannot move " + part + " to " + target);
            }
            send(name, "zip_success", 100, false);
        } catch (IOException e) {
            Log.e(TAG, "download " + name, e);
            deleteTree(part);
            send(name, "download_error", 0, false);
        } finally {
            zip.delete();
        }
    }

    /** Unpacks a zip stream into {@code dir}; also used for the effect packs. */
    public static void unzip(InputStream stream, File dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(stream)) {
            byte[] buffer = new byte[8192];
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                File file = new File(dir, entry.getName());
                // Every entry must resolve inside dir; a name like "../x" fails the whole unzip
                // with an IOException.
                if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                    throw new IOException("bad zip entry " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parents are created because a zip may list files without their directory
                // entries.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        }
    }

    public static void deleteTree(File file) {
        // listFiles is null for a plain file or a missing path, so the recursion stops there and
        // delete handles the file.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    private void send(String name, String status, int progress, boolean duplicate) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_STATE)
                .putExtra("package_name", name)
                .putExtra("package_status", status)
                .putExtra("package_progress", progress)
                .putExtra("package_duplicate", duplicate));
    }

    @Override
    public void onDestroy() {
        // Queued tasks still run after shutdown; only new submissions are refused.
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Receives the states of one package (short or full name); registers itself when created. */
    public static class DownloadStateHandler extends BroadcastReceiver {

        private final Context context;
        private final String shortname;
        private final Callback<Bundle> callback;

        public DownloadStateHandler(Context context, String shortname, Callback<Bundle> callback) {
            // The application context keeps the receiver from holding a reference to the caller's
            // activity.
            this.context = context.getApplicationContext();
            // Normalized like the service's names, so a full package name matches its broadcasts.
            this.shortname = shortOf(shortname);
            this.callback = callback;
            // Registration happens in the constructor, so each handler needs a matching
            // unregister.
            LocalBroadcastManager.getInstance(this.context).registerReceiver(this, new IntentFilter(ACTION_STATE));
        }

        public void unregister(Context context) {
            LocalBroadcastManager.getInstance(this.context).unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (shortname.equals(intent.getStringExtra("package_name"))) {
                // Passes all extras: package_name, package_status, package_progress and
                // package_duplicate.
                callback.finish(intent.getExtras());
            }
        }
    }
}
