// Stand-in for DiscreteScrollView (com.yarolegovich:discrete-scrollview 1.4.x, not served): transforms an item by its offset from the centre (-1..1).
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public interface DiscreteScrollItemTransformer {
    void transformItem(View item, float position);
}
