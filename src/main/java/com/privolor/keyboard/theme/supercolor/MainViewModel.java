package com.privolor.keyboard.theme.supercolor;

import androidx.lifecycle.ViewModel;

/**
 * Navigation actions of the main screen.
 */
public class MainViewModel extends ViewModel {

    public enum UserAction {
        MAIN
    }
}
