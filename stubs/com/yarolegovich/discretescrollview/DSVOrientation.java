// Stand-in for DiscreteScrollView (com.yarolegovich:discrete-scrollview 1.4.x, not served): orientation of the carousel.
package com.yarolegovich.discretescrollview;

public enum DSVOrientation {
    HORIZONTAL
}
