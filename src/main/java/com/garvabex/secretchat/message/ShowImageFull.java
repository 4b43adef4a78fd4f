/*
 * Full-screen viewer for a local image file whose path arrives as the PATH extra. onCreate decodes
 * the file, shrinks it by a whole-number factor when it is wider or taller than the display, shows
 * it with PhotoViewAttacher for zooming, and wires the rotate button. A file that fails to decode
 * shows an error toast and closes the activity, while a null path leaves the layout without an
 * image.
 */
package com.garvabex.secretchat.message;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.garvabex.secretchat.Global;
import com.garvabex.secretchat.R;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ShowImageFull extends Activity {

    ImageView mImageView, btn_rotate;
    PhotoViewAttacher mAttacher;
    String path;
    int rotation = 0;
    /**
     * bitmap holds the decoded and possibly scaled image; rotatedBitmap is rebuilt from it on each
     * rotate press.
     */
    Bitmap rotatedBitmap, bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_image_full);

        Bundle extras = getIntent().getExtras();
        path = extras.getString("PATH");

        if (path != null) {

            Log.d("PATH", path);

            mImageView = (ImageView) findViewById(R.id.iv_photo);
            btn_rotate = (ImageView) findViewById(R.id.btn_rotate);

            BitmapFactory.Options options = new BitmapFactory.Options();

            bitmap = BitmapFactory.decodeFile(path, options);

            if (bitmap != null) {
                // Width is checked first, and height only when the width fits. The factor comes
                // from integer division: a 2500-pixel width on a 1080-pixel display gives 2 and a
                // 1250-pixel result, while 1500 pixels gives 1 and no change in size.
                if (bitmap.getWidth()>Global.getDisplayWidth()){
                    int bitmapScale = bitmap.getWidth()/Global.getDisplayWidth();
                    if (bitmapScale>0){
                        bitmap = Bitmap.createScaledBitmap(
                                bitmap,
                                bitmap.getWidth()/bitmapScale,
                                bitmap.getHeight()/bitmapScale,
                                true);
                    }
                }
                else if (bitmap.getHeight()>Global.getDisplayHeight()){
                    int bitmapScale = bitmap.getHeight()/Global.getDisplayHeight();
                    if (bitmapScale>0){
                        bitmap = Bitmap.createScaledBitmap(
                                bitmap,
                                bitmap.getWidth()/bitmapScale,
                                bitmap.getHeight()/bitmapScale,
                                true);
                    }
                }

                mImageView.setImageBitmap(bitmap);

                mAttacher = new PhotoViewAttacher(mImageView);

                btn_rotate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Matrix matrix = new Matrix();

                            // The angle steps through 90, 180, 270 and 360, then back to 90, and
                            // each press rotates the unrotated bitmap by the full angle, so turns
                            // never accumulate.
                            if (rotation != 360) {
                                rotation = rotation + 90;
                            } else {
                                rotation = 90;
                            }


                        matrix.postRotate(rotation);

                        rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),bitmap.getHeight(), matrix, true);
                        mImageView.setImageBitmap(rotatedBitmap);
                        mAttacher.update();

                    }
                });
            } else {
                Toast.makeText(getBaseContext(), "Error!", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }
}
