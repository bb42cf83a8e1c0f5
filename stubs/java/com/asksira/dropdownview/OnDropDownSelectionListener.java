// Stand-in for asksira DropDownView's selection listener: told which item the user picked.
package com.asksira.dropdownview;

public interface OnDropDownSelectionListener {
    void onItemSelected(DropDownView view, int position);
}
