/*
 * App-compat text view with the same three XML options as the autofit variant: an asset font,
 * underlining and HTML rendering. The raw text from each setText call is stored, and with HTML on
 * the base view shows the parsed spans instead. getText returns the stored raw text.
 */
package com.weltenix.smsshare2.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import app.resources.Styleable;

public class CustomFontTextView extends AppCompatTextView {

    private String fontPath;
    private boolean underlined = false, allowHtml=false;
    private CharSequence text;

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(attrs);
    }

    /**
     * Android N and newer parse in compact mode; older releases fall back to the deprecated
     * one-argument form.
     */
    private Spanned toSpanned(String str) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            return Html.fromHtml(str, Html.FROM_HTML_MODE_COMPACT);

        //noinspection deprecation
        return Html.fromHtml(str);
    }

    private void loadAttributes(AttributeSet attrs) {
        final TypedArray ta = getContext().getTheme().obtainStyledAttributes(attrs, Styleable.CustomFontTextView, 0, 0);
        try {
            this.fontPath = ta.getString(Styleable.CustomFontTextView_fontPath);
            this.underlined = ta.getBoolean(Styleable.CustomFontTextView_underLine, false);
            this.allowHtml = ta.getBoolean(Styleable.CustomFontTextView_allowHTML, false);

            // Fields with initializers are reset after the base constructor runs, but text has
            // none, so it keeps the value stored by the base constructor's setText. Setting it
            // again now applies HTML parsing.
            if (allowHtml && text != null)
                setText(text);

            if (!TextUtils.isEmpty(fontPath)) {
                Typeface tf = Typeface.createFromAsset(getContext().getAssets(), fontPath);
                setTypeface(tf);
            }
            if (underlined)
                setPaintFlags(getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);


        } catch (Exception e) {
            // A failure is logged, and the remaining steps in the try block, such as underlining,
            // are skipped.
            e.printStackTrace();
        } finally {
            ta.recycle();
        }
    }

    public String getFontPath() {
        return fontPath;
    }

    @Override
    public CharSequence getText() {
        return allowHtml && text==null ? super.getText() : text;
    }

    public void setFontPath(String fontPath) {
        this.fontPath = fontPath;
        // An empty or null path returns the view to the default typeface.
        if (TextUtils.isEmpty(fontPath))
            setTypeface(null);
        else  {
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), fontPath);
            setTypeface(tf);

        }
        invalidate();
        requestLayout();
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        this.text = text;
        if (allowHtml)
            super.setText(toSpanned(text.toString()), type);
        else
            super.setText(text, type);
        // In the layout editor, the font is reapplied after every text change.
        if (isInEditMode() && fontPath!=null)
            setFontPath(fontPath);
    }
}
