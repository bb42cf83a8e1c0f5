// Stand-in for asksira DropDownView: shows the selected item; a tap opens the list in a drop-down
// (a popup window anchored under the view, over the content below it), and picking an item selects
// it, closes the list and tells the OnDropDownSelectionListener.
package com.asksira.dropdownview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class DropDownView extends LinearLayout {
    private final TextView selectedView;
    private final LinearLayout listView;
    private final PopupWindow popup;
    private final List<String> items = new ArrayList<>();
    private OnDropDownSelectionListener listener;

    public DropDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        selectedView = makeRow();
        addView(selectedView);
        listView = new LinearLayout(context);
        listView.setOrientation(VERTICAL);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(listView);
        // focusable: a tap outside or Back closes it, as a drop-down list does
        popup = new PopupWindow(scroll, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popup.setElevation(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()));
        setOnClickListener(v -> {
            popup.setWidth(getWidth());
            popup.showAsDropDown(this);
        });
    }

    private TextView makeRow() {
        TextView row = new TextView(getContext());
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        row.setPadding(padding, padding, padding, padding);
        return row;
    }

    public void setDropDownListItem(List<String> dropDownListItem) {
        items.clear();
        items.addAll(dropDownListItem);
        listView.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            final int position = i;
            TextView row = makeRow();
            row.setText(items.get(i));
            row.setOnClickListener(v -> select(position));
            listView.addView(row);
        }
    }

    /** Shows the item at this position as selected, without telling the listener. */
    public void setSelectingPosition(int position) {
        selectedView.setText(items.get(position));
    }

    public void setOnSelectionListener(OnDropDownSelectionListener listener) {
        this.listener = listener;
    }

    private void select(int position) {
        setSelectingPosition(position);
        popup.dismiss();
        if (listener != null) listener.onItemSelected(this, position);
    }
}
