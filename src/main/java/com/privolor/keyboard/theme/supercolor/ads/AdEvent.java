/*
 * Kinds of ad event; OPEN is the only constant.
 */
package com.privolor.keyboard.theme.supercolor.ads;

public enum AdEvent {
    OPEN
}
