/*
 * Event carrying a full package name and whether the preview screen should open first; the builder
 * collects both, and build copies them into a new event.
 */
package com.privolor.livewallpaper.events;

/** Apply a wallpaper package (full package name), or show its preview first. */
public class OnApplyPackage {

    private final String packageName;
    private boolean showPreviewScreen;

    public OnApplyPackage(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isShowPreviewScreen() {
        return showPreviewScreen;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String packageName;
        /**
         * Defaults to false, and packageName to null, when the matching builder setter is not
         * called.
         */
        private boolean showPreviewScreen;

        public Builder packageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public Builder showPreviewScreen(boolean showPreviewScreen) {
            this.showPreviewScreen = showPreviewScreen;
            return this;
        }

        public OnApplyPackage build() {
            // Each build creates a new event, so one builder can produce several.
            OnApplyPackage event = new OnApplyPackage(packageName);
            event.showPreviewScreen = showPreviewScreen;
            return event;
        }
    }
}
