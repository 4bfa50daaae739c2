package com.privolor.livewallpaper.data;

import java.io.File;

/** A wallpaper pack on disk: {@code <appsDir>/com.privolor.livewallpaper.<shortName>/}. */
public class LiveWallpaper {

    public String shortName;
    private final String path;

    public LiveWallpaper(String shortName, String path) {
        this.shortName = shortName;
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /** A pack made for the Unity engine carries a {@code unity} entry at its root. */
    public boolean isTypeUnity() {
        return new File(path, "unity").exists();
    }
}
