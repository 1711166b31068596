/*
 * Adapts a fixed list of PackageItem entries to a list widget, showing each as a label with an
 * optional icon from the item_dropdown_package layout. The list is copied into an array once at
 * construction, so later changes to the source list are not seen. Each item has a string key,
 * either an explicit one or a package-and-class pair, which is used both for lookup through
 * indexOfPackage and as the source of row ids.
 */
package com.weltenix.smsshare2.customize;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources.Layout;
import app.resources.ViewIds;

import java.util.List;

public class PackageAdapter extends BaseAdapter {

    private final PackageItem[] items;
    private final LayoutInflater inflater;

    /**
     * An entry is either an app component (label, icon, package and class) or a plain labelled key
     * with no icon.
     */
    public static class PackageItem  {
        public final String label;
        public final Drawable icon;
        public final String packageName;
        public final String className;

        private final String key;

        public PackageItem(String label, Drawable icon, String packageName, String className) {
            this.label = label;
            this.icon = icon;
            this.packageName = packageName;
            this.className = className;
            key = null;
        }

        public PackageItem(String label, String key) {
            this.label = label;
            this.icon = null;
            this.packageName = null;
            this.className = null;
            this.key = key;
        }

        /**
         * An explicit key takes precedence; otherwise package and class are joined by a comma, so
         * package a.b with class a.b.Main gives a.b,a.b.Main.
         */
        public String getKey() {
            return key != null ? key : packageName + "," + className;
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }
    }

    public PackageAdapter(Context context, List<PackageItem> packages) {
        items = packages.toArray(new PackageItem[0]);
        inflater = LayoutInflater.from(context);
    }

    /**
     * Linear search by key that falls back to 0, the first row, when nothing matches; pkg must not
     * be null because equals is called on it.
     */
    public int indexOfPackage(String pkg) {
        for (int i = 0; i < items.length; i++) {
            if (pkg.equals(items[i].getKey())) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int i) {
        return items[i];
    }

    @Override
    public long getItemId(int i) {
        // Ids come from the key's string hash, so items with equal keys share an id.
        return items[i].getKey().hashCode();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Reuses a recycled row when one is passed in; new rows are inflated without a parent.
        if (view == null) {
            view = inflater.inflate(Layout.item_dropdown_package, null);
        }

        TextView label = view.findViewById(ViewIds.label);
        ImageView icon = view.findViewById(ViewIds.icon);

        PackageItem item = items[i];
        label.setText(item.label);
        icon.setImageDrawable(item.icon);
        // Key-only items have no icon, so the image view is collapsed rather than left as an empty
        // gap.
        icon.setVisibility(item.icon == null ? View.GONE : View.VISIBLE);

        return view;
    }


}
