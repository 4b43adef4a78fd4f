/*
 * Fills a sticker grid from a list of ItemsStickers and loads each image URL with Picasso into a
 * square cell. Tapping a cell sends that sticker as an outgoing message in the open dialog. The
 * tap handler updates FragmentDialogUser's static text, list and adapter, saves the list with
 * LoadSaveUserMessage, starts a BackgroundTask with METOD.NEW_MESSAGE, and scrolls to the newest
 * message. FragmentDialogUser must therefore have set up those static fields before any tap.
 */
package com.garvabex.secretchat.stickers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garvabex.secretchat.BackgroundTask;
import com.garvabex.secretchat.Global;
import com.garvabex.secretchat.METOD;
import com.garvabex.secretchat.PrefsName;
import com.garvabex.secretchat.R;
import com.garvabex.secretchat.message.FragmentDialogUser;
import com.garvabex.secretchat.message.MessageMode;
import com.garvabex.secretchat.message.UserMassage;
import com.garvabex.secretchat.utils.DataHelper;
import com.garvabex.secretchat.utils.LoadSaveUserMessage;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AdapterGrigStickers extends ArrayAdapter {


    private LayoutInflater inflater;
    Context context;
    /**
     * Layout resource passed in as textViewResourceId; each cell is inflated from it and must
     * contain an ImageView with the id sticker.
     */
    int res_img;
    ArrayList<ItemsStickers> list;


    public AdapterGrigStickers(Context context, int textViewResourceId, ArrayList<ItemsStickers> objects) {
        super(context, textViewResourceId, objects);

        inflater = LayoutInflater.from(context);
        this.context = context;
        this.res_img = textViewResourceId;
        this.list = objects;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        StickerViewHolder holder;
        // A null convertView means there is no recycled cell, so a new one is inflated and its
        // holder is stored in the tag; otherwise the holder in the tag is reused.
        if (convertView == null) {
            convertView = inflater.inflate(res_img, parent, false);
            holder = new StickerViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (StickerViewHolder) convertView.getTag();
        }
        holder.build(list.get(position).getImage());

        // The listener is replaced on every bind, so a recycled cell sends the sticker at its
        // current position rather than the one it showed before.
        holder.sticker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentDialogUser.info_text.setText(context.getResources().getString(R.string.info_message_sending));
                Global.setPrefsUserResponce(context, FragmentDialogUser.USER_LOGIN,
                        FragmentDialogUser.info_text.getText().toString());

                // Send time in hours and minutes, for example 14:05; the same value goes into the
                // local message and into the server request.
                FragmentDialogUser.USER_SEND_TIME = new SimpleDateFormat("HH:mm").format(new Date());
                //добавляем сообщение в список сообщения
                FragmentDialogUser.list_message.add(new UserMassage(
                        null,
                        Global.getPrefsFromX(context, PrefsName.USER_NAME),
                        Global.getPrefsFromX(context, PrefsName.USER_LOGIN),
                        FragmentDialogUser.USER_REG_ID,
                        FragmentDialogUser.USER_IMAGE,
                        list.get(position).getName_and_folde(),
                        PrefsName.MESSAGE_OTGOING,
                        FragmentDialogUser.USER_SEND_TIME,
                        DataHelper.getCD(),
                        MessageMode.STICKER));

                // Saves the updated list under the dialog login and then redraws the dialog, so
                // the sticker appears before the request below is started.
                LoadSaveUserMessage.SaveList(context, FragmentDialogUser.list_message, FragmentDialogUser.USER_LOGIN);
                FragmentDialogUser.adapterDialog.notifyDataSetChanged();
                // The relative sticker path, not the full URL, is sent as the message text. The
                // arguments go in this order: method, own login from prefs, path, USER_REG_ID,
                // time, dialog login, mode.
                new BackgroundTask(context, null, null).execute(
                        METOD.NEW_MESSAGE,
                        Global.getPrefsFromX(context, PrefsName.USER_LOGIN),
                        list.get(position).getName_and_folde(),
                        FragmentDialogUser.USER_REG_ID,
                        FragmentDialogUser.USER_SEND_TIME,
                        FragmentDialogUser.USER_LOGIN,
                        MessageMode.STICKER
                );
                // The size check keeps the target index from going negative; with 5 messages the
                // list scrolls to index 4.
                if (FragmentDialogUser.list_message.size() > 0)
                    FragmentDialogUser.listMess.smoothScrollToPosition(FragmentDialogUser.list_message.size() - 1);

            }
        });


        return convertView;
    }


    private class StickerViewHolder {
        private ImageView sticker;

        private StickerViewHolder(View view) {
            sticker = (ImageView) view.findViewById(R.id.sticker);
            // Cells are square and a quarter of the display width, for example 270 by 270 pixels
            // on a display 1080 pixels wide.
            sticker.setLayoutParams(new LinearLayout.LayoutParams(Global.getDisplayWidth() / 4, Global.getDisplayWidth() / 4));

        }

        void build(final String image) {

            Picasso.with(context).load(image).into(sticker);

        }
    }
}
