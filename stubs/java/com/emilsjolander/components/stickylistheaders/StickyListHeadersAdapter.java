/* Stand-in for com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter (sticky-header list). */
package com.emilsjolander.components.stickylistheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyListHeadersAdapter extends ListAdapter {
    View getHeaderView(int position, View convertView, ViewGroup parent);

    /** Rows with the same id form one section under one header. */
    long getHeaderId(int position);
}
