/*
 * Displays a bitmap loaded by Universal Image Loader after reshaping it with
 * BitmapTool.toOvalBitmap, and it accepts only targets that wrap an ImageView.
 */
package com.garvabex.secretchat.message.image_loader;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

public class OvaledBitmapDisplayer implements BitmapDisplayer {


    public OvaledBitmapDisplayer() {
    }


    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        // Any other ImageAware kind fails here with an exception, before the bitmap is converted.
        if (!(imageAware instanceof ImageViewAware)) {
            throw new IllegalArgumentException("ImageAware should wrap ImageView. ImageViewAware is expected.");
        }

        imageAware.setImageBitmap(BitmapTool.toOvalBitmap(bitmap));
    }
}
