package com.privolor.livewallpaper.events;

/** Open the "more live wallpapers" flow. */
public class OpenMoreLiveWallpapersEvent {
}
