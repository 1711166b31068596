/*
 * Lets the user edit four file-name templates, one per ParametersCategory, and saves each edit
 * straight into the PreferencesHelper filenames map. onCreateView binds the views and runs
 * setupFilenameField once for each field. That method loads the stored text, attaches a parameter
 * autocomplete popup and wires listeners that save changes and notify the host. The autocompletes
 * list is shared so onResetClicked can switch all popups off while it reloads the defaults. The
 * host activity hears about changes only if it implements FileNamesListener.
 */
package com.weltenix.smsshare2.customize;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.weltenix.smsshare2.customize.filenames.ParametersCategory;
import com.weltenix.smsshare2.util.PreferencesHelper;
import com.otaliastudios.autocomplete.Autocomplete;
import com.otaliastudios.autocomplete.AutocompleteCallback;

import customization.CustomizeListener;
import customization.CustomizePage;
import res.R;

import java.util.ArrayList;
import java.util.List;

import parameters.Parameter;
import parameters.ParametersPolicy;
import parameters.ParametersPresenter;

public class FileNamesFragment extends Fragment implements CustomizePage {

    @BindView(R.id.convName)
    EditText mConvName;

    @BindView(R.id.groupName)
    EditText mGroupName;

    @BindView(R.id.customGroupName)
    EditText mCustomGroupName;

    @BindView(R.id.multiFolderName)
    EditText mMultiFolderName;

    private FileNamesListener listener;

    /**
     * Holds one entry per field, added by setupFilenameField; onResetClicked walks it to toggle
     * every popup together.
     */
    private List<Autocomplete<Parameter>> autocompletes = new ArrayList<>();

    public FileNamesFragment() {
    }

    public interface FileNamesListener extends CustomizeListener {
    }

    /**
     * Wires one template field. The stored value is loaded before the TextWatcher is attached, so
     * filling the field neither writes back to preferences nor notifies the listener. clickViewId
     * names a separate view inside root whose click focuses this field and opens the keyboard.
     */
    private void setupFilenameField(final EditText editText, final View root, int clickViewId,
                                    final ParametersCategory category) {
        editText.setText(PreferencesHelper.getInstance().filenames.get(category));


        ParametersPresenter presenter = new ParametersPresenter(getContext(), category);

        AutocompleteCallback<Parameter> cb = new AutocompleteCallback<Parameter>() {

            @Override
            public boolean onPopupItemClicked(Editable editable, Parameter item) {
                // The chosen parameter is appended at the end of the text, not inserted at the
                // cursor.
                editText.append(item.value);
                return false;
            }

            @Override
            public void onPopupVisibilityChanged(boolean shown) {
            }
        };

        ColorDrawable background = new ColorDrawable(Color.WHITE);

        final Autocomplete<Parameter> autocomplete = Autocomplete.<Parameter>on(editText)
                .with(new ParametersPolicy())
                .with(cb)
                .with(background)
                .with(presenter)
                .build();
        autocompletes.add(autocomplete);

        // Gaining focus opens the full list with an empty query. The click listener below covers
        // taps on a field that already has focus, which fire no focus change.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus) {
                    autocomplete.showPopup("");
                }
            }
        });

        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autocomplete.showPopup("");
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            // Every edit, whether typed, appended from the popup or set by reset, is stored under
            // this field's category and reported to the listener when one is attached.
            @Override
            public void afterTextChanged(Editable editable) {
                String val = editable.toString();
                PreferencesHelper.getInstance().filenames.put(category, val);
                if(listener != null) {
                    listener.onSettingsChanged();
                }
            }
        });

        root.findViewById(clickViewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                focusAndShowKeyboard(editText);
            }
        });
    }



    private void setAutocompleteEnabled(boolean enabled) {
        for(Autocomplete<Parameter> a : autocompletes) {
            a.setEnabled(enabled);
        }
    }

    /**
     * Moving the cursor to the end makes typing continue after the existing template;
     * SHOW_IMPLICIT asks for the soft keyboard without forcing it.
     */
    private void focusAndShowKeyboard(EditText editText) {
        editText.requestFocus();
        editText.setSelection(editText.getText().length());
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public int getTitle() {
        return R.string.file_names;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement FileNamesListener leaves listener null, so edits are
        // still saved but no one is notified.
        if (context instanceof FileNamesListener) {
            listener = (FileNamesListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_customize_filenames, container, false);

        ButterKnife.bind(this, view);

        setupFilenameField(mConvName, view, R.id.convNameParams, ParametersCategory.SINGLE);
        setupFilenameField(mGroupName, view, R.id.groupNameParams, ParametersCategory.GROUP);
        setupFilenameField(mCustomGroupName, view, R.id.customGroupNameParams, ParametersCategory.GROUP_WITH_NAME);
        setupFilenameField(mMultiFolderName, view, R.id.multiFolderNameParams, ParametersCategory.FOLDER_MULTI);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The four setText calls run while all autocompletes are disabled. Their TextWatchers still
     * fire, storing each default again and notifying the listener once per field.
     */
    @OnClick(R.id.reset)
    public void onResetClicked() {
        PreferencesHelper preferencesHelper = PreferencesHelper.getInstance();
        preferencesHelper.resetDefaultFileNames();

        setAutocompleteEnabled(false);
        mConvName.setText(preferencesHelper.filenames.get(ParametersCategory.SINGLE));
        mGroupName.setText(preferencesHelper.filenames.get(ParametersCategory.GROUP));
        mCustomGroupName.setText(preferencesHelper.filenames.get(ParametersCategory.GROUP_WITH_NAME));
        mMultiFolderName.setText(preferencesHelper.filenames.get(ParametersCategory.FOLDER_MULTI));
        setAutocompleteEnabled(true);
    }
}
