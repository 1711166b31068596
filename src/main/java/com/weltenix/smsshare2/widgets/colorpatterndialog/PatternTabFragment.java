/*
 * Fills the patterns page with a two-column grid of built-in patterns and a gallery button. A
 * tapped pattern goes to the parent fragment, which must implement ColorPatternSelectedListener.
 * The gallery path runs from a storage permission check, to the EasyImage chooser, to the cropper,
 * to decoding the cropped file into a Bitmap handed to the parent's onPatternImageSet. Permission
 * and activity results must come back to this fragment, because each step starts the next one.
 */
package com.weltenix.smsshare2.widgets.colorpatterndialog;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.Layout;
import app.resources.ViewIds;

import com.weltenix.smsshare2.util.PermissionRequester;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.IOException;
import java.util.List;

import pl.aprilapps.easyphotopicker.EasyImage;

public class PatternTabFragment extends Fragment {

    /**
     * The parent fragment, set in onAttach and cleared in onDetach.
     */
    private ColorPatternSelectedListener listener;

    private PatternAdapter adapter;
    /**
     * Kept in a field so onRequestPermissionsResult can forward the grant result to the helper
     * that is waiting for it.
     */
    private PermissionRequester permissionHelper;

    private void openImageChooser() {
        // A new helper is made on each call, including the retry after a grant.
        permissionHelper = new PermissionRequester(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionHelper.checkPermissions()) {
            EasyImage.openChooserWithGallery(this, null, 0);
        }
        else {
            // On a grant the chooser is retried through this same method; on a denial nothing
            // happens.
            permissionHelper.setCallback(new PermissionRequester.PermissionCallback() {
                @Override
                public void onGranted(PermissionRequester requester, String[] permissions) {
                    openImageChooser();
                }

                @Override
                public void onDenied(PermissionRequester requester, String[] permissions) {

                }
            });
            // Asked through the fragment, so the result comes back to onRequestPermissionsResult
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1223);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The cropper's request code is handled as a crop result. Every other code goes to
        // EasyImage, whose successful pick then starts the crop.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // Parsed before the result code is checked, so the error branch below can read the
            // error from it.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                Uri resultUri = result.getUri();
                try {
                    // Decodes the cropped file into a full Bitmap; an IOException is only printed,
                    // and no image reaches the parent.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), resultUri);
                    if (listener != null)
                        listener.onPatternImageSet(bitmap, 0);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                error.printStackTrace();
            }
        }
        else {
            // Passes the result to EasyImage, which reports a picked file, an error or a cancel
            // through these callbacks.
            super.onActivityResult(requestCode, resultCode, data);

            EasyImage.handleActivityResult(requestCode, resultCode, data, getActivity(), new EasyImage.Callbacks() {
                @Override
                public void onImagePickerError(Exception exception, EasyImage.ImageSource source, int i) {

                }

                @Override
                public void onImagesPicked(@NonNull List<File> imageFiles, EasyImage.ImageSource source, int i) {
                    // Only the first picked file is used, and nothing is started once the fragment
                    // has left its activity.
                    if (imageFiles.size() > 0 && getActivity() != null) {
                        // Started with this fragment, so the crop result returns to this
                        // fragment's onActivityResult under the cropper's request code.
                        CropImage.activity(Uri.fromFile(imageFiles.get(0)))
                                .setGuidelines(CropImageView.Guidelines.ON)
                                .start(getActivity(), PatternTabFragment.this);
                    }
                }

                @Override
                public void onCanceled(EasyImage.ImageSource source, int i) {

                }
            });
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time rather than later, so the callbacks below never need a cast.
        if (!(getParentFragment() instanceof ColorPatternSelectedListener)) {
            throw new RuntimeException("The parent fragment must implement ColorPatternSelectedListener");
        }
        listener = (ColorPatternSelectedListener) getParentFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getInt("selectedPattern");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(Layout.tab_patterns, container, false);
        RecyclerView recyclerView = view.findViewById(ViewIds.patterns);
        // The adapter reads its pattern list from resources when it is built, so it is recreated
        // with each view.
        recyclerView.setAdapter(adapter = new PatternAdapter(getActivity()));
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Only pattern taps are passed on, always with request code 0; the dialog swaps in its own
        // code.
        adapter.setListener(new ColorPatternSelectedListener() {
            @Override
            public void onColorChanged(int color, int requestCode) {

            }

            @Override
            public void onPatternSelected(int resId, int requestCode) {
                if (listener != null)
                    listener.onPatternSelected(resId, 0);
            }

            @Override
            public void onPatternImageSet(Bitmap image, int requestCode) {

            }
        });


        // Limits gallery picks to a single image before the button can open the chooser.
        EasyImage.configuration(getContext())
                .setAllowMultiplePickInGallery(false);
        view.findViewById(ViewIds.gallery).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openImageChooser();
                    }
                }
        );
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards to the helper only if a request has been made through openImageChooser.
        if (permissionHelper != null)
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
