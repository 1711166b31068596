/*
 * Text view that, once at construction, parses the text given in XML as HTML and sets the styled
 * result. Later setText calls are shown as given.
 */
package com.weltenix.smsshare2.widgets;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.SpannableString;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class HTMLTextView extends AppCompatTextView {


    public HTMLTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        convertHtml();
    }

    private void convertHtml(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            setText(Html.fromHtml(getText().toString(), Html.FROM_HTML_MODE_LEGACY));
        } else {
            setText(Html.fromHtml(getText().toString()));
        }
        // The parsed spans are copied into a new SpannableString, which becomes the displayed
        // text.
        setText(new SpannableString(getText()));
    }
}
