// Stand-in for Kohii (kohii.v1 1.0.x): Binder with Options (repeatMode, artworkHintListener) and bind(container, callback).
package kohii.v1.core;

import android.view.ViewGroup;

import kohii.v1.exoplayer.Kohii;

public class Binder {

    public static class Options {
        /**
         * Only these two options exist here; Kohii's Options also hold a tag, a visibility
         * threshold and more.
         */
        int repeatMode;
        Playback.ArtworkHintListener artworkHintListener;

        public void setRepeatMode(int repeatMode) {
            this.repeatMode = repeatMode;
        }

        public void setArtworkHintListener(Playback.ArtworkHintListener listener) {
            this.artworkHintListener = listener;
        }
    }

    private final Kohii kohii;
    private final String url;
    private final Options options;

    public Binder(Kohii kohii, String url, Options options) {
        this.kohii = kohii;
        this.url = url;
        this.options = options;
    }

    public void bind(ViewGroup container, Kohii.Function1<Playback, ?> callback) {
        Playback playback = new Playback(container, url, options);
        kohii.getManager().bind(playback);
        if (callback != null) {
            callback.invoke(playback);
        }
    }
}
