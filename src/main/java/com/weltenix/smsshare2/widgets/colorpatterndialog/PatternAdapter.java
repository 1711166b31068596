/*
 * Lists the pattern drawables named in a resource array as a grid of previews loaded with Picasso.
 * Tapping a tile stores its drawable id, redraws all tiles so only that one has the accent
 * background, and passes the id to the listener with request code 0.
 */
package com.weltenix.smsshare2.widgets.colorpatterndialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.ColorIds;
import app.resources.Layout;
import app.resources.SettingOptionIds;
import app.resources.ViewIds;

import com.squareup.picasso.Picasso;

public class PatternAdapter extends RecyclerView.Adapter<PatternAdapter.PatternHolder> {

    private final int[] patternIds;
    private final int accentColor;
    private final Context context;
    private ColorPatternSelectedListener listener;
    /**
     * The drawable resource id of the last tapped pattern; -1 means none is picked.
     */
    private int selectedPatternId = -1;

    public PatternAdapter(Context context) {
        // Resolves the resource array into plain drawable ids once and then recycles the
        // TypedArray; an entry that is not a resource becomes 0.
        TypedArray typedArray = context.getResources().obtainTypedArray(SettingOptionIds.patterns);
        patternIds = new int[typedArray.length()];
        for (int i = 0; i < patternIds.length; i++) {
            patternIds[i] = typedArray.getResourceId(i, 0);
        }
        this.context = context;
        accentColor = context.getResources().getColor(ColorIds.colorAccent);

        typedArray.recycle();
    }

    @Override
    public void onBindViewHolder(final PatternHolder holder, final int position) {
        // The bound position is kept as the tag so the click handler created in onCreateViewHolder
        // can look up the current item.
        holder.itemView.setTag(position);
        int id = patternIds[position];

        Picasso.get().load(id).into(holder.preview);

        // Matching is by drawable id, not by position; color 0 is fully transparent and clears a
        // recycled highlight.
        holder.itemView.setBackgroundColor(id == selectedPatternId ? accentColor : 0);
    }

    @NonNull
    @Override
    public PatternHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(Layout.item_pattern, viewGroup, false);

        PatternHolder holder = new PatternHolder(itemView);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the position tag that onBindViewHolder set.
                int position = (int) holder.itemView.getTag();
                int id = patternIds[position];
                selectedPatternId = id;
                // Rebinds every tile so the previously selected tile loses its highlight.
                notifyDataSetChanged();
                if (listener != null)
                    listener.onPatternSelected(id, 0);
            }
        });
        return holder;
    }

    void setListener(ColorPatternSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return patternIds.length;
    }

    public class PatternHolder extends RecyclerView.ViewHolder {

        public ImageView preview;

        public PatternHolder(View itemView) {
            super(itemView);
            preview = itemView.findViewById(ViewIds.preview);
        }
    }
}
