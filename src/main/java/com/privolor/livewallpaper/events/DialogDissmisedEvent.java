package com.privolor.livewallpaper.events;

/** The download dialog closed; {@code packageName} is the full package name. */
public class DialogDissmisedEvent {

    public final boolean downloadCompleted;
    public final String packageName;

    public DialogDissmisedEvent(boolean downloadCompleted, String packageName) {
        this.downloadCompleted = downloadCompleted;
        this.packageName = packageName;
    }
}
