// Stand-in for bigkoo PickerView's OptionsPopupWindow: the app only constructs it.
package com.bigkoo.pickerview;

import android.content.Context;
import android.widget.PopupWindow;

public class OptionsPopupWindow extends PopupWindow {
    public OptionsPopupWindow(Context context) {
        super(context);
    }
}
