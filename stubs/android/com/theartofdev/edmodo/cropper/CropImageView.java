// Stand-in for com.theartofdev.edmodo.cropper.CropImageView (Android-Image-Cropper); the app uses
// only its Guidelines enum, and the stand-in crop screen draws no guidelines.
package com.theartofdev.edmodo.cropper;

public class CropImageView {

    public enum Guidelines {
        OFF
    }
}
