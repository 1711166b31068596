/*
 * Text view that makes its whole XML text look like a link and gives touch feedback. At
 * construction the text is wrapped in a URL span; a gray-backed copy is shown while a finger is
 * down, and the link text returns on release or cancel. Both versions are built once, so text set
 * later is replaced on the next touch.
 */
package com.weltenix.smsshare2.widgets;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

public class LinkTextView extends AppCompatTextView  {



    public LinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupLinks();
    }

    private void setupLinks(){
        CharSequence text = getText();

        final SpannableString linkText = new SpannableString(text);
        URLSpan urlSpan = new URLSpan("");
        linkText.setSpan(urlSpan, 0, linkText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(linkText, TextView.BufferType.SPANNABLE);

        // The highlight copy is built from the link text, so it keeps the URL span and adds the
        // gray background.
        final SpannableString highlightText = new SpannableString(linkText);
        highlightText.setSpan(new BackgroundColorSpan(Color.GRAY), 0, linkText.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);


        // highlight while pressed, restore the link text on release or cancel
        setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                final int action = event.getAction();

                switch (action)
                {
                    case MotionEvent.ACTION_DOWN:
                        setText(highlightText);
                        break;

                    case MotionEvent.ACTION_UP:
                        setText(linkText, TextView.BufferType.SPANNABLE);
                        // The listener returns true and so consumes every event, which keeps the
                        // view's own click handling from running; the click is therefore fired
                        // here by hand.
                        v.performClick();
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        setText(linkText, TextView.BufferType.SPANNABLE);
                        break;
                }

                return true;
            }
        });
    }
}
