// Stand-in for DiscreteScrollView (com.yarolegovich:discrete-scrollview 1.4.x, not served): which scroll directions are allowed.
package com.yarolegovich.discretescrollview;

public enum DSVScrollConfig {
    ENABLED, BACKWARD_ONLY
}
