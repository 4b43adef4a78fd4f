/*
 * Crop screen. It decodes the file at the intent's data path and shows it. On OK it turns the
 * picture into a square JPEG in the cache directory. Only EDIT_MAIN_IMAGE mode then starts the
 * METOD.NEW_IMAGE_PROFIL upload with the file's path. The activity finishes after OK in every
 * mode, including when decoding failed.
 */
package com.garvabex.secretchat.croper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.garvabex.secretchat.BackgroundTask;
import com.garvabex.secretchat.METOD;
import com.garvabex.secretchat.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the picked picture; OK cuts its largest centred square, scales it to a profile photo and,
 * for EDIT_MAIN_IMAGE, uploads it.
 */
public class CropActivity extends Activity {

    private static final int PROFILE_SIZE = 400;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        // Without the extra, mode is 0, which matches neither CropMODE value, so no upload is
        // started.
        final int mode = getIntent().getIntExtra(CropMODE.MODE, 0);
        final Bitmap bitmap = BitmapFactory.decodeFile(getIntent().getData().getPath());
        ((ImageView) findViewById(R.id.crop_image)).setImageBitmap(bitmap);

        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bitmap != null) {
                    int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
                    // The offsets centre the square. For example, a 1200x800 picture gives side
                    // 800 and a cut starting at (200, 0).
                    Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
                    // Pictures of 400 px per side or less keep their size. For example, a 300x500
                    // image yields a 300x300 file.
                    if (side > PROFILE_SIZE) {
                        square = Bitmap.createScaledBitmap(square, PROFILE_SIZE, PROFILE_SIZE, true);
                    }
                    // The file name is the same each time, so each new crop overwrites the
                    // previous file.
                    File file = new File(getCacheDir(), "profile.jpg");
                    try {
                        FileOutputStream out = new FileOutputStream(file);
                        square.compress(Bitmap.CompressFormat.JPEG, 90, out);
                        out.close();
                        if (mode == CropMODE.EDIT_MAIN_IMAGE) {
                            new BackgroundTask(getApplicationContext(), null, null).execute(METOD.NEW_IMAGE_PROFIL, file.getPath());
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                finish();
            }
        });
    }
}
