package com.garvabex.secretchat;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The round avatar of layouts and code; the drawing comes from the roundedimageview library.
 */
public class RoundedImageView extends com.makeramen.roundedimageview.RoundedImageView {

    /**
     * All three constructors pass straight through, so the view can be built in code or inflated
     * from XML, with or without a default style.
     */
    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
