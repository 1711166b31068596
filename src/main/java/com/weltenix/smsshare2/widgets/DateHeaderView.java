/*
 * Date divider view that inflates its own layout and binds the date label and two line views. It
 * shows the current time until setDate supplies another date. setDate only stores the date, so
 * refresh must then be called to format it and apply visibility, size, color and font from the
 * shared preferences.
 */
package com.weltenix.smsshare2.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.weltenix.smsshare2.util.PreferencesHelper;

import app.resources.Layout;
import app.resources.ViewIds;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateHeaderView extends FrameLayout{

    @BindView(ViewIds.date) CustomFontAutofitTextView mDateView;
    @BindView(ViewIds.line1) View mLine1;
    @BindView(ViewIds.line2) View mLine2;
    private String lastFontPath;
    private Date date;
    private Float defaultTextSize=null;



    public DateHeaderView(Context context) {
        super(context);
        init(context);
    }

    public DateHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }






    private void init(Context context) {
        LayoutInflater.from(context).inflate(Layout.date_header, this,true);
        ButterKnife.bind(this);
        date = new Date();

    }


    public void refresh(){
        PreferencesHelper prefs = PreferencesHelper.getInstance();
        // The header hides when dates are shown with the messages themselves.
        setVisibility(prefs.showDatesWithMessages ? GONE : VISIBLE);
        SimpleDateFormat dateFormatter = new SimpleDateFormat(prefs.dateFormat);
        mDateView.setText(dateFormatter.format(date));
        // The size is captured once, so repeated refreshes scale from the original size instead of
        // compounding. For example, 40 px at a textSize of 150 gives 60 px.
        if (defaultTextSize==null)
            defaultTextSize = mDateView.getTextSize();

        mDateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize*(prefs.textSize /100.0f));
        mDateView.setTextColor(prefs.headerColor);
        mLine1.setBackgroundColor(prefs.headerColor);
        mLine2.setBackgroundColor(prefs.headerColor);
        // The font is reloaded only when the preference string is not the same object as the one
        // last applied.
        if (lastFontPath!=prefs.fontPath) {
            mDateView.setFontPath(prefs.fontPath);
            lastFontPath = prefs.fontPath;
        }
    }
    public void setDate(Date date){
        this.date = date;
    }
}
