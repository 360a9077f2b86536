/*
 * Stand-in for com.emilsjolander.components.stickylistheaders.StickyListHeadersListView: a
 * ListView that shows each section's header above the first row of the section. Given a
 * StickyListHeadersAdapter, each row is the adapter's row, under the section's header when it is
 * the section's first; positions stay the adapter's. A tap on a header goes to the
 * OnHeaderClickListener. (Headers scroll with their rows; none stays pinned.)
 */
package com.emilsjolander.components.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class StickyListHeadersListView extends ListView {

    public interface OnHeaderClickListener {
        void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId,
                boolean currentlySticky);
    }

    private OnHeaderClickListener headerClickListener;

    public StickyListHeadersListView(Context context) {
        super(context);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnHeaderClickListener(OnHeaderClickListener listener) {
        headerClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter instanceof StickyListHeadersAdapter
                ? new Sections((StickyListHeadersAdapter) adapter) : adapter);
    }

    /** One list row: the section's header (first row of a section only) above the adapter's row. */
    private static class Row extends LinearLayout {
        View header;
        View item;

        Row(Context context) {
            super(context);
            setOrientation(VERTICAL);
        }
    }

    private class Sections implements ListAdapter {
        private final StickyListHeadersAdapter adapter;

        Sections(StickyListHeadersAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Row row = convertView instanceof Row ? (Row) convertView : new Row(getContext());
            row.removeAllViews();
            row.item = adapter.getView(position, row.item, parent);
            final long id = adapter.getHeaderId(position);
            if (position == 0 || adapter.getHeaderId(position - 1) != id) {
                final View header = adapter.getHeaderView(position, row.header, parent);
                row.header = header;
                header.setOnClickListener(v -> {
                    if (headerClickListener != null) {
                        // currentlySticky is always false because no header is pinned here; the
                        // library passes true when the tapped header is the one pinned at the top.
                        headerClickListener.onHeaderClick(StickyListHeadersListView.this, header, position, id, false);
                    }
                });
                row.addView(header);
            }
            row.addView(row.item);
            return row;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }
    }
}
