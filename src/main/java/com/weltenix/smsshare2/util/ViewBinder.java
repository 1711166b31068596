/*
 * Static helpers that bind settings widgets (a SeekBar with its number field, a Spinner, a Switch,
 * an EditText) to typed listeners, and that hide, scroll to and highlight views. Each bind method
 * shows the starting value and installs a change listener. That listener forwards the new value to
 * its IntListener, BooleanListener or StringListener, then calls notifyThemeChanged, which calls
 * DismissListener.onDismiss when one was given. bindClickFocus lets a separate view act as the tap
 * target for a bound widget.
 */
package com.weltenix.smsshare2.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.weltenix.smsshare2.config.AppComponent;
import com.weltenix.smsshare2.customize.DismissListener;

public class ViewBinder {

    /**
     * Walks up the parent chain, the view itself included, and returns the first ScrollView;
     * returns null once a parent is not a View, as happens above the root view.
     */
    private static ScrollView findScrollParent(View view) {
        if (view == null) {
            return null;
        }
        if (view instanceof ScrollView) {
            return (ScrollView) view;
        } else if (view.getParent() == view) {
            return null;
        }

        if (view.getParent() instanceof View) {
            return findScrollParent((View) view.getParent());
        }
        return null;
    }

    /**
     * On Lollipop and later, with a RippleDrawable background, sets the pressed and enabled state
     * and clears it 200 ms later, giving one brief ripple; otherwise does nothing.
     */
    protected static void addRippleFeedback(final View view) {
        Drawable background = view.getBackground();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && background instanceof RippleDrawable) {
            final RippleDrawable rippleDrawable = (RippleDrawable) background;
            rippleDrawable.setState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled});
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    rippleDrawable.setState(new int[]{});
                }
            }, 200);
        }
    }

    /**
     * Each listed id found under root is hidden together with the view right after it in the same
     * parent; ids not found are skipped.
     */
    public static void hideUnusedViews(View root) {
        int[] hiddenViewIds = AppComponent.getInstance().getHiddenViewIds();
        for (int id : hiddenViewIds) {
            View unusedView = root.findViewById(id);
            if (unusedView != null) {
                View nextView = getNextSibling(unusedView);
                if (nextView != null) {
                    nextView.setVisibility(View.GONE);
                }
                unusedView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * The view must sit inside a ScrollView, because scrollToView calls methods on the container
     * found here; the ripple waits 500 ms, after the scroll is posted.
     */
    public static void focusAndScroll(final View view) {
        ScrollView scrollContainer = findScrollParent(view);
        scrollToView(scrollContainer, view);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                addRippleFeedback(view);
            }
        }, 500);
    }

    /**
     * The seek bar runs from 0 to max - min and stores value - min: with min 5, max 20 and value 8
     * it gets max 15 and progress 3, and dragging to 10 reports 15.
     */
    public static void bindSeekBar(final SeekBar seekBar, final TextView textView,
                                   int value, final int min, final int max, final DismissListener dismissListener,
                                   final IntListener listener) {
        seekBar.setMax(max - min);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                progress += min;
                // Only user drags notify, so setProgress calls from here or from RangeTextWatcher
                // never echo back into the listener.
                if (fromUser) {
                    textView.setText(progress + "");
                    listener.onIntChanged(progress);
                    notifyThemeChanged(dismissListener);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                textView.requestFocus();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        seekBar.setProgress(value - min);
        if (textView instanceof EditText) {
            final EditText editText = (EditText) textView;
            editText.setText(value + "");
            // Width in ems follows the digit count of max, so a max of 100 gives 3.
            editText.setMaxEms((max + "").length());
            // Added after the starting text is set, so that setText doesn't trigger range checks;
            // a plain TextView only displays the value.
            editText.addTextChangedListener(new RangeTextWatcher(editText, max, listener, dismissListener, min, seekBar));
        }
    }

    /**
     * The spinner position is the value itself, so value is applied as the starting position and
     * each selection reports its position.
     */
    public static void bindSpinner(Spinner spinner, View clickListener, int value,
                                   final DismissListener dismissListener, final IntListener listener) {
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Restyles the view shown for the selection, the adapter view's first child, in
                // grey with no padding; skipped when no child exists yet.
                if (adapterView.getChildAt(0) != null) {
                    ((TextView) adapterView.getChildAt(0)).setTextColor(Color.parseColor("#888888"));
                    ((TextView) adapterView.getChildAt(0)).setPadding(0, 0, 0, 0);
                }
                listener.onIntChanged(position);
                notifyThemeChanged(dismissListener);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spinner.setSelection(value);
        bindClickFocus(spinner, clickListener);
    }

    /**
     * textView is optional; when given, it shows the checkedTextRes or uncheckedTextRes string for
     * the current state.
     */
    public static void bindSwitch(final Switch switchView, View clickListener, final TextView textView,
                                  boolean value, final int checkedTextRes, final int uncheckedTextRes,
                                  final DismissListener dismissListener, final BooleanListener listener) {
        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                listener.onBoolChanged(checked);
                notifyThemeChanged(dismissListener);
                if (textView != null) {
                    textView.setText(checked ? checkedTextRes : uncheckedTextRes);
                }
            }
        });
        if (textView != null) {
            textView.setText(value ? checkedTextRes : uncheckedTextRes);
        }
        // Set after the listener is installed, so a change from the current checked state is
        // reported through the listener once.
        switchView.setChecked(value);
        bindClickFocus(switchView, clickListener);
    }

    public static void bindSimpleSwitch(Switch switchView, View clickListener, boolean value,
                                        DismissListener dismissListener, final BooleanListener listener) {
        // Passes no label, so the two resource ids of 0 are never used.
        bindSwitch(switchView, clickListener, null, value, 0, 0, dismissListener, listener);
    }

    public static void bindEditText(final EditText editText, View clickListener, String value,
                                    final DismissListener dismissListener, final StringListener listener) {
        // Text is set before the watcher is added, so the starting value is not reported; each
        // later edit reports the whole text.
        editText.setText(value);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                listener.onStringChanged(editText.getText().toString());
                notifyThemeChanged(dismissListener);
            }
        });
        bindClickFocus(editText, clickListener);
    }

    /**
     * Expects the parent to be a ViewGroup; returns null when the view is its last child.
     */
    private static View getNextSibling(View unusedView) {
        ViewGroup viewGroup = (ViewGroup) unusedView.getParent();
        int childIndex = viewGroup.indexOfChild(unusedView);
        if (viewGroup.getChildCount() > childIndex + 1) {
            return viewGroup.getChildAt(childIndex + 1);
        }
        return null;
    }

    static void notifyThemeChanged(DismissListener dismissListener) {
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    /**
     * A tap on clickListener focuses an EditText and forces the soft keyboard up, then calls
     * performClick on the widget, which toggles a Switch or opens a Spinner.
     */
    public static void bindClickFocus(final View view, View clickListener) {
        clickListener.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                if (view instanceof EditText) {
                    view.requestFocus();
                    InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
                }
                view.performClick();
            }
        });
    }

    /**
     * Requests focus, then scrolls only when no part of the view is visible; the posted scroll
     * goes to the view's bottom edge in its parent's coordinates.
     */
    private static void scrollToView(final ScrollView scrollViewParent, final View view) {
        view.requestFocus();
        Rect scrollBounds = new Rect();
        scrollViewParent.getHitRect(scrollBounds);
        if (!view.getLocalVisibleRect(scrollBounds)) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    scrollViewParent.smoothScrollTo(0, view.getBottom());
                }
            });
        }
    }


    /**
     * These listeners receive the new values; each bind method calls its listener before
     * notifyThemeChanged.
     */
    public interface StringListener {
        void onStringChanged(String value);
    }

    public interface IntListener {
        void onIntChanged(int value);
    }

    public interface BooleanListener {
        void onBoolChanged(boolean value);
    }
}
