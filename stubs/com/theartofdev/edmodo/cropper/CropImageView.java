// Stand-in for CropImageView (com.theartofdev.edmodo.cropper, Android Image Cropper, not served): only the
// guideline modes of the crop window are used here.
package com.theartofdev.edmodo.cropper;

public class CropImageView {
    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }
}
