/*
 * Holds two media paths and saves and loads them as vfx.json inside a package folder, using Gson
 * to read and write the public fields.
 */
package app.vfx;

import com.google.gson.Gson;
import com.privolor.keyboard.theme.utils.PackageNameUtils;
import com.privolor.keyboard.theme.utils.StringUtils;

import java.io.File;

public class VfxConfig {

    private static final VfxConfig DEFAULT = new VfxConfig();

    public String videoPath = "";
    public String audioPath = "";

    /**
     * Load vfx.json from the given folder.
     */
    public static VfxConfig load(String packageFolder) {
        String path = packageFolder + File.separator + "vfx.json";
        String contents = PackageNameUtils.readFile(path);
        VfxConfig config = new Gson().fromJson(contents, VfxConfig.class);
        // Gson returns null for null or empty text, and load then returns the shared DEFAULT
        // instance. Malformed JSON makes fromJson throw instead.
        return config == null ? DEFAULT : config;
    }

    /**
     * Save this config as vfx.json inside the given folder.
     */
    public void save(String packageFolder) {
        String json = new Gson().toJson(this);
        PackageNameUtils.writeFile(packageFolder + File.separator + "vfx.json", json);
    }

    public boolean hasVideo() {
        return StringUtils.isNotEmpty(videoPath);
    }

    public boolean hasAudio() {
        return StringUtils.isNotEmpty(audioPath);
    }
}
