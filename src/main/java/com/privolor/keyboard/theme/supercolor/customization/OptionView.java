package com.privolor.keyboard.theme.supercolor.customization;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A font or sound chip of the customization screen: shows the font sample or the sound label and
 * whether it is the chosen one.
 */
public class OptionView extends TextView {

    public OptionView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // Padding is 12 dp at the sides and 6 dp above and below. At density 2.0 that is 24 px and
        // 12 px.
        int pad = Math.round(12 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad / 2, pad, pad / 2);
        // Every chip starts unselected.
        setActive(false);
    }

    public void setFont(String fontName) {
        setText(fontName);
        // Typeface.create looks the font up by family name, and an unknown name gives the default
        // typeface.
        setTypeface(Typeface.create(fontName, Typeface.NORMAL));
    }

    public void setSound(String soundName) {
        // Drops the extension after the last dot, so "click.ogg" shows "click". A name whose only
        // dot is its first character is shown whole.
        int dot = soundName.lastIndexOf('.');
        setText(dot > 0 ? soundName.substring(0, dot) : soundName);
    }

    public void setActive(boolean active) {
        setSelected(active);
        setBackgroundColor(active ? Color.WHITE : Color.DKGRAY);
        setTextColor(active ? Color.BLACK : Color.WHITE);
    }
}
