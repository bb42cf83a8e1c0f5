// Stand-in for asksira DropDownView: shows the selected item; a tap opens the list below it, and
// picking an item selects it, closes the list and tells the OnDropDownSelectionListener.
package com.asksira.dropdownview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class DropDownView extends LinearLayout {
    private final TextView selectedView;
    private final LinearLayout listView;
    private final List<String> items = new ArrayList<>();
    private OnDropDownSelectionListener listener;

    public DropDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        selectedView = makeRow();
        listView = new LinearLayout(context);
        selectedView.setOnClickListener(v -> listView.setVisibility(listView.getVisibility() == VISIBLE ? GONE : VISIBLE));
        addView(selectedView);
        listView.setOrientation(VERTICAL);
        listView.setVisibility(GONE);
        addView(listView);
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
        listView.setVisibility(GONE);
        if (listener != null) listener.onItemSelected(this, position);
    }
}
