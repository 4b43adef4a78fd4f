/*
 * Shows the saved dialogs as list rows and acts on them. getView binds a recycled DialogViewHolder
 * for each row, showing name, login, the unread count and last-message time from preferences, and
 * an avatar loaded with Picasso. Tapping a row's header re-saves the dialog through addNewDialog,
 * reloads and sorts MainActivity.list_dialog_message, and opens a FragmentDialogUser with the
 * contact's login, name, regID and image. The row menu either deletes the dialog, clearing its
 * unread counter, stored messages, file folder and list entry, or sends a ban toggle through
 * BackgroundTask. addNewDialog keeps at most one saved entry per login, compared without case.
 */
package com.garvabex.secretchat.message;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.garvabex.secretchat.BackgroundTask;
import com.garvabex.secretchat.Global;
import com.garvabex.secretchat.METOD;
import com.garvabex.secretchat.MainActivity;
import com.garvabex.secretchat.PrefsName;
import com.garvabex.secretchat.R;
import com.garvabex.secretchat.RoundedImageView;
import com.garvabex.secretchat.utils.LoadSaveListDialogs;
import com.garvabex.secretchat.utils.LoadSaveUserMessage;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class AdapterAllMessage extends ArrayAdapter
{
	private LayoutInflater inflater;
	/**
	 * Static, so each new adapter replaces the list that every existing adapter reads in getItem
	 * and in its click handlers.
	 */
	public static ArrayList<ListUserMassage> items;
	private Context context;
	private int row_user;
	
	public AdapterAllMessage(Context context, int row_user, ArrayList<ListUserMassage> data) {
		super(context, row_user, data);
		this.inflater = LayoutInflater.from(context);
		this.row_user = row_user;
		this.context = context;
		items = data;
	}

	
	@Override
	public ListUserMassage getItem(int position) {
		return items.get(position);
	}

	@Override
 	public View getView(final int position, View convertView, ViewGroup parent)
	{
		DialogViewHolder holder;
		// A row is inflated only when none is recycled; its holder is kept in the view tag so
		// later binds skip the findViewById lookups.
		if (convertView == null) {
			convertView = inflater.inflate(row_user, parent, false);
			holder = new DialogViewHolder(convertView);
		convertView.setTag(holder);
			} else {
				holder = (DialogViewHolder) convertView.getTag();
			}
			try{
			holder.build(items.get(position).getName(),items.get(position).getLogin(),items.get(position).getImage());
			}catch(IndexOutOfBoundsException e){
				notifyDataSetChanged();
			}
			// Listeners are set again on every bind so a recycled row acts on its current
			// position, not the one it was first built for.
			holder.header.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // The images argument is null; an existing entry for this login is replaced in
                    // place with the current time.
                    addNewDialog(
                        context,
                        null,
                        items.get(position).getName(),
                        items.get(position).getLogin(),
                        items.get(position).getregID(),
                        items.get(position).getImage()
                        );
                    MainActivity.list_dialog_message = LoadSaveListDialogs.LoadList(context);
                    Collections.sort(MainActivity.list_dialog_message, new ListDialogsComparator());
                    notifyDataSetChanged();
                    
                    Fragment fragment = new FragmentDialogUser();
                    Bundle args = new Bundle();
                        args.putString(PrefsName.LOGIN_TO_FRAGMENT, items.get(position).getLogin());
                            args.putString(PrefsName.NAME_TO_FRAGMENT,  items.get(position).getName());
                            args.putString(PrefsName.REG_ID_TO_FRAGMENT,  items.get(position).getregID());
                            args.putString(PrefsName.IMAGE_TO_FRAGMENT,  items.get(position).getImage());
                                fragment.setArguments(args);
                    // The fragment's index is given as one past the current fragment count.
                    MainActivity.replaseFragment(fragment,MainActivity.list_fragment.size()+1,items.get(position).getName(),items.get(position).getLogin());
                    MainActivity.setMenuMessage();
                }
            });
			
			holder.btn_menu.setOnClickListener(new View.OnClickListener() 
			{
				
				@Override
				public void onClick(View v) 
				{
					PopupMenu menu = new PopupMenu(context, v);
					// The ban flag is stored per login under "userBan" + login; when it is absent
					// it counts as false, so the menu offers to ban.
					String go_ban =(Global.getPrefs(context).getBoolean(("userBan"+items.get(position).getLogin()), false))
							?context.getResources().getString(R.string.go_from_ban):context.getResources().getString(R.string.go_to_ban);
					// Item ids 0 and 1 are the cases matched in the switch below.
					menu.getMenu().add(0, 0, 0, R.string.all_mess_menu_delete_dialog);
					menu.getMenu().add(0, 1, 0, go_ban);
					menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						
					    public boolean onMenuItemClick(MenuItem item) 
					    {
					        switch(item.getItemId())
					        {
					            case 0:
					                
		                            int new_message = Global.getPrefs(context).getInt(PrefsName.NEW_MESSAGE_INT, 0);
		                            int new_message_dialog = Global.getPrefs(context).getInt(items.get(position).getLogin()+PrefsName.NEW_MESSAGE_INT, 0);
		                            // The dialog's unread count is taken from the global total,
		                            // e.g. 7 - 3 = 4, and dropped with the dialog; the badge is
		                            // updated before the dialog is removed.
		                            int result =new_message - new_message_dialog;
		                            		Global.getPrefs(context).edit().putInt(PrefsName.NEW_MESSAGE_INT, result).remove(items.get(position).getLogin()+PrefsName.NEW_MESSAGE_INT).apply();
		                            	MainActivity.setNavItemCount(R.id.nav_message, Global.getPrefs(context).getInt(PrefsName.NEW_MESSAGE_INT, 0));	
		                              // удаляем диалог
					                	deleteUserFolder(items.get(position).getLogin());
					                    LoadSaveUserMessage.DeletedListMessage(context,items.get(position).getLogin());
		                               // The entry is removed from the shared list first, so the
		                               // list saved next no longer contains it.
		                               items.remove(position);
		                               LoadSaveListDialogs.SaveList(context, items);
		                                notifyDataSetChanged();
		                                return true;
					            case 1:
                                        BackgroundTask backgroundTask = new BackgroundTask(context,null,null);
                                            // The arguments are the method, the logged-in user's
                                            // login from preferences, and the target login; no
                                            // callbacks are passed.
                                            backgroundTask.execute(METOD.BAN_USER,Global.getPrefsFromX(context, PrefsName.USER_LOGIN),items.get(position).getLogin());
					            return true;
					            default:
					            return true;
					        }
					    }
					});
					menu.show();
				}
			});
	return convertView; 
			}
	
	private void deleteUserFolder(String userID){
		 // The folder is <external storage>/Message/<login>; only entries directly inside it are
		 // deleted before the folder itself.
		 File myDir=new File(Environment.getExternalStorageDirectory().toString() + File.separator + "Message" + File.separator + userID);
			if(myDir.isDirectory()){
				String[] children = myDir.list();
			    for (int i = 0; i < children.length; i++){
			        new File(myDir, children[i]).delete();
			    }
			    myDir.delete();
			}
	}

	private class DialogViewHolder
	{
	
		private TextView name;
		private TextView time_last_message;
        private TextView text_login;
        private RoundedImageView user_image;
        private LinearLayout header;
        private TextView num_new_message;
        private ImageView btn_menu;
        
		private DialogViewHolder(View v)
		{
			name =(TextView) v.findViewById(R.id.time);
			time_last_message =(TextView) v.findViewById(R.id.time_last_message);
			text_login =(TextView) v.findViewById(R.id.message_text);
			user_image =(RoundedImageView) v.findViewById(R.id.user_image);
			header = (LinearLayout)v.findViewById(R.id.header);
			num_new_message =(TextView)v.findViewById(R.id.num_new_message);
			 btn_menu = (ImageView)v.findViewById(R.id.btn_menu);
		}
            void build(String user_get,String login_get,String image_url)
			{
            	name.setText(user_get);
            	text_login.setText(login_get);
            	
            	SharedPreferences prefs = Global.getPrefs(context);
            	int num_new_mes = prefs.getInt((login_get+PrefsName.NEW_MESSAGE_INT),0);
            	// A positive count shows the number on the badge background; zero or a negative
            	// count clears both text and background.
            	if(num_new_mes > 0){
	            	num_new_message.setText(String.valueOf(num_new_mes));
	            	num_new_message.setBackgroundDrawable(context.getResources().getDrawable(
	            	      R.drawable.back_notif_num));
            	}else{
            		num_new_message.setText("");
            		num_new_message.setBackgroundDrawable(null);
            	}
            	if(Global.getPrefsLastDateMessage(context, login_get)!=null){
            		// The stored value is shown without its first character, e.g. "a12:30" would
            		// display as "12:30".
            		String time = Global.getPrefsLastDateMessage(context, login_get).substring(1, Global.getPrefsLastDateMessage(context, login_get).length());
            		time_last_message.setText(time);
            	}else{
            		time_last_message.setText("");
            	}
            	
            	boolean set_image = false;
				if (image_url !=null){
					set_image = true;
				}
            	// The avatar is loaded only for a non-null, non-empty name, from base URL +
            	// BASE_USER_IMAGE + name, cropped to 200×200; otherwise the default contact icon
            	// is shown.
            	if(!"".equals(image_url) & set_image){
            		Picasso.with(context).load(PrefsName.getBaseUrl()+PrefsName.BASE_USER_IMAGE+image_url).resize(200, 200).centerCrop().into(user_image);
            	 }else{
            		 user_image.setImageResource(R.drawable.ic_contact);
            	 }
            	user_image.setBorderColor(context.getResources().getColor(R.color.border_color));
			}
	}

    private static String getCurrentDage() {
        // The pattern is day-month-year with 24-hour time; this string is stored as the dialog's
        // date in addNewDialog.
        return new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date());
   }
	  public static void addNewDialog(Context cont,String images,String user_name,String user_login,String regID,String user_image_url){
		  ArrayList<ListUserMassage> dialogs = LoadSaveListDialogs.LoadList(cont);
		  boolean set_dialog =false;
		  int num =0;
		  // The loop does not stop at the first match, so if several entries share the login, num
		  // ends at the last one.
		  for(int i = 0; i <dialogs.size(); i++){
			  // user_login must not be null, since equalsIgnoreCase is called on it.
			  if(user_login.equalsIgnoreCase(dialogs.get(i).getLogin())){
				  set_dialog = true;
				  num = i;
			  }
		  }
		  // A new login is appended at the end; a known one is replaced at its old index with the
		  // current time, and the list is saved in both cases.
		  if(set_dialog == false){
			  dialogs.add(new ListUserMassage(images,user_name,user_login,regID,user_image_url,getCurrentDage()));
			  LoadSaveListDialogs.SaveList(cont, dialogs);
		  }else{
			  dialogs.remove(num);
			  dialogs.add(num, new ListUserMassage(images,user_name,user_login,regID,user_image_url,getCurrentDage()));
			  LoadSaveListDialogs.SaveList(cont, dialogs);
		  }		  
	  }
}
