/*
 * Autofit text view that adds three XML options: a font file loaded from assets, underlining, and
 * rendering the text as HTML. setText keeps the raw text it was given and, when HTML is on, hands
 * a parsed, styled copy to the base view. getText returns the stored raw text.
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

import app.resources.Styleable;

import me.grantland.widget.AutofitTextView;

public class CustomFontAutofitTextView extends AutofitTextView {

    private String fontPath;
    private boolean underlined = false, allowHtml=false;
    private CharSequence text;

    public CustomFontAutofitTextView(Context context) {
        super(context);
    }
    public CustomFontAutofitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(attrs);
    }

    /**
     * Uses the compact HTML mode on Android N and newer, and the older single-argument parse
     * before that.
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

            // The text field has no initializer, so it still holds what the base constructor's own
            // setText stored. Now that allowHtml is known, that text is set again so it gets
            // parsed as HTML.
            if (allowHtml && text != null)
                setText(text);

            if (!TextUtils.isEmpty(fontPath)) {
                Typeface tf = Typeface.createFromAsset(getContext().getAssets(), fontPath);
                setTypeface(tf);
            }
            if (underlined)
                setPaintFlags(getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);


        } catch (Exception e) {
            // If anything here fails, such as the asset load, the error is logged and the rest of
            // the setup, including underlining, is skipped.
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
        if (TextUtils.isEmpty(fontPath))
            setTypeface(null);
        else  {
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), fontPath);
            setTypeface(tf);

        }
        // A new typeface can change the text's measured size, so the view is redrawn and asks for
        // a new layout pass.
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
        if (isInEditMode() && fontPath!=null)
            setFontPath(fontPath);
    }
}
