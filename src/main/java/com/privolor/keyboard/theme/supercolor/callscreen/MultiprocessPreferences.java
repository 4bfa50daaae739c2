/*
 * Wraps platform SharedPreferences opened with MODE_MULTI_PROCESS behind small reader and editor
 * classes that expose only string, boolean and int values. Each call builds a new wrapper over
 * getSharedPreferences, and in this mode that call is where the platform rereads a file another
 * process has changed.
 */
package com.privolor.keyboard.theme.supercolor.callscreen;

import android.content.Context;
import android.content.SharedPreferences;

/** Preferences shared with the app's other processes (wallpaper service, caller screen). */
public class MultiprocessPreferences {

    public static MultiprocessSharedPreferences getDefaultSharedPreferences(Context context) {
        // A package named a.b uses the file a.b_multiprocess.
        return getSharedPreferences(context, context.getPackageName() + "_multiprocess");
    }

    @SuppressWarnings("deprecation")
    public static MultiprocessSharedPreferences getSharedPreferences(Context context, String name) {
        return new MultiprocessSharedPreferences(context.getSharedPreferences(name, Context.MODE_MULTI_PROCESS));
    }

    public static class MultiprocessSharedPreferences {
        private final SharedPreferences prefs;

        MultiprocessSharedPreferences(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        public String getString(String key, String defValue) {
            return prefs.getString(key, defValue);
        }

        public boolean getBoolean(String key, boolean defValue) {
            return prefs.getBoolean(key, defValue);
        }

        public int getInt(String key, int defValue) {
            return prefs.getInt(key, defValue);
        }

        public Editor edit() {
            // Each edit starts a new platform editor, so values put on one Editor are written only
            // by that Editor's apply.
            return new Editor(prefs.edit());
        }
    }

    public static class Editor {
        private final SharedPreferences.Editor editor;

        Editor(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        public Editor putString(String key, String value) {
            editor.putString(key, value);
            // Returning this lets puts be chained before apply.
            return this;
        }

        public Editor putBoolean(String key, boolean value) {
            editor.putBoolean(key, value);
            return this;
        }

        public Editor putInt(String key, int value) {
            editor.putInt(key, value);
            return this;
        }

        public void apply() {
            // apply updates memory at once and writes to disk in the background, without reporting
            // failure.
            editor.apply();
        }
    }
}
