/*
 * Downloads an effect zip from the live-wallpaper CDN and unpacks it into a folder per type and
 * title. Progress reaches the main thread as a stream of VfxDownloadState. The network fetch and
 * the unzip run on the io scheduler inside one Flowable. An exception is delivered as an error
 * state followed by completion, not as onError, and the partly unpacked folder is removed. A pack
 * counts as downloaded once its vfxconfig.json exists.
 */
package com.privolor.livewallpaper.helper;

import android.content.Context;

import com.privolor.keyboard.theme.supercolor.paths.CdnUrls;
import com.privolor.livewallpaper.data.LiveWallpaper;
import com.privolor.livewallpaper.inappcontent.DownloadPackageService;

import java.io.File;
import java.io.InputStream;
import java.util.function.IntConsumer;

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

    /**
     * One client shared by every download.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public static boolean isSupported(LiveWallpaper wallpaper) {
        return wallpaper != null;
    }

    public static boolean isDownloaded(Context context, String relPath) {
        // relPath is relative to downloads/, e.g. "vfx/touch/snow" checks
        // downloads/vfx/touch/snow/vfxconfig.json.
        return new File(context.getFilesDir(), "downloads/" + relPath + "/vfxconfig.json").exists();
    }

    public static Flowable<VfxDownloadState> download(Context context, String title, String type) {
        String url = CdnUrls.getLivewallpaperUrl(context) + "vfx/" + type + "/" + title + ".zip";
        File dir = new File(context.getFilesDir(), "downloads/vfx/" + type + "/" + title);
        // BUFFER keeps every progress state until the main thread consumes it.
        return Flowable.<VfxDownloadState>create(emitter -> {
            try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                if (!response.isSuccessful()) throw new java.io.IOException("HTTP " + response.code() + " " + url);
                // contentLength is -1 when the server sends no length; CountingStream then reports
                // no progress before the final 100.
                long total = response.body().contentLength();
                CountingStream in = new CountingStream(response.body().byteStream(), total,
                        progress -> emitter.onNext(new VfxDownloadState(progress, false, false)));
                dir.mkdirs();
                // Unzips straight from the network stream, so no zip file is kept.
                DownloadPackageService.unzip(in, dir);
                emitter.onNext(new VfxDownloadState(100, true, false));
            } catch (Exception e) {
                // Removes whatever was unpacked so isDownloaded does not see a partial pack.
                DownloadPackageService.deleteTree(dir);
                emitter.onNext(new VfxDownloadState(0, false, true));
            }
            emitter.onComplete();
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /** Reports the percentage of the download read so far, each time it grows. */
    private static class CountingStream extends java.io.FilterInputStream {
        private final long total;
        private final IntConsumer progress;
        private long count;
        private int reported;

        CountingStream(InputStream in, long total, IntConsumer progress) {
            super(in);
            this.total = total;
            this.progress = progress;
        }

        @Override
        public int read(byte[] b, int off, int len) throws java.io.IOException {
            int n = super.read(b, off, len);
            if (n > 0) {
                count += n;
                // Example: with total 2000, 500 bytes read gives 25; a percent not above the last
                // reported one is dropped.
                int percent = total > 0 ? (int) (count * 100 / total) : 0;
                if (percent > reported) progress.accept(reported = percent);
            }
            return n;
        }
    }
}
