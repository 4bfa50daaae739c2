package com.privolor.livewallpaper.data;

import com.privolor.keyboard.theme.utils.StringUtils;

/** A live wallpaper of the server's list (Gson model). */
public class AppAttrib {
    public static final AppAttrib EMPTY = new AppAttrib();

    public String shortname;
    public String preview_img;
    public String preview_video;
    public String preview_por;

    public boolean isEmpty() {
        return StringUtils.isEmpty(shortname);
    }
}
