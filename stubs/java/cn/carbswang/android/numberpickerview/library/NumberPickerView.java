// Stand-in for carbswang NumberPickerView, on the platform NumberPicker: the displayed values, range
// and value come from NumberPicker; the listener is told of each value change while scrolling.
package cn.carbswang.android.numberpickerview.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

public class NumberPickerView extends NumberPicker {

    public interface OnValueChangeListenerInScrolling {
        void onValueChangeInScrolling(NumberPickerView picker, int oldVal, int newVal);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnValueChangeListenerInScrolling(OnValueChangeListenerInScrolling listener) {
        setOnValueChangedListener((picker, oldVal, newVal) -> listener.onValueChangeInScrolling(this, oldVal, newVal));
    }
}
