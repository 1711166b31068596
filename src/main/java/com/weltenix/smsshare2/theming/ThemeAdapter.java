/*
 * Binds a list of theme file paths to RecyclerView rows, loading each theme through
 * ThemeManager.loadTheme the first time its row is bound. The themes map caches the results, and a
 * key that maps to null marks a load in flight or failed, so binding never starts a second load
 * for that file. When a load finishes, the background image is recycled at once and the row is
 * refreshed with notifyItemChanged. After release(), every cached preview is freed and later
 * results are freed instead of cached. Clicks go to the ThemeDialogListener, which may be null.
 */
package com.weltenix.smsshare2.theming;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.weltenix.smsshare2.R;
import com.github.rongi.async.Callback;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The theme files of ThemePickerDialog, each loaded when first shown for its preview and name. A
 * click selects a theme; in manage mode the items offer share and delete instead.
 */
public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ViewHolder> {
    private final Context context;
    /**
     * Kept by reference, so removeTheme also shortens the caller's list.
     */
    private final List<String> files;
    private final boolean manageMode;
    // A file maps to null while it loads and after it failed to load.
    private final Map<String, Theme2> themes = new HashMap<>();
    private ThemeDialogListener listener;
    private boolean released;

    public ThemeAdapter(Context context, List<String> files, boolean manageMode) {
        this.context = context;
        this.files = files;
        this.manageMode = manageMode;
    }

    public void setListener(ThemeDialogListener listener) {
        this.listener = listener;
    }

    public void removeTheme(String file) {
        // Only the first entry equal to file is removed; an unknown file leaves the list and the
        // cache untouched.
        int position = files.indexOf(file);
        if (position == -1) return;
        files.remove(position);
        // Not recycled: the removed item still draws while it animates out.
        themes.remove(file);
        notifyItemRemoved(position);
    }

    /**
     * Frees the previews. Themes that finish loading afterwards are freed at once.
     */
    public void release() {
        released = true;
        for (Theme2 theme : themes.values()) recycle(theme);
        themes.clear();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_theme, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final String file = files.get(position);
        Theme2 theme = themes.get(file);
        // A load starts only for a file with no map entry at all and before release(). A failed
        // load keeps its null entry, so it is not retried while this adapter lives.
        if (theme == null && !themes.containsKey(file) && !released) load(file);

        // A null image clears whatever preview a recycled holder showed for its previous row.
        holder.preview.setImageBitmap(theme != null ? theme.preview : null);
        holder.name.setText(nameOf(file));
        holder.share.setVisibility(manageMode ? View.VISIBLE : View.GONE);
        holder.delete.setVisibility(manageMode ? View.VISIBLE : View.GONE);

        // In manage mode the row itself has no click listener, so selecting happens only outside
        // manage mode.
        holder.itemView.setOnClickListener(manageMode ? null : new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) listener.selectTheme(file);
            }
        });
        // These listeners are set in both modes, but the buttons are visible only in manage mode.
        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) listener.shareTheme(file, nameOf(file));
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) listener.confirmDelete(file, nameOf(file));
            }
        });
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    /**
     * Uses the theme's own name once it has loaded, else the file name without its last extension.
     * For example "/x/Dark.gtheme2" gives "Dark", while ".hidden" stays whole because a dot at
     * index 0 fails dot > 0.
     */
    private String nameOf(String file) {
        Theme2 theme = themes.get(file);
        if (theme != null && theme.themeName != null) return theme.themeName;
        String name = new File(file).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    private void load(final String file) {
        // Marks the load as started before the call, so a rebind while it runs sees the key and
        // does not load again.
        themes.put(file, null);
        ThemeManager.loadTheme(context, file, new Callback<Theme2>() {
            @Override
            public void onFinish(Theme2 theme, Callable callable, Throwable error) {
                // A failed load returns here and leaves the null entry in place.
                if (theme == null) return;
                // Only the preview and the name are shown.
                recycle(theme.backgroundImage);
                theme.backgroundImage = null;
                // Looked up again because removeTheme may have changed the list while the theme
                // was loading.
                int position = files.indexOf(file);
                // After release() or removal the result is not cached, and its preview is freed
                // right away.
                if (released || position == -1) {
                    recycle(theme);
                    return;
                }
                themes.put(file, theme);
                notifyItemChanged(position);
            }
        });
    }

    /**
     * Only the preview needs freeing here, because load already recycled and cleared the
     * background image.
     */
    private static void recycle(Theme2 theme) {
        if (theme != null) recycle(theme.preview);
    }

    private static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView preview;
        final TextView name;
        final View share;
        final View delete;

        ViewHolder(View v) {
            super(v);
            preview = v.findViewById(R.id.preview);
            name = v.findViewById(R.id.name);
            share = v.findViewById(R.id.share);
            delete = v.findViewById(R.id.delete);
        }
    }
}
