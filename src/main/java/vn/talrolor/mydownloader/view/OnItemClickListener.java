package vn.talrolor.mydownloader.view;

import android.view.View;

/**
 * Taps on a list row: the view is the row or the control within it that was tapped.
 */
public interface OnItemClickListener {
    void onItemClick(View view, int position);

    /** A long press on the row. */
    void onItemSelected(int position);
}
