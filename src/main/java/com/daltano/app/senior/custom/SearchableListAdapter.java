/*
 * List adapter that shows the items of a fixed string list that contain the query, ignoring case.
 * Rows come only from visibleItems, which starts empty, so nothing shows until a filter runs; an
 * empty query fills it with every item. getFilter builds a StringFilter over the full list, and
 * its results are copied into visibleItems when published.
 */
package com.daltano.app.senior.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.vehicle.app.vd.R;

import java.util.ArrayList;
import java.util.List;

public final class SearchableListAdapter extends BaseAdapter implements Filterable {

    private final ArrayList<String> items;
    private ArrayList<String> visibleItems = new ArrayList<>();
    private Context context;

    public SearchableListAdapter(Context context, ArrayList<String> items) {
        this.items = items;
        this.context = context;
    }

    public final int getCount() {
        return visibleItems.size();
    }

    public final ArrayList<String> getItems() {
        return items;
    }

    /**
     * Reuses the recycled row when one is given and inflates one otherwise; only the text is
     * reset.
     */
    public final View getView(int i, View view, ViewGroup viewGroup) {
        String item = visibleItems.get(i);
        LayoutInflater inflater = LayoutInflater.from(context);
        if (view == null) {
            view = inflater.inflate(R.layout.simple_textview_item, viewGroup, false);
        }

        ((TextView) view.findViewById(R.id.tv_item)).setText(item);
        return view;
    }

    /**
     * Every row reports id 0, so ids cannot tell rows apart.
     */
    public final long getItemId(int position) {
        return 0L;
    }

    public final Object getItem(int position) {
        return visibleItems.get(position);
    }

    public final Filter getFilter() {
        return new StringFilter(this, items);
    }

    public final class StringFilter extends Filter {
        private SearchableListAdapter adapter;
        private ArrayList<String> source;
        private ArrayList<String> matches;

        public StringFilter(SearchableListAdapter adapter, ArrayList<String> source) {
            this.adapter = adapter;
            this.source = source;
            this.matches = new ArrayList<>();
        }

        @Override
        public final FilterResults performFiltering(CharSequence charSequence) {
            // matches is reused across calls and returned as the result list. publishResults
            // copies it into visibleItems, so the adapter keeps no reference to it.
            this.matches.clear();
            FilterResults results = new FilterResults();
            if (charSequence == null || charSequence.length() == 0) {
                this.matches.addAll(this.source);
            } else {
                // Only the query is trimmed: " Ab " becomes "ab" and matches "Cab". Lowercasing
                // uses the default locale for both query and items.
                String filterPattern = charSequence.toString().toLowerCase().trim();
                for (String item : source) {
                    if (item.toLowerCase().contains(filterPattern)) {
                        this.matches.add(item);
                    }
                }
            }
            results.values = this.matches;
            results.count = this.matches.size();
            return results;

        }

        @SuppressWarnings("unchecked")
        @Override
        protected final void publishResults(CharSequence constraint, FilterResults results) {
            adapter.visibleItems.clear();
            adapter.visibleItems.addAll((List<String>) results.values);
            adapter.notifyDataSetChanged();
        }

    }

}
