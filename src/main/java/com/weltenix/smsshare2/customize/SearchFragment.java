/*
 * Fragment that hosts a vertical RecyclerView of search results and passes the user's choice to
 * its host activity. onAttach takes the activity as the SearchListener, onCreateView builds the
 * CustomizeSearchAdapter and registers the fragment as its selection listener, and search() feeds
 * query text to the adapter's filter. A selection travels from the adapter to onItemSelected and
 * on to the host's onResultSelected.
 */
package com.weltenix.smsshare2.customize;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.Layout;
import app.resources.ViewIds;

import com.weltenix.smsshare2.util.ListDividerDecoration;

public class SearchFragment extends Fragment implements CustomizeSearchAdapter.ItemSelectedListener {
    private SearchListener listener;

    private CustomizeSearchAdapter searchAdapter;

    public SearchFragment() {
        // Required empty public constructor
    }

    @Override
    public void onItemSelected(CustomizeSearchAdapter.SearchResult item) {
        // Relays straight to the host, which was stored in onAttach.
        listener.onResultSelected(item);
    }

    /**
     * The adapter only exists after onCreateView has run; calling this earlier fails on a null
     * adapter.
     */
    public void search(String query) {
        searchAdapter.getFilter().filter(query);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement SearchListener; otherwise attaching throws at once instead of
        // failing on the first selection.
        if (context instanceof SearchListener) {
            listener = (SearchListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement SearchListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(Layout.fragment_search, container, false);

        RecyclerView recyclerView = view.findViewById(ViewIds.list);

        searchAdapter = new CustomizeSearchAdapter(getContext());

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new ListDividerDecoration(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(searchAdapter);

        // Registering the fragment here completes the path from a tapped result to onItemSelected.
        searchAdapter.setListener(this);

        return view;
    }

    public interface SearchListener {
        void onResultSelected(CustomizeSearchAdapter.SearchResult result);
    }
}
