/*
 * Supplies a fixed list of export formats, both as rows for the format dialog and for lookups by
 * name such as ExportDialog's icon. Each row is a plain text item with the format's icon drawn at
 * its start. A row's position indexes the list and also serves as its item id.
 */
package com.weltenix.smsshare2.sharedialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weltenix.smsshare2.R;
import com.weltenix.smsshare2.sharer.ShareTypeName;

import java.util.Arrays;
import java.util.List;

import app.resources.DrawableIds;

/**
 * The export formats, in ShareTypeName order, as rows of icon and title.
 */
public class ShareTypesAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    /**
     * This order is the on-screen order. Arrays.asList gives a fixed-size list, and each typeName
     * appears once, so a lookup matches at most one entry.
     */
    private final List<ShareType> types = Arrays.asList(
            new ShareType(ShareTypeName.PDF, ShareTypeName.PDF, R.string.share_type_pdf, DrawableIds.pdf),
            new ShareType(ShareTypeName.PHOTOS, ShareTypeName.PHOTOS, R.string.share_type_photos, DrawableIds.image),
            new ShareType(ShareTypeName.CSV, ShareTypeName.CSV, R.string.share_type_csv, DrawableIds.csv),
            new ShareType(ShareTypeName.HTML, ShareTypeName.HTML, R.string.share_type_html, DrawableIds.html),
            // A text export that is always compressed (ExportingService).
            new ShareType(ShareTypeName.ZIP, ShareTypeName.TEXT, R.string.share_type_zip, DrawableIds.zip),
            new ShareType(ShareTypeName.TEXT, ShareTypeName.TEXT, R.string.share_type_text, DrawableIds.txt),
            new ShareType(ShareTypeName.RESTORABLE, ShareTypeName.RESTORABLE, R.string.share_type_restorable, DrawableIds.file));

    public ShareTypesAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Null for a name that is not listed.
     */
    public ShareType getShareType(ShareTypeName name) {
        // A linear scan that compares enums by identity. getShareType(ZIP), for example, returns
        // the entry whose format is TEXT; a null name matches nothing and returns null.
        for (ShareType type : types) {
            if (type.typeName == name) return type;
        }
        return null;
    }

    @Override
    public int getCount() {
        return types.size();
    }

    @Override
    public ShareType getItem(int position) {
        return types.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The list never changes, so using the position as the id stays stable.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused. The root of simple_list_item_1 is a TextView, which is why the
        // cast holds.
        TextView row = (TextView) (convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_list_item_1, parent, false));
        ShareType type = types.get(position);
        row.setText(type.title);
        row.setCompoundDrawablesWithIntrinsicBounds(type.icon, 0, 0, 0);
        // The gap between icon and text is set equal to the row's left padding.
        row.setCompoundDrawablePadding(row.getPaddingLeft());
        return row;
    }
}
