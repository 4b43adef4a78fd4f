/*
 * Binds each ListUser to a search-result row and makes the row open a chat. A tap records the
 * conversation through AdapterAllMessage.addNewDialog and reloads MainActivity's dialog list. It
 * also saves FragmentUser's scroll position, so the search list reopens where it was. Finally it
 * swaps in a FragmentDialogUser that carries the user's login, name, push id and image.
 */
package com.garvabex.secretchat;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garvabex.secretchat.message.AdapterAllMessage;
import com.garvabex.secretchat.message.FragmentDialogUser;
import com.garvabex.secretchat.utils.LoadSaveListDialogs;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Rows of the user search; a tap adds the conversation and opens the dialog with that user.
 */
public class AdapterUser extends ArrayAdapter<ListUser> {
    private LayoutInflater inflater;
    private Context context;
    private int row_user;

    public AdapterUser(Context context, int row_user, ArrayList<ListUser> data) {
        super(context, row_user, data);
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.row_user = row_user;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every field below, the click listener included, is set again on
        // each call. This way a reused row acts for the user it now shows.
        if (convertView == null) {
            convertView = inflater.inflate(row_user, parent, false);
        }
        final ListUser user = getItem(position);
        ((TextView) convertView.findViewById(R.id.user_name)).setText(user.getName());
        ((TextView) convertView.findViewById(R.id.user_login)).setText(user.getLogin());
        RoundedImageView image = (RoundedImageView) convertView.findViewById(R.id.user_image);
        // A null or empty image name falls back to the contact icon. Setting the icon explicitly
        // also replaces a picture left over from a recycled row.
        if (user.getImage() != null && !"".equals(user.getImage())) {
            // The URL is server base, then "user_images/", then the file name, for example base +
            // "user_images/a.jpg". Picasso scales and crops the result to 200 by 200.
            Picasso.with(context).load(PrefsName.getBaseUrl() + PrefsName.BASE_USER_IMAGE + user.getImage()).resize(200, 200).centerCrop().into(image);
        } else {
            image.setImageResource(R.drawable.ic_contact);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdapterAllMessage.addNewDialog(context, null, user.getName(), user.getLogin(), user.getPublic(), user.getImage());
                // The list is read again through LoadSaveListDialogs after addNewDialog has run,
                // so MainActivity's list is fetched anew after the change.
                MainActivity.list_dialog_message = LoadSaveListDialogs.LoadList(context);
                MainActivity.LIST_USER_LAST_SEARCH_FERST_VISIBLE_POSSITION = FragmentUser.list_user.getFirstVisiblePosition();

                Fragment fragment = new FragmentDialogUser();
                Bundle args = new Bundle();
                args.putString(PrefsName.LOGIN_TO_FRAGMENT, user.getLogin());
                args.putString(PrefsName.NAME_TO_FRAGMENT, user.getName());
                // The user's push id travels under the REG_ID key.
                args.putString(PrefsName.REG_ID_TO_FRAGMENT, user.getPublic());
                args.putString(PrefsName.IMAGE_TO_FRAGMENT, user.getImage());
                fragment.setArguments(args);
                MainActivity.replaseFragment(fragment, MainActivity.list_fragment.size() + 1, user.getName(), user.getLogin());
                MainActivity.setMenuMessage();
            }
        });
        return convertView;
    }
}
