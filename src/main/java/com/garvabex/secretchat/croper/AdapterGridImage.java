/*
 * Adapter for the picture grids. Each cell shows a PhotoItems thumbnail, loaded by Universal Image
 * Loader from the item's file path. When showFolder is set, the cell also shows its folder name as
 * a caption. SelectFolder uses it with captions on, to show one cover per folder.
 */
package com.garvabex.secretchat.croper;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvabex.secretchat.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

/**
 * Square thumbnails of picture files; with showFolder a cell also names the picture's folder.
 */
public class AdapterGridImage extends ArrayAdapter<PhotoItems> {

    public ArrayList<PhotoItems> list;
    private Activity activity;
    private int cellWidth;
    private boolean showFolder;

    public AdapterGridImage(Activity activity, ArrayList<PhotoItems> list, int cellWidth, boolean showFolder) {
        super(activity, R.layout.row_grid_image, list);
        this.activity = activity;
        this.list = list;
        this.cellWidth = cellWidth;
        this.showFolder = showFolder;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.row_grid_image, parent, false);
            // The size is set only when a cell is first inflated, and recycled cells keep it.
            // cellWidth must therefore stay the same for the adapter's life. Width and height are
            // equal, so cells are square.
            convertView.findViewById(R.id.grid_image).setLayoutParams(new android.widget.FrameLayout.LayoutParams(cellWidth, cellWidth));
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.grid_image);
        TextView folder = (TextView) convertView.findViewById(R.id.grid_folder);
        folder.setText(list.get(position).getFolder());
        folder.setVisibility(showFolder ? View.VISIBLE : View.GONE);
        // The path becomes a file URI, and Uri.decode then removes the percent escapes that
        // fromFile adds. For example, a space in a folder name reaches the loader as a space, not
        // as %20.
        ImageLoader.getInstance().displayImage(Uri.decode(Uri.fromFile(new File(list.get(position).getData())).toString()), image);
        return convertView;
    }
}
