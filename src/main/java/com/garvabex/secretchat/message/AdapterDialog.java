/*
 * Binds one conversation's messages into list rows and groups them under sticky date headers.
 * getView reuses a MessageViewHolder per row view and calls its build with the item's fields plus
 * the previous item's direction, which decides whether the avatar and bubble tail repeat. It then
 * re-attaches click handlers that open a sent image in ShowImageFull and copy a text message.
 * Header ids come from getIndex, so all items sharing a date string share the header of the first
 * such item. The holders read the outer items list and context, and the incoming branch writes
 * FragmentDialogUser's static info text.
 */
package com.garvabex.secretchat.message;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.garvabex.secretchat.Global;
import com.garvabex.secretchat.PrefsName;
import com.garvabex.secretchat.R;
import com.garvabex.secretchat.RoundedImageView;
import com.garvabex.secretchat.message.image_loader.OvaledBitmapDisplayer;
import com.garvabex.secretchat.stickers.Stickers;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * List adapter for one conversation that also supplies sticky date headers; rows and headers both
 * read this adapter's items list.
 */
public class AdapterDialog extends ArrayAdapter implements StickyListHeadersAdapter {
    private LayoutInflater inflater;
    /**
     * Each adapter's own list, read by its rows and holders.
     */
    public ArrayList<UserMassage> items;
    /**
     * Layout resource ids: row_user is inflated for message rows in getView, and row_header for
     * date headers in getHeaderView.
     */
    private int row_user;
    private int row_header;
    /**
     * Used for resources, image loading, the clipboard service and starting ShowImageFull; the
     * inner holders read it too.
     */
    private Context context;

    /**
     * The same list is handed to the superclass and stored in items, so the row count and the data
     * the rows read come from one list.
     */
    public AdapterDialog(Context context, int row, int row_header, ArrayList<UserMassage> items) {
        super(context, row, items);
        inflater = LayoutInflater.from(context);
        this.row_user = row;
        this.row_header = row_header;
        this.context = context;
        this.items = items;
    }

    @Override
    public UserMassage getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so a row's id shifts when items are inserted above it.
        return position;
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        // A new row view gets its holder stored as the tag, and a recycled view reuses the holder
        // it already carries, so build must reset every view state it touches.
        final MessageViewHolder holder;
        if (v == null) {
            v = inflater.inflate(row_user, parent, false);
            holder = new MessageViewHolder(v);
            v.setTag(holder);
        } else {
            holder = (MessageViewHolder) v.getTag();
        }
        // Direction of the row above, or null for the first row; build uses it to hide the avatar
        // and tail when the same side sent twice in a row.
        String outgo = null;
        if ((position - 1) >= 0) {
            outgo = items.get(position - 1).getOutgo();
        }
        // The online flag is always passed as "1" here, so build sets the online border color on
        // the right avatar; the incoming avatar name comes from FragmentDialogUser.USER_IMAGE.
        holder.build(items.get(position).getSendTime(), items.get(position).getMsg(), FragmentDialogUser.USER_IMAGE, "1", items.get(position).getOutgo(), outgo, items.get(position).getMode(), position);

