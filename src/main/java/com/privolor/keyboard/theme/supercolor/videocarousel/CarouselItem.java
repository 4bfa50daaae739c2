/*
 * Holds the preview image URL and preview video URL for one video carousel entry, built either
 * from a theme record or from an app record. fromTheme joins the CDN base from CdnUrls with
 * images/ and the theme's preview name, and asks PackageNameUtils for the video URL by the theme's
 * shortname. fromApp puts the CDN string read from ConfigWTheme in front of both of the app's
 * preview paths.
 */
package com.privolor.keyboard.theme.supercolor.videocarousel;

import android.content.Context;

import com.privolor.keyboard.data.ConfigWTheme;
import com.privolor.keyboard.data.ThemeAttrib;
import com.privolor.keyboard.theme.supercolor.paths.CdnUrls;
import com.privolor.keyboard.theme.utils.PackageNameUtils;
import com.privolor.livewallpaper.data.AppAttrib;

public class CarouselItem {
    private String imageUrl;
    private String videoUrl;

    private CarouselItem(String imageUrl, String videoUrl) {
        this.imageUrl = imageUrl;
        this.videoUrl = videoUrl;
    }

    public static CarouselItem fromTheme(Context context, ThemeAttrib theme) {
        // Plain concatenation with no separator logic, so the result is exactly base, then
        // images/, then preview.
        String imageUrl = CdnUrls.getBaseUrl(context) + "images/" + theme.preview;
        String videoUrl = PackageNameUtils.getPreviewVideoUrl(context, theme.shortname);
        return new CarouselItem(imageUrl, videoUrl);
    }

    public static CarouselItem fromApp(Context context, AppAttrib app) {
        // Reads the configuration again on every fromApp call; the same CDN prefix goes in front
        // of both the image and video paths.
        String cdn = ConfigWTheme.read(context).getCdn();
        String imageUrl = cdn + app.preview_img;
        String videoUrl = cdn + app.preview_video;
        return new CarouselItem(imageUrl, videoUrl);
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getThumbnailUrl() {
        // Appends a width query, so images/a.jpg becomes images/a.jpg?width=100.
        return imageUrl + "?width=100";
    }

    /**
     * Package-private, so only classes in this package can reach it; the adapter hands it to Kohii
     * for playback.
     */
    String getVideoUrl() {
        return videoUrl;
    }
}
