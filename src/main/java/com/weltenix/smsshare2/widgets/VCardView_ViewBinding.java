/*
 * Looks up the photo, name and details views of a VCardView inside a source view and stores them
 * in its fields; each lookup fails if the view is missing or of the wrong type. unbind clears
 * those fields again.
 */
package com.weltenix.smsshare2.widgets;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import app.resources.ViewIds;

public class VCardView_ViewBinding implements Unbinder {
    private VCardView target;

    @UiThread
    public VCardView_ViewBinding(VCardView target, View source) {
        this.target = target;

        target.mPhoto = Utils.findRequiredViewAsType(source, ViewIds.photo, "field 'mPhoto'", ImageView.class);
        target.mName = Utils.findRequiredViewAsType(source, ViewIds.name, "field 'mName'", TextView.class);
        target.mDetails = Utils.findRequiredViewAsType(source, ViewIds.details, "field 'mDetails'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        VCardView target = this.target;
        // A second unbind throws, because the first one already cleared the target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mPhoto = null;
        target.mName = null;
        target.mDetails = null;
    }
}
