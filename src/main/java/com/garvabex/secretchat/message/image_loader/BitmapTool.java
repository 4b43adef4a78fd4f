/*
 * Makes oval cut-outs. toOvalBitmap paints a filled, anti-aliased oval on a new bitmap of the
 * source's size. It then draws the source with SRC_IN, so only the source pixels that fall inside
 * the oval are kept.
 */
package com.garvabex.secretchat.message.image_loader;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

public class BitmapTool {

    /** The bitmap cut to the oval that fills it; outside the oval is transparent. */
    public static Bitmap toOvalBitmap(Bitmap bitmap) {
        // ARGB_8888 has an alpha channel, which the transparent corners need. A square input
        // produces a circle.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawOval(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return output;
    }
}
