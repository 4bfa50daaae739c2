package com.privolor.livewallpaper.helper;

import android.content.Context;

import com.privolor.keyboard.theme.supercolor.paths.CdnUrls;
import com.privolor.livewallpaper.data.LiveWallpaper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Effect packs: {@code <CdnUrls.getLivewallpaperUrl>vfx/<type>/<title>.zip}, unzipped into
 * {@code <filesDir>/downloads/vfx/<type>/<title>/} (vfxconfig.json + the particle file it names).
 */
public class VfxDownloadHelper {

    private static final OkHttpClient client = new OkHttpClient();

    public static boolean isSupported(LiveWallpaper wallpaper) {
        return wallpaper != null;
    }

    public static boolean isDownloaded(Context context, String relPath) {
        return new File(context.getFilesDir(), "downloads/" + relPath + "/vfxconfig.json").exists();
    }

    public static Flowable<VfxDownloadState> download(Context context, String title, String type) {
        String url = CdnUrls.getLivewallpaperUrl(context) + "vfx/" + type + "/" + title + ".zip";
        File dir = new File(context.getFilesDir(), "downloads/vfx/" + type + "/" + title);
        return Flowable.<VfxDownloadState>create(emitter -> {
            try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                if (!response.isSuccessful()) throw new java.io.IOException("HTTP " + response.code() + " " + url);
                long total = response.body().contentLength();
                CountingStream in = new CountingStream(response.body().byteStream());
                dir.mkdirs();
                int reported = 0;
                try (ZipInputStream zip = new ZipInputStream(in)) {
                    byte[] buf = new byte[8192];
                    for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                        File out = new File(dir, entry.getName());
                        if (entry.isDirectory()) { out.mkdirs(); continue; }
                        out.getParentFile().mkdirs();
                        try (FileOutputStream fos = new FileOutputStream(out)) {
                            for (int n; (n = zip.read(buf)) > 0; ) {
                                fos.write(buf, 0, n);
                                int progress = total > 0 ? (int) (in.count * 100 / total) : 0;
                                if (progress > reported) emitter.onNext(new VfxDownloadState(reported = progress, false, false));
                            }
                        }
                    }
                }
                emitter.onNext(new VfxDownloadState(100, true, false));
            } catch (Exception e) {
                emitter.onNext(new VfxDownloadState(0, false, true));
            }
            emitter.onComplete();
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private static class CountingStream extends java.io.FilterInputStream {
        long count;

        CountingStream(InputStream in) {
            super(in);
        }

        @Override
        public int read(byte[] b, int off, int len) throws java.io.IOException {
            int n = super.read(b, off, len);
            if (n > 0) count += n;
            return n;
        }
    }
}
