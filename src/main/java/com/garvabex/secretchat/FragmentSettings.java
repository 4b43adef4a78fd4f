/*
 * Builds the settings view from the stored profile. The name and login come deciphered from
 * Global.getPrefsFromX. When a photo file name is stored, Picasso loads it from the server's
 * user_images/ folder into the round image.
 */
package com.garvabex.secretchat;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

/**
 * Settings screen: the signed-in user's photo, name and login.
 */
public class FragmentSettings extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_settings, container, false);
        Context context = v.getContext();
        ((TextView) v.findViewById(R.id.settings_name)).setText(Global.getPrefsFromX(context, PrefsName.USER_NAME));
        ((TextView) v.findViewById(R.id.settings_login)).setText(Global.getPrefsFromX(context, PrefsName.USER_LOGIN));
        String photo = Global.getPrefsFromX(context, PrefsName.USER_PHOTO);
        // With no stored photo, whatever the layout itself sets for the image is left in place.
        if (photo != null && !"".equals(photo)) {
            Picasso.with(context).load(PrefsName.getBaseUrl() + PrefsName.BASE_USER_IMAGE + photo).into((RoundedImageView) v.findViewById(R.id.settings_photo));
        }
        return v;
    }
}
