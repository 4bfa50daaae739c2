/*
 * Parses a dotted version string into major, minor and patch numbers and orders versions by them.
 * The constructor does all the parsing and sets parsed only when every step succeeds. compareTo
 * returns 0 whenever either side failed to parse, so an unparsed version is never reported as
 * older.
 */
package com.privolor.keyboard.theme.supercolor.helper;

import android.util.Log;

import com.privolor.keyboard.theme.utils.StringUtils;

public class AppVersion implements Comparable<AppVersion> {

    final private static String TAG = "AppVersion";

    private String version;
    private boolean parsed;
    private int major;
    private int minor;
    private int patch;

    public AppVersion(final String version) {
        this.version = version;
        if (!isValidVersion(this.version)) return;
        // Removes the suffix wherever it occurs, so "1.62.6-debug" parses as 1.62.6.
        this.version = this.version.replace("-debug", "");

        final String[] parts = this.version.split("\\.");

        if (parts.length < 2) {
            Log.w(TAG, "error version " + this.version + " does not comply with staged format, needs to be x.y.z or x.y");
            return;
        }

        try {
            major = Integer.parseInt(parts[0]);
            minor = Integer.parseInt(parts[1]);
            // A two-part version such as "2.3" gets patch 0, so it compares equal to "2.3.0".
            patch = parts.length >= 3 ? Integer.parseInt(parts[2]) : 0;
        } catch (Exception e ) {
            Log.e(TAG, "parseInt", e);
            return;
        }
        parsed = true;
    }

    @Override
    public int compareTo(final AppVersion anotherVersion) {
        // Unparsed versions compare as equal to anything, which makes isOlderThan false for them.
        if (!parsed || !anotherVersion.parsed) return 0;
        if (major != anotherVersion.major) {
            return Integer.compare(major, anotherVersion.major);
        }
        if (minor != anotherVersion.minor) {
            return Integer.compare(minor, anotherVersion.minor);
        }
        if (patch != anotherVersion.patch) {
            return Integer.compare(patch, anotherVersion.patch);
        }
        return 0;
    }

    boolean isOlderThan(final AppVersion anotherVersion) {
        return compareTo(anotherVersion) < 0;
    }

    boolean isValidVersion(String version) {
        return StringUtils.isNotEmpty(version);
    }
}
