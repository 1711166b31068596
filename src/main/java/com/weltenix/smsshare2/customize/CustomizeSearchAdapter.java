/*
 * Matches the query against row titles in Filter.performFiltering, ignoring case, then swaps the
 * result list in publishResults and redraws. The rows come from the hosting activity's
 * searchResults list. A tap on a shown result is passed to the ItemSelectedListener when one is
 * set.
 */
package com.weltenix.smsshare2.customize;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The rows of the hosting SettingsActivity whose titles hold the searched text, in screen order.
 * Hidden rows are left out.
 */
public class CustomizeSearchAdapter extends RecyclerView.Adapter<CustomizeSearchAdapter.Holder> implements Filterable {
    /**
     * The activity's own list, not a copy made here: bindRows clears and refills it in place, so
     * later searches see the rebuilt rows.
     */
    private final List<SearchResult> rows;
    /**
     * Empty until the first filtering is published, so the list shows nothing before a search.
     */
    private List<SearchResult> found = new ArrayList<>();
    private ItemSelectedListener listener;

    private final Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence query) {
            // Both sides are lowercased with the default locale, so "zip" matches a title "ZIP
            // level"; an empty query would match every visible row.
            String text = query.toString().toLowerCase(Locale.getDefault());
            List<SearchResult> matches = new ArrayList<>();
            for (SearchResult row : rows) {
                if (row.row.getVisibility() == View.VISIBLE && row.title.toLowerCase(Locale.getDefault()).contains(text)) {
                    matches.add(row);
                }
            }
            FilterResults results = new FilterResults();
            results.values = matches;
            results.count = matches.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence query, FilterResults results) {
            found = (List<SearchResult>) results.values;
            notifyDataSetChanged();
        }
    };

    public CustomizeSearchAdapter(Context context) {
        // The context must be a SettingsActivity; any other context throws ClassCastException
        // here.
        rows = ((SettingsActivity) context).searchResults;
    }

    public void setListener(ItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // Captured as final so the click listener reports this row; each rebind sets a new
        // listener for the new position.
        final SearchResult result = found.get(position);
        holder.title.setText(result.title);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps before setListener are ignored.
                if (listener != null) listener.onItemSelected(result);
            }
        });
    }

    @Override
    public int getItemCount() {
        return found.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;

        Holder(View itemView) {
            super(itemView);
            // text1 is the TextView inside android.R.layout.simple_list_item_1, which
            // onCreateViewHolder inflates.
            title = itemView.findViewById(android.R.id.text1);
        }
    }

    /**
     * A settings row and its title.
     */
    public static class SearchResult {
        public final View row;
        public final String title;

        public SearchResult(View row, String title) {
            this.row = row;
            this.title = title;
        }
    }

    public interface ItemSelectedListener {
        void onItemSelected(SearchResult item);
    }
}
