/*
 * Marker subclass whose shared instance makes AdItem.isEmpty return true.
 */
package com.privolor.keyboard.theme.supercolor.ads;

public class EmptyAdItem extends AdItem {

    public static final EmptyAdItem instance = new EmptyAdItem();

}
