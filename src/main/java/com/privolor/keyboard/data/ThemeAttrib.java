package com.privolor.keyboard.data;

/** A keyboard theme of the server config (Gson model). */
public class ThemeAttrib {
    public String shortname;
    public String preview;
    public boolean isPaired;
    public boolean isAd;
}
