/*
 * States an ad can report, from creation to impression.
 */
package com.privolor.keyboard.theme.supercolor.ads;

public enum AdStatus {
    CREATED, LOADING, READY, ERROR, CLOSED, OPENED, CLICK, IMPRESSION
}
