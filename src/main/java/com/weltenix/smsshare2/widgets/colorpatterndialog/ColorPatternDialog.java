/*
 * Shows a dialog that picks a color alone or, in pattern mode, a pattern, a color or a cropped
 * gallery image through two tabs. The static show method packs the mode, opacity flag, start color
 * and request code into arguments, and onCreateView reads them back. Color and pattern callbacks
 * only store the latest choice. OK then forwards one of them, tagged with the dialog's own request
 * code, to the listener found in onAttach. A cropped image is forwarded at once.
 */
package com.weltenix.smsshare2.widgets.colorpatterndialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TabHost;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTabHost;
import androidx.fragment.app.StatelessDialogFragment;
import androidx.viewpager.widget.ViewPager;

import app.resources.Layout;
import app.resources.StringIds;
import app.resources.ViewIds;

public class ColorPatternDialog extends StatelessDialogFragment implements ColorPatternSelectedListener {

    /**
     * Receiver of the final choice, set in onAttach and cleared in onDetach; every use checks it
     * for null first.
     */
    private ColorPatternSelectedListener listener;

    private ViewPager viewPager;

    private FragmentTabHost tabHost;

    /**
     * Latest choices, with -1 meaning none yet; OK sends selectedColor even when it is still -1,
     * but sends a pattern only when it is not -1.
     */
    private int selectedColor = -1;
    private int selectedPattern = -1;
    /**
     * True while the color page is shown, and always true outside pattern mode; OK uses it to
     * choose between sending the color and the pattern.
     */
    private boolean colorTabSelected;
    private boolean patternMode;
    private boolean opacityEnabled;
    private int color;
    /**
     * Read from the arguments; outgoing callbacks carry this code rather than the codes the child
     * pages pass in.
     */
    private int requestCode;

    private ViewGroup container;
    private ColorPatternPagerAdapter pagerAdapter;

    private PatternTabFragment patternFragment;
    private ColorPatternFragment colorFragment;

    /**
     * The argument keys must match the ones onCreateView reads.
     */
    public static void show(FragmentManager fm, boolean isPatternMode, boolean opacityEnabled, int color, int requestCode) {
        ColorPatternDialog dialog = new ColorPatternDialog();
        Bundle args = new Bundle();
        args.putInt("arg_request_code", requestCode);
        args.putBoolean("arg_pattern", isPatternMode);
        args.putBoolean("arg_opacity", opacityEnabled);
        args.putInt("arg_color", color);
        dialog.setArguments(args);
        dialog.setCancelable(true);
        dialog.showAllowingStateLoss(fm, "chooseColorPatternDialog");
    }

    @Override
    public void onPatternSelected(int resId, int requestCode) {
        // Only stored here; the listener hears about it when OK is pressed, and the incoming
        // requestCode is ignored.
        selectedPattern = resId;
    }

    @Override
    public void onColorChanged(int color, int requestCode) {
        selectedColor = color;
    }

    @Override
    public void onPatternImageSet(Bitmap image, int requestCode) {
        // A cropped image skips the OK button and closes the dialog straight away.
        if (listener != null)
            listener.onPatternImageSet(image, this.requestCode);
        dismissAllowingStateLoss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A listening parent fragment wins over the activity; if neither listens, listener stays
        // null and choices are dropped.
        if (getParentFragment() instanceof ColorPatternSelectedListener)
            listener = (ColorPatternSelectedListener) getParentFragment();
        else if (context instanceof ColorPatternSelectedListener)
            listener = (ColorPatternSelectedListener) context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(Layout.dialog_color_pattern, container);
        requestCode = getArguments().getInt("arg_request_code");
        patternMode = getArguments().getBoolean("arg_pattern");
        opacityEnabled = getArguments().getBoolean("arg_opacity");
        this.color = getArguments().getInt("arg_color");
        this.container = mainView.findViewById(ViewIds.container);
        tabHost = mainView.findViewById(ViewIds.tabs);

        // In this method, color is the field just read from the arguments.
        colorFragment = ColorPatternFragment.newInstance(opacityEnabled, color);
        // A start color of -1 means none, so selectedColor stays -1 until the color page reports a
        // value.
        if (color != -1)
            selectedColor = this.color;

        // In color-only mode the tabs are hidden and the color fragment goes straight into the
        // container, so no pager is set up.
        if (!patternMode) {
            tabHost.setVisibility(View.GONE);
            getChildFragmentManager().beginTransaction()
                    .add(ViewIds.container, colorFragment)
                    .commit();
            colorTabSelected = true;
        }
        else {
            tabHost.setup(getActivity(), getChildFragmentManager());

            String tabColors = getString(StringIds.tab_colors);
            String tabPatterns = getString(StringIds.tab_patterns);

            // Patterns is added first, so index 0 is patterns and index 1 is colors for both tabs
            // and pages; tab content is a plain Fragment, and the visible pages come from the
            // pager.
            tabHost.addTab(tabHost.newTabSpec("tab_patterns").setIndicator(tabPatterns), Fragment.class, null);
            tabHost.addTab(tabHost.newTabSpec("tab_colors").setIndicator(tabColors), Fragment.class, null);

            patternFragment = new PatternTabFragment();

            pagerAdapter = new ColorPatternPagerAdapter(getChildFragmentManager());
            pagerAdapter.addFragment(tabPatterns, patternFragment);
            pagerAdapter.addFragment(tabColors, colorFragment);

            viewPager = mainView.findViewById(ViewIds.pager);
            viewPager.setAdapter(pagerAdapter);

            // Swiping is disabled; pages are switched through the tabs only
            viewPager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });


            colorTabSelected = true;

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Keeps the tab strip in step with the page; the tag check then recomputes
                    // colorTabSelected.
                    tabHost.setCurrentTab(position);
                    colorTabSelected = tabHost.getCurrentTabTag().equals("tab_colors");
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
                @Override
                public void onTabChanged(String tabId) {
                    // Tab index equals page index because both were filled in the same order.
                    int position = tabHost.getCurrentTab();
                    viewPager.setCurrentItem(position);
                }
            });
            // A given start color opens on the colors page, index 1, without animation.
            if (color != -1) {
                colorTabSelected = true;
                viewPager.setCurrentItem(1, false);
            }
            else {
                // With no start color the first tab, patterns, is current, so this sets
                // colorTabSelected to false.
                colorTabSelected = tabHost.getCurrentTabTag().equals("tab_colors");
            }
        }
        mainView.findViewById(ViewIds.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // For example, on the patterns page with no tile tapped, selectedPattern is
                    // -1, so nothing is sent and the dialog still closes.
                    if (colorTabSelected || !patternMode) {
                        listener.onColorChanged(selectedColor, requestCode);
                    }
                    else if (selectedPattern != -1) {
                        listener.onPatternSelected(selectedPattern, requestCode);
                    }
                }
                dismissAllowingStateLoss();
            }
        });
        mainView.findViewById(ViewIds.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissAllowingStateLoss();
            }
        });
        return mainView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Stretches the dialog to full screen width once its window exists.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
