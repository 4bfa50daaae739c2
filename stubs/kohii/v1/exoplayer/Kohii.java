// Stand-in for Kohii (kohii.v1 1.0.x, kohii-exoplayer): Kohii.get(fragment), register(fragment) -> Manager,
// setUp(url){options} -> Binder; a small working replacement that plays the bound video URL in the container's
// PlayerView through ExoPlayer 2.14 (Kohii's own ExoPlayer 2.11 / -ktx builds are not served).
package kohii.v1.exoplayer;

import androidx.fragment.app.Fragment;

import kohii.v1.core.Binder;
import kohii.v1.core.Manager;

public class Kohii {

    /** Shape of kotlin.jvm.functions.Function1, which the real Kohii takes (Kotlin is not on the classpath). */
    public interface Function1<P1, R> {
        R invoke(P1 p1);
    }

    private Manager manager;

    public static Kohii get(Fragment fragment) {
        return new Kohii();
    }

    public Manager register(Fragment fragment) {
        manager = new Manager(fragment);
        return manager;
    }

    public Binder setUp(String url, Function1<Binder.Options, ?> options) {
        Binder.Options o = new Binder.Options();
        options.invoke(o);
        return new Binder(this, url, o);
    }

    public Manager getManager() {
        return manager;
    }
}
