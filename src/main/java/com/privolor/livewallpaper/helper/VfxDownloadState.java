package com.privolor.livewallpaper.helper;

/** One step of a VFX pack download: progress 0-100, then success or error. */
public class VfxDownloadState {
    public int progress;
    public boolean success;
    public boolean error;

    VfxDownloadState(int progress, boolean success, boolean error) {
        this.progress = progress;
        this.success = success;
        this.error = error;
    }

    public boolean hasError() {
        return error;
    }

    public boolean isComplete() {
        return success;
    }

    public boolean isInProgress() {
        return !success && !error;
    }
}