        // Listeners are set again on every bind because the holder may have served another
        // position; each closure captures this call's position.
        holder.header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // The message string is sent as the PATH extra, which ShowImageFull decodes as a local
        // file path; image_send is only visible in image mode.
        holder.image_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ShowImageFull.class);
                intent.putExtra("PATH", items.get(position).getMsg());
                context.startActivity(intent);
            }
        });

        holder.message_backrgaund.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                // Only text messages get a menu; for other modes the long press does nothing here.
                if (items.get(position).getMode().equals(MessageMode.MESSAGE)) {

                    PopupMenu popup = new PopupMenu(context, view);
                    popup.getMenu().add(1, 0, 1, context.getResources().getString(R.string.copy_text_message));
                    popup.show();

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case 0:
                                    // The stored text is decoded with PrefsName.X and unescaped
                                    // before copying, the same decode used for display.
                                    setClipboard(context, StringEscapeUtils.unescapeJava(Global.fromX(items.get(position).getMsg(), PrefsName.X)));
                                    Toast.makeText(context, context.getResources().getString(R.string.copy_text_ok), Toast.LENGTH_SHORT).show();
                                    return true;
                                case 1:
                                    Toast.makeText(context, "1", Toast.LENGTH_SHORT).show();
                                    return true;
                                default:
                                    return false;
                            }
                        }

                    });
                }
                // Returning false reports the long click as not consumed, whether or not a menu
                // was shown.
                return false;
            }
        });

        return v;
    }


    /**
     * Before API 11 only the older android.text.ClipboardManager exists; from API 11 the text goes
     * in as a plain-text ClipData labeled "Copied Text".
     */
    private void setClipboard(Context context, String text) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Copied Text", text);
            clipboard.setPrimaryClip(clip);
        }
    }

    /**
     * Header rows use their own holder, and the shown text is the raw date string of the item at
     * this position.
     */
    @Override
    public View getHeaderView(final int position, View v, ViewGroup parent) {
        HeaderViewHolder holder;
        if (v == null) {
            v = inflater.inflate(row_header, parent, false);
            holder = new HeaderViewHolder(v);
            v.setTag(holder);
        } else {
            holder = (HeaderViewHolder) v.getTag();
        }
        holder.build(items.get(position).getDate());
        return v;
    }

    /**
     * Returns the index of the first item with the same date, so equal dates give equal ids; for
     * dates A, A, B the ids are 0, 0, 2.
     */
    @Override
    public long getHeaderId(int position) {
        return getIndex(items.get(position).getDate());
    }


    /**
     * Linear scan from the start, so each header id lookup costs up to the list size; -1 comes
     * back only for a date no item has, and a null date throws.
     */
    public int getIndex(String date) {
        for (int i = 0; i < items.size(); i++) {
            if (date.equals(items.get(i).getDate())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Holds the header's date label; the header container is drawn at 20 percent opacity from
     * creation.
     */
    class HeaderViewHolder {
        private TextView date;
        LinearLayout header_message;

        private HeaderViewHolder(View v) {
            date = (TextView) v.findViewById(R.id.date_text);
            header_message = (LinearLayout) v.findViewById(R.id.header_message);
            header_message.setAlpha(0.2f);
        }

        void build(String date) {
            this.date.setText(date);
        }
    }

    /**
     * Caches a message row's child views and two bubble backgrounds, and applies one item's text,
     * side, mode and border to them in build.
     */
    private class MessageViewHolder {
        private TextView time;
        private TextView message_text;
        private RoundedImageView user_image_left;
        private RoundedImageView user_image_right;
        private LinearLayout header;
        private ImageView image_sticker;
        private ImageView image_send;
        private LinearLayout message;
        private LinearLayout message_backrgaund;
        private LinearLayout message_sticker;
        private ImageView right_ic;

        private GradientDrawable inc, out;

        private ImageView left_ic;

        private MessageViewHolder(View v) {
            time = (TextView) v.findViewById(R.id.time);
            message_text = (TextView) v.findViewById(R.id.message_text);

            user_image_left = (RoundedImageView) v.findViewById(R.id.user_image_left);

            user_image_right = (RoundedImageView) v.findViewById(R.id.user_image_right);

            header = (LinearLayout) v.findViewById(R.id.header);
            message = (LinearLayout) v.findViewById(R.id.message);
            message_backrgaund = (LinearLayout) v.findViewById(R.id.message_backrgaund);
            message_sticker = (LinearLayout) v.findViewById(R.id.message_sticker);
            image_sticker = (ImageView) v.findViewById(R.id.image_sticker);
            image_send = (ImageView) v.findViewById(R.id.image_send);
            // Sticker and sent-image boxes are squares sized from the display width; on a
            // 1080-pixel-wide display they are 270 and 540 pixels.
            image_sticker.setLayoutParams(new LinearLayout.LayoutParams(Global.getDisplayWidth() / 4, Global.getDisplayWidth() / 4));
            image_send.setLayoutParams(new LinearLayout.LayoutParams(Global.getDisplayWidth() / 2, Global.getDisplayWidth() / 2));

            right_ic = (ImageView) v.findViewById(R.id.right_ic);
            right_ic.setColorFilter(context.getResources().getColor(R.color.message_color_out));
            left_ic = (ImageView) v.findViewById(R.id.left_ic);
            left_ic.setColorFilter(context.getResources().getColor(R.color.message_color_inc));

            // Each holder builds its outgoing and incoming bubble shapes once, with an 18-pixel
            // corner radius, and build only swaps which one is the background.
            out = new GradientDrawable();
            out.setCornerRadius(18);
            out.setColor(context.getResources().getColor(R.color.message_color_out));

            inc = new GradientDrawable();
            inc.setCornerRadius(18);
            inc.setColor(context.getResources().getColor(R.color.message_color_inc));

        }

        /**
         * Steps run in the order text, side, mode, border; the mode step comes after the side step
         * so sticker mode can hide the tails the side step just showed.
         */
        void build(String time_text, String msg, String user_image, String on_line, String outgo, String outgo_parent, String mode, int position) {
            time.setText(time_text);

            // Only text-mode messages are decoded and unescaped; for other modes msg is set as
            // given.
            if (mode.equals(MessageMode.MESSAGE)) {
                message_text.setText(StringEscapeUtils.unescapeJava(Global.fromX(msg, PrefsName.X)));
            } else {
                message_text.setText(msg);
            }

            // outgo must be non-null, and any value other than PrefsName.MESSAGE_OTGOING takes the
            // incoming branch.
            if (outgo.equals(PrefsName.MESSAGE_OTGOING)) {   // outgoing

                message_text.setTextColor(context.getResources().getColor(R.color.message_out_text_color));
                time.setTextColor(context.getResources().getColor(R.color.message_time_out_text_color));
                message_backrgaund.setBackgroundDrawable(out);

                message.setGravity(Gravity.END);
                time.setGravity(Gravity.END);
                message_sticker.setGravity(Gravity.END);

                // The own avatar is loaded from the base URL plus the photo name kept in prefs,
                // cropped to 200 by 200 pixels; without a stored name the contact icon is used.
                if (Global.getPrefsFromX(context, PrefsName.USER_PHOTO)!=null & !"".equals(Global.getPrefsFromX(context, PrefsName.USER_PHOTO))){

                    Picasso.with(context)
                            .load(PrefsName.getBaseUrl() + PrefsName.BASE_USER_IMAGE + Global.getPrefsFromX(context, PrefsName.USER_PHOTO))
                            .resize(200, 200).centerCrop()
                            .into(user_image_right);
                }else {
                    user_image_right.setImageResource(R.drawable.ic_contact);
                }

                // The opposite avatar stays INVISIBLE and keeps its space, while the opposite tail
                // is GONE.
                user_image_left.setVisibility(View.INVISIBLE);
                left_ic.setVisibility(View.GONE);

                // A run of outgoing messages shows the avatar and tail only on its first row: two
                // outgoing rows in a row give visible, then invisible.
                if (outgo_parent ==null){
                    user_image_right.setVisibility(View.VISIBLE);
                    right_ic.setVisibility(View.VISIBLE);
                }else if (PrefsName.MESSAGE_OTGOING.equals(outgo_parent)){
                    user_image_right.setVisibility(View.INVISIBLE);
                    right_ic.setVisibility(View.INVISIBLE);
                }else {
                    user_image_right.setVisibility(View.VISIBLE);
                    right_ic.setVisibility(View.VISIBLE);
                }

            } else {                                    // incoming

                // the newest incoming message clears the "typing" info line
                if (position == items.size() - 1) {

                    // This runs on every bind of the last row while it is incoming, including
                    // rebinds during scrolling, and the cleared text is also saved via
                    // Global.setPrefsUserResponce under FragmentDialogUser.USER_LOGIN.
                    FragmentDialogUser.info_text.setText("");
                    Global.setPrefsUserResponce(context, FragmentDialogUser.USER_LOGIN, FragmentDialogUser.info_text.getText().toString());
                }

                message_text.setTextColor(context.getResources().getColor(R.color.message_inc_text_color));
                time.setTextColor(context.getResources().getColor(R.color.message_time_inc_text_color));
                message_backrgaund.setBackgroundDrawable(inc);

                message.setGravity(Gravity.START);
                time.setGravity(Gravity.START);
                message_sticker.setGravity(Gravity.START);

                // The contact's avatar URL is the base URL plus BASE_USER_IMAGE plus the name
                // passed in; a null or empty name falls back to the contact icon.
                if (user_image!=null & !"".equals(user_image)){
                    String uri = PrefsName.getBaseUrl() + PrefsName.BASE_USER_IMAGE + user_image;
                    Picasso.with(context)
                        .load(uri)
                        .resize(200, 200).centerCrop()
                        .into(user_image_left);
                }else {
                    user_image_left.setImageResource(R.drawable.ic_contact);
                }

                user_image_right.setVisibility(View.INVISIBLE);
                right_ic.setVisibility(View.GONE);
                // Same grouping as the outgoing side, keyed on PrefsName.MESSAGE_INCOM for the row
                // above.
                if (outgo_parent==null){
                    user_image_left.setVisibility(View.VISIBLE);
                    left_ic.setVisibility(View.VISIBLE);
                }else if (PrefsName.MESSAGE_INCOM.equals(outgo_parent)){
                    user_image_left.setVisibility(View.INVISIBLE);
                    left_ic.setVisibility(View.INVISIBLE);
                }else {
                    user_image_left.setVisibility(View.VISIBLE);
                    left_ic.setVisibility(View.VISIBLE);
                }

            }


            // Modes other than the three handled here leave visibilities as a recycled view last
            // had them.
            if (mode.equals(MessageMode.MESSAGE)){
                message_backrgaund.setVisibility(View.VISIBLE);
                message_sticker.setVisibility(View.GONE);
                image_send.setVisibility(View.GONE);
                message_text.setVisibility(View.VISIBLE);
            }
            else if (mode.equals(MessageMode.STICKER)) {
                message_backrgaund.setVisibility(View.GONE);
                message_sticker.setVisibility(View.VISIBLE);
                // Sticker messages hold a file name under the base URL's sticker folder, and both
                // tails are hidden whatever the side step chose.
                String uri = PrefsName.getBaseUrl() + Stickers.StickerFolder + msg;
                Picasso.with(context).load(uri).into(image_sticker);
                right_ic.setVisibility(View.GONE);
                left_ic.setVisibility(View.GONE);
                image_send.setVisibility(View.GONE);
            }
            else if (mode.equals(MessageMode.IMAGE)){
                message_text.setVisibility(View.GONE);
                message_backrgaund.setVisibility(View.VISIBLE);
                message_sticker.setVisibility(View.GONE);
                image_send.setVisibility(View.VISIBLE);

                // Image messages hold a local file path, turned into a file URI for Universal
                // Image Loader; a null path leaves the previous image in place.
                if (msg != null) {
                    File imgFile = new File(msg);
                    Log.d("FILE", "" + msg);
                    // Uri.decode undoes the percent-encoding that fromFile's string form applies,
                    // so the loader receives the path characters as written.
                    final String imageUri = Uri.decode(Uri.fromFile(imgFile).toString());

                    // The placeholder icon shows while loading, for an empty URI and on failure;
                    // results are cached in memory and on disk and drawn by OvaledBitmapDisplayer.
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .resetViewBeforeLoading(true)
                            .showImageOnLoading(R.drawable.ic_image)
                            .showImageForEmptyUri(R.drawable.ic_image)
                            .showImageOnFail(R.drawable.ic_image)
                            .cacheOnDisk(true)
                            .cacheInMemory(true)
                            .bitmapConfig(Bitmap.Config.ARGB_8888)
                            .displayer(new OvaledBitmapDisplayer())
                            .build();

                    ImageLoader.getInstance().displayImage(imageUri, image_send, options);
                }
            }

            // Only the right avatar's border changes: "1" gives the online color, and null, empty,
            // "null" or any other value gives the default.
            if (on_line != null && !"".equals(on_line) && !"null".equals(on_line)) {
                if (on_line.equals("1")) {

                    user_image_right.setBorderColor(context.getResources().getColor(R.color.border_color_online));
                } else {

                    user_image_right.setBorderColor(context.getResources().getColor(R.color.border_color));
                }
            } else {

                user_image_right.setBorderColor(context.getResources().getColor(R.color.border_color));
            }

        }
    }
}
