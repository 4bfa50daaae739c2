// Stand-in for Kohii (kohii.v1 1.0.x): a video URL bound to a container (a PlayerView); 3-argument artwork hint.
package kohii.v1.core;

import android.view.ViewGroup;

public class Playback {

    public interface ArtworkHintListener {
        void onArtworkHint(boolean shouldShow, long position, int state);
    }

    final ViewGroup container;
    final String url;
    final Binder.Options options;

    Playback(ViewGroup container, String url, Binder.Options options) {
        this.container = container;
        this.url = url;
        this.options = options;
    }

    public ViewGroup getContainer() {
        return container;
    }
}
