/*
 * Folder picker for images. getFolders queries MediaStore for every picture's path, folder and
 * change time, sorts the pictures newest first, and keeps the first one found for each folder.
 * Each folder therefore appears once, with its newest picture as the cover. The grid uses cells
 * half the screen wide, with folder captions. A tap passes the folder name, the crop mode and the
 * contact name to SelectImage and closes this screen.
 */
package com.garvabex.secretchat.croper;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.garvabex.secretchat.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The phone's picture folders, each shown by its newest picture; a tap opens SelectImage.
 */
public class SelectFolder extends Activity {

    /**
     * Read from the launching intent and forwarded unchanged to SelectImage.
     */
    int MODE;
    String NAME_CONTACT;
    AdapterGridImage adapterGridImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_image);
        Intent in = getIntent();
        MODE = in.getIntExtra(CropMODE.MODE, 0);
        NAME_CONTACT = in.getStringExtra("NAME");
        // The slide-in animation plays unless the caller sets ANIMATION to false.
        if (in.getBooleanExtra("ANIMATION", true)) {
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_null);
        }
        ((TextView) findViewById(R.id.textView6)).setText(NAME_CONTACT);
        findViewById(R.id.btn_add_foto).setVisibility(View.GONE);

        GridView gridView = (GridView) findViewById(R.id.gridView);
        // getFolders runs during onCreate, before the grid exists. Its result becomes
        // adapterGridImage.list, which the click handler indexes by position.
        adapterGridImage = new AdapterGridImage(this, getFolders(), getWindowManager().getDefaultDisplay().getWidth() / 2, true);
        gridView.setAdapter(adapterGridImage);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SelectFolder.this, SelectImage.class);
                intent.putExtra("photo_folder", adapterGridImage.list.get(position).getFolder());
                intent.putExtra(CropMODE.MODE, MODE);
                intent.putExtra("NAME", NAME_CONTACT);
                startActivity(intent);
                // finish() follows startActivity, so SelectImage takes this screen's place in the
                // back stack.
                finish();
            }
        });

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /** One cover, the newest picture, for each MediaStore bucket. */
    private ArrayList<PhotoItems> getFolders() {
        ArrayList<PhotoItems> all = new ArrayList<>();
        String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.ImageColumns.DATE_MODIFIED};
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // DATE_MODIFIED may be null. "0" is stored instead, so the comparator can parse
                // every item, and those pictures sort last.
                String lastmodify = cursor.getString(2);
                all.add(new PhotoItems(cursor.getString(1), cursor.getString(0), lastmodify == null ? "0" : lastmodify));
            }
            cursor.close();
        }
        // Sorting before removing duplicates is what makes each folder's kept item its newest
        // picture.
        Collections.sort(all, new DateComparatorPhotoItems());
        ArrayList<PhotoItems> folders = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        for (PhotoItems item : all) {
            // Pictures with no bucket name are skipped. names is a list, so each contains check
            // scans every folder found so far.
            if (item.getFolder() != null && !names.contains(item.getFolder())) {
                names.add(item.getFolder());
                folders.add(item);
            }
        }
        return folders;
    }
}
