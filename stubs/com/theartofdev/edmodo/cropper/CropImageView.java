// Stand-in for Android Image Cropper (com.theartofdev.edmodo:android-image-cropper), which no
// reachable registry serves: only the guideline modes the app passes to CropImage.
package com.theartofdev.edmodo.cropper;

public class CropImageView {
    private CropImageView() {
    }

    /** When the crop window shows its guidelines. */
    public enum Guidelines {
        ON_TOUCH,
        ON
    }
}
