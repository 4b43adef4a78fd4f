/*
 * Lists the pictures in one media-store bucket, named by the "photo_folder" extra, in a grid and
 * hands the tapped picture on according to the mode extra. onCreate reads the extras into fields
 * and the static folder, then builds the adapter from getAllShownImagesPath, which filters the
 * external image store by that folder and sorts the matches. A tap either opens CropActivity with
 * the picture's path as its data or passes the path to FragmentDialogUser.sendImage, and the
 * activity then finishes. The on-screen back button and the hardware back key both return to
 * SelectFolder, carrying the mode.
 */
package com.garvabex.secretchat.croper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvabex.secretchat.R;
import com.garvabex.secretchat.message.FragmentDialogUser;

import java.util.ArrayList;
import java.util.Collections;

public class SelectImage extends Activity{
	GridView gridView;
	/**
	 * Static so the static getAllShownImagesPath can read it; it keeps the value from the most
	 * recent onCreate, shared by every instance.
	 */
	static String folder;
	AdapterGridImage adapterGridImage;
	ImageView btn_add_foto,btn_back;
	Context context;
	String NAME_CONTACT;
	/**
	 * Falls back to 0 when the intent has no mode extra, and is compared against the CropMODE
	 * constants on each tap.
	 */
	int MODE;
	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, not only the first, so returning to this screen replays the
		// slide-in.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_null);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_image);
		context =this;
		int imageWidth=0;
		WindowManager wm = getWindowManager();  
        // Display.getSize exists from API 13; older devices use the deprecated getWidth.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) { 
	        Point size = new Point();
	        wm.getDefaultDisplay().getSize(size);
	        imageWidth = size.x;
        }else{
        	imageWidth = wm.getDefaultDisplay().getWidth();
        }
        // Half the screen width goes to the adapter, e.g. a 1080 px wide display gives 540.
        if(imageWidth != 0){
        	imageWidth = imageWidth/2;
        }

        Intent in = getIntent();
        // получаем значения по ключу
        NAME_CONTACT = in.getStringExtra("NAME");
        MODE = in.getIntExtra(CropMODE.MODE,0);
        
        TextView txt_name_contact =(TextView)findViewById(R.id.textView6);
        txt_name_contact.setText(NAME_CONTACT);
		// This must come before getAllShownImagesPath, which reads the static folder.
		folder = in.getStringExtra("photo_folder");
		
		gridView = (GridView) findViewById(R.id.gridView);
        adapterGridImage = new AdapterGridImage(SelectImage.this,getAllShownImagesPath(SelectImage.this),imageWidth,false);
        gridView.setAdapter(adapterGridImage);
        
		btn_add_foto = (ImageView)findViewById(R.id.btn_add_foto);
		// The add-photo button from the shared layout is not used on this screen.
		btn_add_foto.setVisibility(View.GONE);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
        	public void onItemClick(AdapterView<?> parent,View view, int position, long id)
        	{
        		// When the mode matches neither constant, nothing is opened or sent, but the
        		// activity still finishes.
        		if(MODE ==CropMODE.EDIT_MAIN_IMAGE){
	        		Intent in = new Intent(context, CropActivity.class);
	        			// The stored value is the file path from the DATA column, parsed into a
	        			// Uri.
	        			in.setData(Uri.parse(adapterGridImage.list.get(position).getData()));
	        			in.putExtra(CropMODE.MODE,MODE);
	        		startActivity(in);
        		}else if(MODE == CropMODE.SEND_IMAGE){
		        	FragmentDialogUser.sendImage(adapterGridImage.list.get(position).getData());
        		}
        		finish();
        	}
        });
        
        btn_back = (ImageView)findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                  // Unlike the back-key path, this one does not pass the contact name and closes
                  // with a different exit animation.
                  Intent myIntent = new Intent(context, SelectFolder.class);
                  myIntent.putExtra(CropMODE.MODE, MODE);
                  myIntent.putExtra("ANIMATION", false);
                  context.startActivity(myIntent);
                  finish();
                  overridePendingTransition(R.anim.push_left_null, R.anim.push_left_out);
            }
        });
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
		switch(keyCode)
	    {
	    	case KeyEvent.KEYCODE_BACK:
	    		// Only the first event of a held key navigates; repeats fall through to the
	    		// default handling.
	    		if (event.getRepeatCount() == 0)
	    		{
	    			Intent myIntent = new Intent(context, SelectFolder.class);
		    			myIntent.putExtra("NAME", NAME_CONTACT);
		    			myIntent.putExtra("ANIMATION", false);
		    			myIntent.putExtra(CropMODE.MODE, MODE);
	    			context.startActivity(myIntent);
	    			finish();
	    			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	    			return true;
	    		}
	    	break;
	    }
	     return super.onKeyDown(keyCode, event);
    }
	
    public static ArrayList<PhotoItems> getAllShownImagesPath(Activity activity) {
 
    	ArrayList<PhotoItems> listOfAllImages = new ArrayList<PhotoItems>();
        Uri uri;
        Cursor cursor;
        int column_index_data, column_index_folder_name,column_index_modify;
        
        
        String absolutePathOfImage = null;
        uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        
        String[] projection = {MediaStore.MediaColumns.DATA,
                 MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.DATE_MODIFIED};
        
        // No selection is passed, so every image row is read and the folder filter is applied in
        // the loop below.
        cursor = activity.getContentResolver().query(uri, projection, null,null, null);
 
        if (cursor != null) {
            column_index_data = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
            column_index_folder_name = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
 
            while (cursor.moveToNext()) 
            {
            	
            	absolutePathOfImage = cursor.getString(column_index_data);
            	String folder_name = cursor.getString(column_index_folder_name);
            	// A picture with no bucket name, or a null folder, matches nothing.
            	if(folder_name != null && folder_name.equals(folder)){
            		column_index_modify =cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_MODIFIED);
            		String lastmodify = cursor.getString(column_index_modify);
            		
            		if (lastmodify == null){
                		// A fixed fallback keeps PhotoItems from receiving a null modification
                		// value when the store has none.
                		lastmodify ="1440701112";
                	}
                    listOfAllImages.add(new PhotoItems(folder_name,absolutePathOfImage,lastmodify));
                	Log.i("DATA", "Folder "+folder_name+ " DATA "+absolutePathOfImage);
            	}
            }
            cursor.close();
        }
        // Order comes from DateComparatorPhotoItems; an empty list is returned unsorted.
        if(listOfAllImages.size() > 0){
            Collections.sort(listOfAllImages, new DateComparatorPhotoItems());
        }
        return listOfAllImages;
    }
}
