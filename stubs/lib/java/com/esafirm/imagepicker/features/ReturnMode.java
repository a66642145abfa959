// Stand-in for the esafirm image picker's return mode, which no registry here serves.
package com.esafirm.imagepicker.features;

public enum ReturnMode {
    GALLERY_ONLY
}
