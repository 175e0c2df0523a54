/*
 * Shows candidate download links as a single-choice list, each row with its URL, a human-readable
 * size and a radio button. The chosen row is held as a position in selectedPosition. Tapping a row
 * calls setSelectedPosition, which refreshes the list so only that row's button is checked, and
 * getSelectedItem returns the matching TempDownloadDetail.
 */
package vn.talrolor.mydownloader.download;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.List;

import vn.talrolor.mydownloader.R;
import vn.talrolor.mydownloader.utils.FileUtils;

public final class DownloadLinkAdapter extends ArrayAdapter<TempDownloadDetail> {

    /**
     * Starts at 0 so the first link is preselected, which means getSelectedItem expects a
     * non-empty list.
     */
    private int selectedPosition = 0;

    public DownloadLinkAdapter(Context context, List<TempDownloadDetail> data) {
        super(context, R.layout.item_download_link, data);
    }

    public TempDownloadDetail getSelectedItem() {
        return getItem(selectedPosition);
    }

    public void setSelectedPosition(int position) {
        // Tapping the row that is already selected triggers no refresh.
        if (position != selectedPosition) {
            selectedPosition = position;
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        TempDownloadDetail link = getItem(position);
        ViewHolder holder;

        // Rows are recycled: child views are looked up once and cached in a ViewHolder stored as
        // the row's tag.
        if (row == null) {
            row = inflater.inflate(R.layout.item_download_link, parent, false);

            holder = new ViewHolder();
            holder.urlText = (TextView) row.findViewById(R.id.item_url);
            holder.sizeText = (TextView) row.findViewById(R.id.item_size);
            holder.divider = row.findViewById(R.id.item_divider);
            holder.checkBox = (RadioButton) row.findViewById(R.id.item_check);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        // The listener is set on every bind because a recycled row would otherwise keep the
        // position of the item it showed before.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setSelectedPosition(position);
            }
        });

        holder.urlText.setText(link.url);
        holder.sizeText.setText(FileUtils.readableFileSize(link.size));

        if (position == selectedPosition) holder.checkBox.setChecked(true);
        else holder.checkBox.setChecked(false);

        // The last row hides its divider, so with three links the row at position 2 shows none.
        if (position == getCount() - 1) holder.divider.setVisibility(View.GONE);
        else holder.divider.setVisibility(View.VISIBLE);

        return row;
    }

    public static final class ViewHolder {
        public TextView urlText;
        public TextView sizeText;
        public RadioButton checkBox;
        public View divider;
    }
}
