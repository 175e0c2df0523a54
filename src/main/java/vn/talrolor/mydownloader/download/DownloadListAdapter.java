/*
 * Shows each download record as one row, choosing its labels, icons, progress bar and buttons from
 * the status and byte counts that FileDownloadServiceProxy reports for the record's id.
 * updateItems swaps in the list and the lock mode together, and the lock mode picks the one lock
 * icon every row uses. items starts null, so updateItems has to run before the RecyclerView asks
 * for a count. Status is read again on every bind, so a row shows a new status only once it is
 * rebound. Each row's holder sends taps and long presses, with the adapter position, to the
 * listener it was given at creation.
 */
package vn.talrolor.mydownloader.download;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.a.a.g_2;
import com.liulishuo.filedownloader.FileDownloadServiceProxy;

import java.io.File;
import java.util.List;

import vn.talrolor.mydownloader.R;
import vn.talrolor.mydownloader.model.ItemDownload;
import vn.talrolor.mydownloader.view.OnItemClickListener;

public final class DownloadListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Null until the first updateItems; getItemCount, getItemId, findPositionById and
     * onBindViewHolder use it without a null check.
     */
    private List<ItemDownload> items;
    /**
     * Passed to each holder when onCreateViewHolder builds it, so setListener has to be called
     * before holders exist; holders made earlier keep the old (possibly null) listener.
     */
    private OnItemClickListener listener;

    private Context context;
    private boolean selectionMode = false;

    public DownloadListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Kept only for getLockMode; the rows use lockIconRes, which is derived from it.
     */
    private int lockMode;
    private int lockIconRes;

    /**
     * Stores the list reference and lock mode, and derives the lock icon: the open-lock drawable
     * for MODE_PUBLIC and the closed lock for any other mode.
     */
    public void updateItems(int lockMode, List<ItemDownload> items) {
        boolean initialized = this.items != null;
        this.lockMode = lockMode;
        this.items = items;
        lockIconRes = lockMode == ItemDownload.MODE_PUBLIC ? R.drawable.ic_lock_open_black_24dp : R.drawable.ic_lock_black_24dp;
        // The first call, made while items was still null, sets data without a notify; every later
        // call redraws all rows.
        if (initialized) {
            notifyDataSetChanged();
        }
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Returns null rather than throwing for an out-of-range position, including the -1 that
     * getAdapterPosition gives when a holder has no position.
     */
    public ItemDownload getItem(int position) {
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        } else {
            return null;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // All rows share one layout, so a single view type is enough.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_clip_download, parent, false);
        // The holder captures the listener current at this moment.
        return new DownloadViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DownloadViewHolder viewHolder = (DownloadViewHolder) holder;
        ItemDownload item = items.get(position);

        // Status and both byte counts come from the download service on each bind, not from fields
        // of the ItemDownload record.
        int status = FileDownloadServiceProxy.getImpl().getStatus(item.getId());
        long soFarBytes = FileDownloadServiceProxy.getImpl().getSofar(item.getId());
        long totalBytes = FileDownloadServiceProxy.getImpl().getTotal(item.getId());

        String sizeFormat = viewHolder.progressTitle.getContext().getString(R.string.item_download_size_format);
        // Example: 5,242,880 of 20,971,520 bytes gives 0.25 and fullPercent 25. With totalBytes
        // and soFarBytes both 0 the quotient is NaN, and the int cast turns it into 0.
        float progress = ((float) soFarBytes) / totalBytes;
        int fullPercent = (int) (progress * 100.0F);

        // The title is set before the switch, so it is updated even for a status that no case
        // matches.
        viewHolder.title.setText(item.getName());

        // Each branch sets every view it uses because holders are recycled; a status matched by no
        // case leaves the previous row's state in place. Connected (2) shows as started.
        switch (status) {
            // Error: partial progress and downloaded size stay visible, the action becomes retry
            // and the cancel icon shows the clear drawable.
            case -1: {
                viewHolder.progressBar.setVisibility(View.VISIBLE);
                viewHolder.progressBar.setProgress(fullPercent);
                viewHolder.progressBar.setIndeterminate(false);
                viewHolder.progressTitle.setVisibility(View.VISIBLE);
                viewHolder.statusTitle.setText(R.string.item_download_status_error);
                // Size shown in megabytes: 5,242,880 bytes / 1024 / 1024 gives 5.0 for the format
                // string.
                viewHolder.progressTitle.setText(String.format(sizeFormat, soFarBytes / 1024.0f / 1024.0f));
                viewHolder.actionView.setVisibility(View.VISIBLE);
                viewHolder.actionIcon.setImageResource(R.drawable.ic_refresh_white_36dp);
                viewHolder.actionStatus.setText(R.string.action_download_retry);
                viewHolder.image.setImageResource(android.R.color.transparent);
                viewHolder.modeIcon.setVisibility(View.GONE);
                viewHolder.modeIcon.setImageResource(lockIconRes);
                viewHolder.cancelIcon.setVisibility(View.VISIBLE);
                viewHolder.cancelIcon.setImageResource(R.drawable.ic_clear_black_24dp);
            } break;
            // Paused: same layout as the error case, but the action is resume.
            case -2: {
                viewHolder.progressBar.setVisibility(View.VISIBLE);
                viewHolder.progressBar.setProgress(fullPercent);
                viewHolder.progressBar.setIndeterminate(false);
                viewHolder.progressTitle.setVisibility(View.VISIBLE);
                viewHolder.statusTitle.setText(R.string.item_download_status_paused);
                viewHolder.progressTitle.setText(String.format(sizeFormat, soFarBytes / 1024.0f / 1024.0f));
                viewHolder.actionView.setVisibility(View.VISIBLE);
                viewHolder.actionIcon.setImageResource(R.drawable.ic_refresh_white_36dp);
                viewHolder.actionStatus.setText(R.string.action_download_resume);
                viewHolder.image.setImageResource(android.R.color.transparent);
                viewHolder.modeIcon.setVisibility(View.GONE);
                viewHolder.modeIcon.setImageResource(lockIconRes);
                viewHolder.cancelIcon.setVisibility(View.VISIBLE);
                viewHolder.cancelIcon.setImageResource(R.drawable.ic_clear_black_24dp);
            } break;
            // Pending: the bar is indeterminate and the size text is hidden, since no byte
            // progress is shown yet; the action offers pause.
            case 1: {
                viewHolder.progressBar.setVisibility(View.VISIBLE);
                viewHolder.progressBar.setProgress(fullPercent);
                viewHolder.progressBar.setIndeterminate(true);
                viewHolder.statusTitle.setText(R.string.item_download_status_pending);
                viewHolder.progressTitle.setVisibility(View.GONE);
                viewHolder.progressTitle.setText(R.string.item_download_size_format_null);
                viewHolder.actionView.setVisibility(View.VISIBLE);
                viewHolder.actionIcon.setImageResource(R.drawable.ic_pause_white_36dp);
                viewHolder.actionStatus.setText(R.string.action_download_pause);
                viewHolder.image.setImageResource(android.R.color.transparent);
                viewHolder.modeIcon.setVisibility(View.GONE);
                viewHolder.modeIcon.setImageResource(lockIconRes);
                viewHolder.cancelIcon.setVisibility(View.VISIBLE);
                viewHolder.cancelIcon.setImageResource(R.drawable.ic_clear_black_24dp);
            } break;
            // Statuses 2 and 6 share the started label; the bar shows real progress and the action
            // offers pause.
            case 2:
            case 6: {
                viewHolder.progressBar.setVisibility(View.VISIBLE);
                viewHolder.progressBar.setProgress(fullPercent);
                viewHolder.progressBar.setIndeterminate(false);
                viewHolder.progressTitle.setVisibility(View.VISIBLE);
                viewHolder.statusTitle.setText(R.string.item_download_status_started);
                viewHolder.progressTitle.setText(String.format(sizeFormat, soFarBytes / 1024.0f / 1024.0f));
                viewHolder.actionView.setVisibility(View.VISIBLE);
                viewHolder.actionIcon.setImageResource(R.drawable.ic_pause_white_36dp);
                viewHolder.actionStatus.setText(R.string.action_download_pause);
                viewHolder.image.setImageResource(android.R.color.transparent);
                viewHolder.modeIcon.setVisibility(View.GONE);
                viewHolder.modeIcon.setImageResource(lockIconRes);
                viewHolder.cancelIcon.setVisibility(View.VISIBLE);
                viewHolder.cancelIcon.setImageResource(R.drawable.ic_clear_black_24dp);
            } break;
            // These four statuses are decided by the file on disk. If the file at the item's path
            // exists, the row shows completed with the size from file.length(), for example
            // 10,485,760 bytes shown as 10.0. If it does not, the row shows file-not-found with a
            // retry action. Both results use the delete icon instead of the clear icon.
            case -4:
            case -3:
            case 0:
            case 4: {
                File file = new File(item.getPath());
                if (file.exists()) {
                    viewHolder.progressBar.setVisibility(View.GONE);
                    viewHolder.progressTitle.setVisibility(View.VISIBLE);
                    viewHolder.statusTitle.setText(R.string.item_download_status_completed);
                    viewHolder.progressTitle.setText(String.format(sizeFormat, file.length() / 1024.0f / 1024.0f));
                    // A finished file has no pause or retry, so the action view is hidden.
                    viewHolder.actionView.setVisibility(View.GONE);
                    // Only this branch sets the row image to something other than transparent;
                    // every other branch clears it so a recycled holder drops the earlier picture.
                    g_2.b(viewHolder.image.getContext()).a(item.getPath()).a().a().a(viewHolder.image);
                    // The lock-mode icon is shown only for a completed file; every other branch
                    // hides it.
                    viewHolder.modeIcon.setVisibility(View.VISIBLE);
                    viewHolder.modeIcon.setImageResource(lockIconRes);
                    viewHolder.cancelIcon.setVisibility(View.VISIBLE);
                    viewHolder.cancelIcon.setImageResource(R.drawable.ic_delete_black_24dp);
                } else {
                    viewHolder.progressBar.setVisibility(View.GONE);
                    viewHolder.progressTitle.setVisibility(View.VISIBLE);
                    viewHolder.statusTitle.setText(R.string.item_download_status_file_not_found);
                    viewHolder.progressTitle.setText(R.string.item_download_size_format_null);
                    viewHolder.actionView.setVisibility(View.VISIBLE);
                    viewHolder.actionIcon.setImageResource(R.drawable.ic_refresh_white_36dp);
                    viewHolder.actionStatus.setText(R.string.action_download_retry);
                    viewHolder.image.setImageResource(android.R.color.transparent);
                    // The mode icon is hidden here, so this branch leaves its drawable as it was.
                    viewHolder.modeIcon.setVisibility(View.GONE);
                    viewHolder.cancelIcon.setVisibility(View.VISIBLE);
                    viewHolder.cancelIcon.setImageResource(R.drawable.ic_delete_black_24dp);
                }
            } break;
            // Retry: progress and size stay visible, and the action offers retry.
            case 5: {
                viewHolder.statusTitle.setText(R.string.item_download_status_retry);
                viewHolder.actionView.setVisibility(View.VISIBLE);
                viewHolder.actionIcon.setImageResource(R.drawable.ic_refresh_white_36dp);
                viewHolder.actionStatus.setText(R.string.action_download_retry);
                viewHolder.progressTitle.setVisibility(View.VISIBLE);
                viewHolder.progressTitle.setText(String.format(sizeFormat, soFarBytes / 1024.0f / 1024.0f));
                viewHolder.progressBar.setVisibility(View.VISIBLE);
                viewHolder.progressBar.setProgress(fullPercent);
                viewHolder.progressBar.setIndeterminate(false);
                viewHolder.image.setImageResource(android.R.color.transparent);
                viewHolder.modeIcon.setVisibility(View.GONE);
                viewHolder.modeIcon.setImageResource(lockIconRes);
                viewHolder.cancelIcon.setVisibility(View.VISIBLE);
                viewHolder.cancelIcon.setImageResource(R.drawable.ic_clear_black_24dp);
            } break;
            // Downloading: determinate bar with the current percent, and the action offers pause.
            case 3: {
                viewHolder.progressBar.setVisibility(View.VISIBLE);
                viewHolder.progressBar.setProgress(fullPercent);
                viewHolder.progressBar.setIndeterminate(false);
                viewHolder.progressTitle.setVisibility(View.VISIBLE);
                viewHolder.statusTitle.setText(R.string.item_download_status_progress);
                viewHolder.progressTitle.setText(String.format(sizeFormat, soFarBytes / 1024.0f / 1024.0f));
                viewHolder.actionView.setVisibility(View.VISIBLE);
                viewHolder.actionIcon.setImageResource(R.drawable.ic_pause_white_36dp);
                viewHolder.actionStatus.setText(R.string.action_download_pause);
                viewHolder.image.setImageResource(android.R.color.transparent);
                viewHolder.modeIcon.setVisibility(View.GONE);
                viewHolder.modeIcon.setImageResource(lockIconRes);
                viewHolder.cancelIcon.setVisibility(View.VISIBLE); viewHolder.cancelIcon.setImageResource(R.drawable.ic_clear_black_24dp);
            } break;
        }
    }

    @Override
    public long getItemId(int position) {
        // Uses the record's download id as the stable row id, the same id used for the service
        // lookups in onBindViewHolder.
        return items.get(position).getId();
    }

    @Override
    public int getItemCount() {
        // Throws if updateItems has not run yet, because items is still null.
        return items.size();
    }

    /**
     * Returns the adapter's own list reference, the same one passed to updateItems.
     */
    public List<ItemDownload> getItems() {
        return items;
    }

    /**
     * The mode passed to the most recent updateItems, or 0 before any call.
     */
    public int getLockMode() {
        return lockMode;
    }

    /**
     * Looks up the row views once and routes clicks on the row and on its action, mode and cancel
     * views to the listener.
     */
    public static final class DownloadViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        public TextView title;
        public ImageView image;
        public View actionView;
        public ImageView actionIcon;
        public TextView actionStatus;
        public TextView statusTitle;
        public TextView progressTitle;
        public ImageView modeIcon;
        public ImageView cancelIcon;
        public ProgressBar progressBar;
        OnItemClickListener listener;

        public DownloadViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView);
            this.listener = listener;
            title = (TextView) itemView.findViewById(R.id.item_clip_local_title);
            image = (ImageView) itemView.findViewById(R.id.item_clip_local_images);
            actionView = itemView.findViewById(R.id.item_clip_download_action);
            actionIcon = (ImageView) itemView.findViewById(R.id.item_clip_download_action_icon);
            actionStatus = (TextView) itemView.findViewById(R.id.item_clip_download_action_status);
            statusTitle = (TextView) itemView.findViewById(R.id.item_clip_local_status_title);
            progressTitle = (TextView) itemView.findViewById(R.id.item_clip_local_progress_title);
            modeIcon = (ImageView) itemView.findViewById(R.id.item_clip_local_mode);
            cancelIcon = (ImageView) itemView.findViewById(R.id.item_clip_local_cancel);
            progressBar = (ProgressBar) itemView.findViewById(R.id.item_clip_local_downloadprogress);
            // A max of 100 matches the 0–100 fullPercent that onBindViewHolder passes to
            // setProgress.
            progressBar.setMax(100);
            progressBar.setSecondaryProgress(100);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            // The row and these three child views share one onClick, so the listener tells them
            // apart by the View argument.
            actionView.setOnClickListener(this);
            modeIcon.setOnClickListener(this);
            cancelIcon.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The position can be -1 while the row is being removed or laid out; getItem
                // returns null for it.
                listener.onItemClick(v, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (listener != null) {
                listener.onItemSelected(getAdapterPosition());
                // Returning true consumes the long press, so it is not followed by a click; with
                // no listener it returns false.
                return true;
            }
            return false;
        }
    }

    /**
     * Linear scan that returns the index of the first item with the given id, or -1 if none
     * matches.
     */
    public int findPositionById(int id) {
        for (int i = 0; i < items.size(); ++i) {
            if (items.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }
}
