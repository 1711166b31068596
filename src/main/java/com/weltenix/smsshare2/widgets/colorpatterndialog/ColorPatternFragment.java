/*
 * Color tab of the color/pattern dialog: builds a wheel picker with a lightness slider and an
 * optional alpha slider, and reports each color change to the parent fragment with request code 0.
 * onAttach checks the parent and holds it until onDetach, so the picker callbacks wired in
 * onCreateView forward only while the fragment is attached. The opacity flag and starting color
 * come from the arguments bundle that newInstance writes.
 */
package com.weltenix.smsshare2.widgets.colorpatterndialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.flask.colorpicker.OnColorChangedListener;
import com.flask.colorpicker.OnColorSelectedListener;

import app.resources.Layout;
import app.resources.ViewIds;

public class ColorPatternFragment extends Fragment {

    /**
     * Settings travel in the arguments bundle instead of fields, and onCreateView reads them back
     * from there.
     */
    public static ColorPatternFragment newInstance(boolean allowOpacity, int startingColor) {
        ColorPatternFragment f = new ColorPatternFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_ALLOW_OPACITY, allowOpacity);
        args.putInt(ARG_COLOR, startingColor);
        f.setArguments(args);
        return f;
    }


    private static final String ARG_ALLOW_OPACITY = "arg_allow_opacity";
    private static final String ARG_COLOR = "color";
    private MyColorPickerView colorPickerView;
    private ColorPatternSelectedListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // With no parent fragment, or a parent that does not implement the interface, attaching
        // fails at once with a RuntimeException.
        if (getParentFragment() instanceof ColorPatternSelectedListener) {
            listener = (ColorPatternSelectedListener) getParentFragment();
        } else {
            throw new RuntimeException("The parent fragment must implement ColorPatternSelectedListener");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(Layout.tab_color, container, false);
        colorPickerView = rootView.findViewById(ViewIds.color_picker_view);
        final MyAlphaSlider alphaSlider = rootView.findViewById(ViewIds.v_alpha_slider);
        final MyLightnessSlider lightnessSlider = rootView.findViewById(ViewIds.v_lightness_slider);

        // Runs repeatedly while the wheel is dragged; both callbacks send request code 0.
        colorPickerView.addOnColorChangedListener(new OnColorChangedListener() {
            @Override
            public void onColorChanged(int selectedColor) {
                if (listener != null) {
                    listener.onColorChanged(selectedColor, 0);
                }
            }
        });

        colorPickerView.addOnColorSelectedListener(new OnColorSelectedListener() {
            @Override
            public void onColorSelected(int selectedColor) {
                if (listener != null) {
                    // Uses the picker's current color rather than the callback argument.
                    listener.onColorChanged(colorPickerView.getSelectedColor(), 0);
                }
            }
        });

        // hide the opacity controls unless opacity is allowed
        if (getArguments() != null && !getArguments().getBoolean(ARG_ALLOW_OPACITY)) {
            colorPickerView.setAlphaSlider(null);
            alphaSlider.setVisibility(View.GONE);
            // The surrounding opacity container is hidden along with the slider itself.
            rootView.findViewById(ViewIds.opacity_container).setVisibility(View.GONE);
        } else {
            // Also reached when there are no arguments, so opacity is enabled by default.
            colorPickerView.setAlphaSlider(alphaSlider);
        }
        colorPickerView.setLightnessSlider(lightnessSlider);

        if (getArguments() != null) {
            // -1 is the fallback when no color was stored. A starting color equal to -1 (opaque
            // white, 0xFFFFFFFF) is therefore not applied, and the picker keeps its own initial
            // color.
            final int color = getArguments().getInt(ARG_COLOR, -1);
            if (color != -1) {
                // Picker and both sliders get the same color so that their handles start in step.
                colorPickerView.setColor(color, false);
                alphaSlider.setColor(color);
                lightnessSlider.setColor(color);
                // Posts a second lightness update to this thread's looper, so it runs after the
                // current setup call has returned.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        lightnessSlider.setColor(color);
                    }
                });
            }
        }

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // With the reference cleared, later picker callbacks do nothing because of the null checks
        // above.
        listener = null;
    }
}
