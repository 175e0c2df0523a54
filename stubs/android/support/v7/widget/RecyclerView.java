/*
 * Stand-in for the support library's RecyclerView, which no registry serves: a ListView that shows
 * an Adapter's rows through their ViewHolders and redraws them on notifyDataSetChanged().
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

public class RecyclerView extends ListView {

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(final Adapter<? extends ViewHolder> adapter) {
        setAdapter(adapter.rows);
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        final BaseAdapter rows = new BaseAdapter() {
            @Override
            public int getCount() {
                return getItemCount();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return Adapter.this.getItemId(position);
            }

            @Override
            @SuppressWarnings("unchecked")
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row's holder is reused whatever its view type, because the list sees
                // a single view type, unlike RecyclerView, which keeps holders apart per view
                // type.
                VH holder = convertView == null
                        ? onCreateViewHolder(parent, getItemViewType(position))
                        : (VH) convertView.getTag();
                holder.itemView.setTag(holder);
                holder.position = position;
                onBindViewHolder(holder, position);
                return holder.itemView;
            }
        };

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public long getItemId(int position) {
            return position;
        }

        public final void notifyDataSetChanged() {
            rows.notifyDataSetChanged();
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int position = -1;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        /**
         * Gives the position last bound, -1 before any bind; RecyclerView instead answers
         * NO_POSITION while a data change is still pending.
         */
        public final int getAdapterPosition() {
            return position;
        }
    }
}
