/*
 * Shows one chat conversation. It loads the saved messages for the partner named in the fragment
 * arguments, pulls in older days as the user scrolls to the top, and sends text or image messages
 * by appending them to the list, saving it and handing them to BackgroundTask. A receiver is
 * registered in onCreateView and unregistered in onDestroyView; it feeds incoming messages,
 * delivery and seen acknowledgements and online replies into the same list and footer text. Most
 * state is static (partner login, message list, adapter, list view, footer), so the static helpers
 * sendImage, CloseStickers and replaseStickers act on the views onCreateView built last and need
 * it to have run. A sticker panel swaps category fragments into one container, and a pending image
 * URI left in MainActivity is offered for sending when the view is created.
 */
package com.garvabex.secretchat.message;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvabex.secretchat.BackgroundTask;
import com.garvabex.secretchat.Global;
import com.garvabex.secretchat.METOD;
import com.garvabex.secretchat.MainActivity;
import com.garvabex.secretchat.PositionMain;
import com.garvabex.secretchat.PrefsName;
import com.garvabex.secretchat.R;
import com.garvabex.secretchat.croper.CropMODE;
import com.garvabex.secretchat.croper.SelectFolder;
import com.garvabex.secretchat.push.ItemPush;
import com.garvabex.secretchat.stickers.FragmentSmile;
import com.garvabex.secretchat.stickers.FragmentSmile2;
import com.garvabex.secretchat.stickers.FragmentSmile3;
import com.garvabex.secretchat.stickers.FragmentSmile4;
import com.garvabex.secretchat.stickers.FragmentSmile5;
import com.garvabex.secretchat.stickers.FragmentSmile6;
import com.garvabex.secretchat.stickers.FragmentSmile7;
import com.garvabex.secretchat.stickers.FragmentSmileFat1;
import com.garvabex.secretchat.stickers.FragmentSmileGyshaRu;
import com.garvabex.secretchat.stickers.FragmentSmile_Gysha;
import com.garvabex.secretchat.stickers.Stickers;
import com.garvabex.secretchat.utils.DataHelper;
import com.garvabex.secretchat.utils.LoadSaveListPush;
import com.garvabex.secretchat.utils.LoadSaveUserMessage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.lang3.StringEscapeUtils;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class FragmentDialogUser extends Fragment {

    /**
     * Login of the open chat partner. It keys the saved message lists, the per-partner preference
     * entries and every broadcast check below, and it is overwritten each time a view is created
     * with arguments.
     */
    public static String USER_LOGIN = "";
    public static String USER_NAME = "";
    /**
     * Passed as the recipient token to the send tasks and stored on each outgoing message.
     */
    public static String USER_REG_ID = "";
    public static String USER_IMAGE;
    /**
     * HH:mm time of the latest outgoing message, overwritten by every send; it starts with the
     * value from the arguments.
     */
    public static String USER_SEND_TIME;
    /**
     * Holds MainActivity.POSITION_FRAGMENT as it was when the sticker panel opened, so
     * CloseStickers can put it back.
     */
    private static int TEMP_POSS_FRAGMENT;
    ImageView btn_send_mess;
    ImageView btn_add;
    ImageView btn_stickers;
    public static Context context;
    public static AdapterDialog adapterDialog;
    public static ReceiverDialog receiver;
    static EditText text_new_mess;
    /**
     * Messages in display order, oldest first. Older days are inserted at index 0 and new messages
     * are appended, and the adapter is built over this exact list, so every change needs
     * notifyDataSetChanged to show.
     */
    public static ArrayList<UserMassage> list_message = new ArrayList<>();
    public static StickyListHeadersListView listMess;
    public static LinearLayout ll_container;
    /**
     * Scroll latch: set when the top row is not visible and cleared after one load at the top, so
     * staying at the top loads a single batch instead of one on every onScroll callback.
     */
    private boolean new_load;
    /**
     * Number of days back from today already loaded into list_message; reset to 0 for each new
     * view.
     */
    public static int minus_dey;
    public static TextView info_text;
    LinearLayout dialog_fon;
    static RelativeLayout ll_stikers;
    public static LinearLayout ll_sticker_categories;
    /**
     * Notification to cancel, or -1 for none. It comes from the arguments or the saved push list,
     * or from updateList while the app is paused so that onResume can cancel it.
     */
    private int PUSH_ID = -1;

    /**
     * On each resume, reports the conversation as seen and cancels the remembered notification.
     * This also covers messages that arrived while paused, for which updateList stored the push id
     * instead of reporting seen.
     */
    @Override
    public void onResume() {
        super.onResume();

        Log.e("onResume", "onResume");

            // USER_LOGIN starts as an empty string, so this passes even before any arguments were
            // read; only a missing login argument (null) skips it.
            if (USER_LOGIN != null) {
                new BackgroundTask(context, null, null).execute(METOD.MESSAGE_SEEN, USER_LOGIN, Global.getPrefsFromX(context, PrefsName.USER_LOGIN));
                if (PUSH_ID != -1){
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(PUSH_ID);
                }
            }
    }

    /**
     * Order matters here: the receiver is registered before the online check is sent, so its reply
     * can be caught. The arguments are read before any list is loaded, because every load and
     * preference key uses USER_LOGIN.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each new view starts paging from today again.
        minus_dey = 0;
        MainActivity.setMenuMessage();
        View v = inflater.inflate(R.layout.fragment_dialog_user, container, false);
        context = v.getContext();

        // A failed registration is only logged; the view still builds but receives no broadcast
        // updates.
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(PrefsName.NEW_MESSAGE_INTENT);
            filter.addAction(PrefsName.MESSAGE_DELIVERED_INTENT);
            filter.addAction(PrefsName.MESSAGE_SEEN_INTENT);
            filter.addAction(METOD.CHECK_USER_ONLINE_RESPONSE);
            // The receiver is an inner instance, so its updateList calls act on this fragment; the
            // static field keeps only the latest instance, which onDestroyView unregisters.
            receiver = new ReceiverDialog();
            context.registerReceiver(receiver, filter);
            Log.e("FragmentDialogUser", "Receiver = true");
        }
        catch (IllegalArgumentException e){
            Log.e("FragmentDialogUser", e.toString());
        }

        // Without arguments the partner fields keep the values of the previous dialog, and none of
        // the notification, seen or unread bookkeeping below runs.
        Bundle args = getArguments();
        if (args != null) {
            USER_LOGIN = args.getString(PrefsName.LOGIN_TO_FRAGMENT);
            USER_NAME = args.getString(PrefsName.NAME_TO_FRAGMENT);
            USER_REG_ID = args.getString(PrefsName.REG_ID_TO_FRAGMENT);
            USER_IMAGE = args.getString(PrefsName.IMAGE_TO_FRAGMENT);
            USER_SEND_TIME = args.getString(PrefsName.EXSTRA_SEND_TIME);
            PUSH_ID = args.getInt(PrefsName.INTENT_NUMBER_PUSH, -1);

            // Clears this chat's entry from the saved pending-push list, and the list is saved
            // after each removal. Example: entries [A:5, B:7], partner B, no push id: i=0 skips A;
            // i=1 matches B, PUSH_ID becomes 7, and [A:5] is saved. Once PUSH_ID is set, later
            // passes match by id instead of by login.
            ArrayList<ItemPush> list_temp = LoadSaveListPush.LoadList(context);

            for (int i = 0; i < list_temp.size(); i++) {
                if (PUSH_ID != -1)
                {
                    if (list_temp.get(i) != null && list_temp.get(i).getLogin() != null && list_temp.get(i).getPushID().equals("" + PUSH_ID)) {
                        list_temp.remove(i);
                        LoadSaveListPush.SaveList(context, list_temp);
                    }
                }
                else {
                    if (list_temp.get(i) != null && list_temp.get(i).getLogin() != null && list_temp.get(i).getLogin().equals(USER_LOGIN)) {
                        // A push id that is not a decimal integer makes parseInt throw here.
                        PUSH_ID = Integer.parseInt(list_temp.get(i).getPushID());
                        list_temp.remove(i);
                        LoadSaveListPush.SaveList(context, list_temp);
                    }
                }
            }

            if (PUSH_ID != -1){
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(PUSH_ID);
            }

            // Marks the chat seen and asks whether the partner is online; the online answer comes
            // back later as a CHECK_USER_ONLINE_RESPONSE broadcast handled by ReceiverDialog.
            new BackgroundTask(context, null, null).execute(METOD.MESSAGE_SEEN, USER_LOGIN, Global.getPrefsFromX(context, PrefsName.USER_LOGIN));
            new BackgroundTask(context, null, null).execute(METOD.CHECK_USER_ONLINE, USER_LOGIN, Global.getPrefsFromX(context, PrefsName.USER_LOGIN));

            // Total unread minus this partner's unread, floored at zero. Example: total 5, partner
            // 3 gives 2; total 2, partner 3 gives -1, so 0 is stored. The partner's own count is
            // then reset and the navigation badge redrawn.
            int rezult;
            rezult = Global.getPrefs(context).getInt(PrefsName.NEW_MESSAGE_INT, 0) - Global.getPrefs(context).getInt(USER_LOGIN + PrefsName.NEW_MESSAGE_INT, 0);
            if (rezult >= 0){
                Global.getPrefs(context).edit().putInt(PrefsName.NEW_MESSAGE_INT, rezult).commit();
            }
            else {
                Global.getPrefs(context).edit().putInt(PrefsName.NEW_MESSAGE_INT, 0).commit();
            }

            Global.getPrefs(context).edit().putInt(USER_LOGIN + PrefsName.NEW_MESSAGE_INT, 0).commit();
            MainActivity.setNavItemCount(R.id.nav_message, Global.getPrefs(context).getInt(PrefsName.NEW_MESSAGE_INT, 0));
        }


        ll_sticker_categories = (LinearLayout) v.findViewById(R.id.ll_sticker_categories);
        // A null date loads the current day's list for the partner.
        list_message = LoadSaveUserMessage.LoadList(context, USER_LOGIN, null);

        listMess = (StickyListHeadersListView) v.findViewById(R.id.listMess);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On Android O and later, the list and all its rows are hidden from accessibility
                // services.
                listMess.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            }

            final View footerView = MainActivity.activity.getLayoutInflater().inflate(R.layout.message_footer, null);
            // The footer shows the last delivery status saved for this partner, so the status
            // survives closing and reopening the chat.
            info_text = (TextView) footerView.findViewById(R.id.info_text);
            listMess.addFooterView(footerView);

            info_text.setText(Global.getPrefsUserResponce(context, USER_LOGIN));

            adapterDialog = new AdapterDialog(context, R.layout.row_user_message, R.layout.message_header, list_message);
            listMess.setAdapter(adapterDialog);

            // Fills the screen when the current day is short: load the previous day, then keep
            // stepping back one day until there are more than 10 messages or 90 days are reached.
            // Example: today 3, day 1 empty, day 2 has 4, day 3 has 6 gives 3, then 7, then 13,
            // stopping with minus_dey = 3. With 10 or more messages today, nothing is prepended
            // and no selection is set.
            if (list_message.size() < 10) {
                minus_dey++;
                ArrayList<UserMassage> el_temp = LoadSaveUserMessage.LoadList(context, USER_LOGIN, DataHelper.LoadDate(minus_dey, context, USER_LOGIN));
                list_message.addAll(0, el_temp);
                if (list_message.size() < 10 && minus_dey < 90) {
                    // i and minus_dey advance together, so this runs at most 90 - minus_dey times
                    // and minus_dey ends at 90 at most.
                    for (int i = minus_dey; i < 90; i++) {
                        minus_dey++;
                        ArrayList<UserMassage> el_temp2 = LoadSaveUserMessage.LoadList(context, USER_LOGIN, DataHelper.LoadDate(minus_dey, context, USER_LOGIN));
                        if (el_temp2.size() > 0) {
                            list_message.addAll(0, el_temp2);
                            if (list_message.size() > 10) {
                                break;
                            }
                        }
                    }
                }

                adapterDialog.notifyDataSetChanged();
                // Jumps to the newest message at the bottom.
                listMess.setSelection(list_message.size() - 1);
            }

            listMess.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // First row visible means the user reached the top. Scrolling away re-arms
                    // new_load, so the next arrival at the top loads one more batch.
                    if (firstVisibleItem == 0) {
                        if (new_load) {
                            Log.d("Last", "Last");
                            minus_dey++;
                            ArrayList<UserMassage> el_temp = LoadSaveUserMessage.LoadList(context, USER_LOGIN, DataHelper.LoadDate(minus_dey, context, USER_LOGIN));
                            if (el_temp.size() > 0) {
                                // After prepending n rows, selection n + 1 keeps the view near the
                                // row that was at the top instead of jumping to the oldest
                                // message. Example: 4 rows prepended gives setSelection(5).
                                int position = el_temp.size() + 1;
                                list_message.addAll(0, el_temp);
                                adapterDialog.notifyDataSetChanged();
                                listMess.setSelection(position);
                            } else {
                                // The day just tried was empty, so skip ahead through further days
                                // up to 90. Each non-empty day is prepended and shown, and the
                                // loop stops at the first one that leaves more than 10 messages in
                                // the list.
                                if (minus_dey < 90) {
                                    for (int i = minus_dey; i < 90; i++) {
                                        minus_dey++;
                                        ArrayList<UserMassage> el_temp2 = LoadSaveUserMessage.LoadList(context, USER_LOGIN, DataHelper.LoadDate(minus_dey, context, USER_LOGIN));
                                        if (el_temp2.size() > 0) {
                                            int position = el_temp2.size() + 1;
                                            list_message.addAll(0, el_temp2);
                                            adapterDialog.notifyDataSetChanged();
                                            listMess.setSelection(position);
                                            if (list_message.size() > 10) {
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            // Cleared even when nothing was found. The single-day load above is
                            // not capped at 90, so each later arrival at the top still tries one
                            // more day.
                            new_load = false;
                        }
                    }
                    else new_load = true;
                }
            });

        text_new_mess = (EditText) v.findViewById(R.id.text_new_mess);
        // mutate gives this field its own drawable, so the black tint does not spread to other
        // views sharing the same background.
        text_new_mess.getBackground().mutate().setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.SRC_ATOP);

        // Tapping the input closes an open sticker panel; returning false lets the EditText still
        // take focus and open the keyboard.
        text_new_mess.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (ll_stikers.getVisibility() == View.VISIBLE) {
                    CloseStickers();
                }
                return false;
            }
        });

        btn_send_mess = (ImageView) v.findViewById(R.id.btn_send_mess);
        btn_send_mess.setColorFilter(context.getResources().getColor(R.color.colorPrimaryDark),PorterDuff.Mode.SRC_ATOP);

        btn_send_mess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input is ignored.
                if (text_new_mess.getText().length() > 0) {

                    // The "sending" status is shown and saved per partner, so it persists until a
                    // delivery or seen broadcast, or an incoming message, replaces it.
                    info_text.setText(context.getResources().getString(R.string.info_message_sending));
                    Global.setPrefsUserResponce(context, USER_LOGIN, info_text.getText().toString());

                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                    USER_SEND_TIME = sdf.format(new Date());
                    // The Java-escaped input is passed through Global.toX with PrefsName.X, and
                    // this same string is both stored locally and sent.
                    String message = Global.toX(StringEscapeUtils.escapeJava(text_new_mess.getText().toString()), PrefsName.X);

                    // Outgoing entry: own name and login, the partner's reg id and image, the
                    // HH:mm time and the date from DataHelper.getCD().
                    list_message.add(new UserMassage(null, Global.getPrefsFromX(context, PrefsName.USER_NAME),
                            Global.getPrefsFromX(context, PrefsName.USER_LOGIN), USER_REG_ID, USER_IMAGE,
                            message, PrefsName.MESSAGE_OTGOING, USER_SEND_TIME, DataHelper.getCD(), MessageMode.MESSAGE));

                    // The whole list is saved before the network task starts, so the message stays
                    // in history whatever the task's outcome.
                    LoadSaveUserMessage.SaveList(context, list_message, USER_LOGIN);
                    adapterDialog.notifyDataSetChanged();

                    // Task arguments: own login, body, recipient token, time, recipient login,
                    // mode. sendImage uses the same order with NEW_IMAGE.
                    new BackgroundTask(context, null, null).execute(METOD.NEW_MESSAGE, Global.getPrefsFromX(context, PrefsName.USER_LOGIN),
                            message, USER_REG_ID, USER_SEND_TIME, USER_LOGIN, MessageMode.MESSAGE);
                    text_new_mess.setText("");

                    if (list_message.size() > 0) {
                        listMess.smoothScrollToPosition(list_message.size() - 1);
                    }
                }
            }
        });

        dialog_fon = (LinearLayout) v.findViewById(R.id.dialog_fon);

        //Setup Sticers
        ll_stikers = (RelativeLayout) v.findViewById(R.id.ll_stikers);
        // The sticker panel takes half the display height and starts hidden.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Global.getDisplayHeight() / 2);
        ll_stikers.setLayoutParams(params);
        ll_stikers.setVisibility(View.GONE);

        ll_container = (LinearLayout) v.findViewById(R.id.ll_container);

        // The default category goes into the container under tag "fragment1", which
        // replaseStickers later replaces in the same container.
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        FragmentSmile fragmentSmile1 = new FragmentSmile();
        ft.add(ll_container.getId(), fragmentSmile1, "fragment1");
        ft.commit();


        btn_add = (ImageView) v.findViewById(R.id.btn_add);
        btn_add.setColorFilter(context.getResources().getColor(R.color.colorPrimaryDark),PorterDuff.Mode.SRC_ATOP);
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On Android M and later, a missing READ_EXTERNAL_STORAGE permission is only
                // requested (request code 1) and the menu does not open, so the user must tap
                // again after granting. The cast requires this view's context to be an Activity.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if(!Global.checkPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)){
                        ActivityCompat.requestPermissions((Activity)context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                    }else {
                        createPopup(v);
                    }
                } else {
                    createPopup(v);
                }
            }
        });

        btn_stickers = (ImageView) v.findViewById(R.id.btn_stickers);
        btn_stickers.setColorFilter(context.getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
        btn_stickers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the panel. Opening it saves the current MainActivity.POSITION_FRAGMENT,
                // marks stickers as open and hides the soft keyboard.
                if (ll_stikers.getVisibility() == View.VISIBLE) {
                    CloseStickers();
                } else {
                    ll_stikers.setVisibility(View.VISIBLE);
                    TEMP_POSS_FRAGMENT = MainActivity.POSITION_FRAGMENT;
                    MainActivity.POSITION_FRAGMENT = PositionMain.POSITION_STICKERS_OPEN;
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(text_new_mess.getWindowToken(), 0);
                }
            }
        });

        // Horizontal strip of category icons. Each item pairs a logo URL (base URL + sticker
        // folder + category folder + "logo.png") with the fragment to show for that category.
        RecyclerView listStickers = (RecyclerView) v.findViewById(R.id.listSticers);
        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        listStickers.setLayoutManager(llm);

        ArrayList<ItemsFragStickers> itemsFragStickers = new ArrayList<>();

        // A separate instance from the FragmentSmile already added to the container.
        Fragment fragment1 = new FragmentSmile();
        itemsFragStickers.add(new ItemsFragStickers(PrefsName.getBaseUrl() + Stickers.StickerFolder + Stickers.SmileFolder + "logo.png", fragment1));

        Fragment fragment_gysha = new FragmentSmile_Gysha();
        itemsFragStickers.add(new ItemsFragStickers(PrefsName.getBaseUrl() + Stickers.StickerFolder + Stickers.SmileFolderGysha + "logo.png", fragment_gysha));

        Fragment fragment_gyshaRu = new FragmentSmileGyshaRu();
        itemsFragStickers.add(new ItemsFragStickers(PrefsName.getBaseUrl() + Stickers.StickerFolder + Stickers.SmileFolderGyshaRu + "logo.png", fragment_gyshaRu));

        Fragment fragment_fat1 = new FragmentSmileFat1();
        itemsFragStickers.add(new ItemsFragStickers(PrefsName.getBaseUrl() + Stickers.StickerFolder + Stickers.SmileFolderFat1 + "logo.png", fragment_fat1));
        itemsFragStickers.add(new ItemsFragStickers(PrefsName.getBaseUrl() + Stickers.StickerFolder + Stickers.SmileFolder2 + "logo.png", new FragmentSmile2()));
        itemsFragStickers.add(new ItemsFragStickers(PrefsName.getBaseUrl() + Stickers.StickerFolder + Stickers.SmileFolder3 + "logo.png", new FragmentSmile3()));
        itemsFragStickers.add(new ItemsFragStickers(PrefsName.getBaseUrl() + Stickers.StickerFolder + Stickers.SmileFolder4 + "logo.png", new FragmentSmile4()));
        itemsFragStickers.add(new ItemsFragStickers(PrefsName.getBaseUrl() + Stickers.StickerFolder + Stickers.SmileFolder5 + "logo.png", new FragmentSmile5()));
        itemsFragStickers.add(new ItemsFragStickers(PrefsName.getBaseUrl() + Stickers.StickerFolder + Stickers.SmileFolder6 + "logo.png", new FragmentSmile6()));
        itemsFragStickers.add(new ItemsFragStickers(PrefsName.getBaseUrl() + Stickers.StickerFolder + Stickers.SmileFolder7 + "logo.png", new FragmentSmile7()));

        AdapterFragmentStickers adapterFragmentStickers = new AdapterFragmentStickers(context, itemsFragStickers);
        listStickers.setAdapter(adapterFragmentStickers);
        //End Setup Sticers


        if (MainActivity.imageUri != null) {

            LayoutInflater li = LayoutInflater.from(context);
            View promptsView = li.inflate(R.layout.dialog_send_image_layout, null);

            String PickedFilePath = null;
            try {
                // The path stays null when the URI cannot be resolved or throws
                // URISyntaxException.
                PickedFilePath = getFilePath(context, MainActivity.imageUri);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }

            final ImageView send_image = (ImageView) promptsView.findViewById(R.id.send_image);

            final String finalImg = PickedFilePath;
            if (PickedFilePath != null) {
                // Picasso loads the file first. If that fails, Universal Image Loader retries with
                // the decoded file URI, where an escape such as %20 becomes a space again.
                Picasso.with(context).load(Uri.fromFile(new File(PickedFilePath))).error(context.getResources().getDrawable(R.drawable.ic_image)).into(send_image, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError() {
                        String path = Uri.fromFile(new File(finalImg)).toString();
                        String correctPath = Uri.decode(path);
                        ImageLoader imageLoader = ImageLoader.getInstance();
                        imageLoader.displayImage(correctPath, send_image);
                    }
                });
            } else {
                // Without a path only a placeholder is shown, and confirming then just shows an
                // error toast.
                send_image.setImageResource(R.drawable.camera);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setView(promptsView)
                    .setTitle(context.getResources().getString(R.string.title_dialog_send))
                    .setPositiveButton(context.getResources().getString(R.string.btn_dialog_yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (finalImg != null) {
                                sendImage(finalImg);
                            } else {
                                Toast.makeText(context, "Ошибка", Toast.LENGTH_SHORT).show();
                            }
                            // Both buttons clear the pending URI, so the dialog does not come back
                            // with the next view.
                            MainActivity.imageUri = null;
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(context.getResources().getString(R.string.btn_dialog_no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MainActivity.imageUri = null;
                            dialog.dismiss();
                        }
                    });
            // Not cancelable, so the dialog ends only through one of the two buttons, each of
            // which clears imageUri.
            builder.setCancelable(false);
            AlertDialog alert = builder.create();
            alert.show();
        }

        return v;
    }

    /**
     * Resolves a file, content or document URI to a filesystem path and returns null when it
     * cannot. Example: a document id such as "primary:DCIM/a.jpg" yields the external storage
     * directory plus "/DCIM/a.jpg"; the part before the colon is not used.
     */
    @SuppressLint("NewApi")
    public static String getFilePath(Context context, Uri uri) throws URISyntaxException {
        String selection = null;
        String[] selectionArgs = null;
        // Document URIs (KitKat and later) are first mapped to a path or a queryable content URI
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context.getApplicationContext(), uri)) {
            if (isExternalStorageDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            } else if (isDownloadsDocument(uri)) {
                final String id = DocumentsContract.getDocumentId(uri);
                // The document id must parse as a long, or Long.valueOf throws. The rebuilt
                // content URI is then queried below with no selection.
                uri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
            } else if (isMediaDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                final String type = split[0];
                // The type before the colon picks the media table, and the id after it goes into
                // the _id selection. For any other type the document URI is kept but the selection
                // is still applied.
                if ("image".equals(type)) {
                    uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                selection = "_id=?";
                selectionArgs = new String[]{
                        split[1]
                };
            }
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {
                    MediaStore.Images.Media.DATA
            };
            // Reads the DATA column of the first row. Any exception, such as a null cursor or a
            // missing column, is swallowed and leads to null; try-with-resources closes the
            // cursor.
            try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null)) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                if (cursor.moveToFirst()) {
                    return cursor.getString(column_index);
                }
            } catch (Exception e) {

            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            // A file URI already holds the path.
            return uri.getPath();
        }
        return null;
    }

    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * Builds the attach menu. Only an item with id 0 (group 1) is added, and choosing it starts
     * SelectFolder with CropMODE.SEND_IMAGE as its mode extra.
     */
    private void createPopup(View v) {
        PopupMenu popupMenu = new PopupMenu(context, v);
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case 0:
                            Intent intent0 = new Intent(context, SelectFolder.class);
                            intent0.putExtra(CropMODE.MODE, CropMODE.SEND_IMAGE);
                            context.startActivity(intent0);
                            return true;
                        case 1:
                            Toast.makeText(context, "1", Toast.LENGTH_SHORT).show();
                            return true;
                        case 2:
                            Toast.makeText(context, "2", Toast.LENGTH_SHORT).show();
                            return true;
                        case 3:
                            Toast.makeText(context, "3", Toast.LENGTH_SHORT).show();
                            return true;
                        case 4:
                            Toast.makeText(context, "4", Toast.LENGTH_SHORT).show();
                            return true;
                        case 5:
                            Toast.makeText(context, "5", Toast.LENGTH_SHORT).show();
                            return true;
                        default:
                            return false;
                    }
                }

            });

            popupMenu.getMenu().add(1, 0, 1, context.getResources().getString(R.string.title_popup_add_image));
            popupMenu.show();

    }

    /**
     * Unregisters the receiver saved in the static field; an IllegalArgumentException, thrown when
     * it is not registered, is only logged.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("Tag", "FragmentDialogUser.onDestroyView() has been called.");
        try {
            context.unregisterReceiver(receiver);
        }
        catch (IllegalArgumentException e){
            Log.e("FragmentDialogUser", "MainActivity: " + e.toString());
        }
    }

    /**
     * Shows the given category in the sticker container, using MainActivity's fragment manager and
     * the container of the most recently built view under tag "fragment1".
     */
    public static void replaseStickers(Fragment f) {
        FragmentManager fm = MainActivity.activity.getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(ll_container.getId(), f, "fragment1");
        ft.commit();
    }

    /**
     * Puts back the position saved when the panel opened and hides the panel; TEMP_POSS_FRAGMENT
     * holds 0 if the panel was never opened.
     */
    public static void CloseStickers() {
        MainActivity.POSITION_FRAGMENT = TEMP_POSS_FRAGMENT;
        ll_stikers.setVisibility(View.GONE);
    }

    /**
     * Routes the four registered actions: new message, delivered, seen and online reply. The
     * onReceive context parameter shadows the static field.
     */
    public class ReceiverDialog extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(PrefsName.NEW_MESSAGE_INTENT)) {
                // The EXSTRA_TITLE extra is passed as the sender's login.
                updateList(intent.getStringExtra(PrefsName.EXSTRA_MSG),
                        intent.getStringExtra(PrefsName.EXSTRA_NAME),
                        intent.getStringExtra(PrefsName.EXSTRA_TITLE),
                        intent.getStringExtra(PrefsName.EXSTRA_SENDER_TOKEN),
                        intent.getStringExtra(PrefsName.EXSTRA_USER_IMAGE),
                        intent.getStringExtra(PrefsName.EXSTRA_SEND_TIME),
                        intent.getStringExtra(PrefsName.EXSTRA_SEND_MODE),
                        intent.getIntExtra(PrefsName.INTENT_NUMBER_PUSH, -1)
                );
            } else if (intent.getAction().equals(PrefsName.MESSAGE_DELIVERED_INTENT)) {
                // Delivered and seen update the footer only for the open partner and only when the
                // newest message is outgoing. A missing title extra makes equals throw, and this
                // status is shown but not saved per partner.
                if (intent.getStringExtra(PrefsName.EXSTRA_TITLE).equals(USER_LOGIN)) {
                    if (list_message.size() - 1 >= 0) {
                        if (list_message.get(list_message.size() - 1).getOutgo().equals(PrefsName.MESSAGE_OTGOING)) {
                            info_text.setText(context.getResources().getString(R.string.info_message_delivered));
                        }
                    }
                }
            } else if (intent.getAction().equals(PrefsName.MESSAGE_SEEN_INTENT)) {
                if (intent.getStringExtra(PrefsName.EXSTRA_TITLE).equals(USER_LOGIN)) {
                    if (list_message.size() - 1 >= 0) {
                        if (list_message.get(list_message.size() - 1).getOutgo().equals(PrefsName.MESSAGE_OTGOING)) {
                            info_text.setText(context.getResources().getString(R.string.info_message_seen));
                        }
                    }
                }
            } else if (intent.getAction().equals(METOD.CHECK_USER_ONLINE_RESPONSE)) {
                if (intent.getStringExtra(PrefsName.EXSTRA_TITLE).equals(FragmentDialogUser.USER_LOGIN)) {
                    // Puts the partner's name and an online marker in the toolbar.
                    MainActivity.setTitle(USER_NAME, USER_LOGIN + " - online");
                }
            }
        }
    }

    /**
     * A message from another partner goes into that partner's stored list at day offset 0, and
     * nothing on screen changes. A message from the open partner is appended, saved and scrolled
     * to; it clears the status line and recomputes unread counts as onCreateView does, then
     * reports the chat seen, or while paused keeps the push id for onResume.
     */
    public void updateList(String msg_text, String name, String login, String user_token, String user_image, String send_time_PUSH, String SendMode, int pushID) {
        if (!login.equals(USER_LOGIN)) { // sent while another dialog was open: it goes to its sender's day
            ArrayList<UserMassage> other = LoadSaveUserMessage.LoadList(context, login, DataHelper.LoadDate(0));
            other.add(new UserMassage(null, name, login, user_token, user_image, msg_text, PrefsName.MESSAGE_INCOM, send_time_PUSH, DataHelper.getCD(), SendMode));
            LoadSaveUserMessage.SaveList(context, other, login);
            return;
        }

        list_message.add(new UserMassage(null, name, login, user_token, user_image, msg_text, PrefsName.MESSAGE_INCOM, send_time_PUSH, DataHelper.getCD(), SendMode));

        // Later outgoing messages carry the image this incoming message brought.
        USER_IMAGE = user_image;

        LoadSaveUserMessage.SaveList(context, list_message, USER_LOGIN);
        adapterDialog.notifyDataSetChanged();
        if (list_message.size() > 0) {
            listMess.smoothScrollToPosition(list_message.size() - 1);
        }

        // An incoming reply supersedes any delivery status, so an empty status is shown and saved.
        info_text.setText("");
        Global.setPrefsUserResponce(context, USER_LOGIN, info_text.getText().toString());

        int rezult;
        rezult = Global.getPrefs(context).getInt(PrefsName.NEW_MESSAGE_INT, 0) - Global.getPrefs(context).getInt(USER_LOGIN + PrefsName.NEW_MESSAGE_INT, 0);
        if (rezult >= 0){
            Global.getPrefs(context).edit().putInt(PrefsName.NEW_MESSAGE_INT, rezult).commit();
        }
        else {
            Global.getPrefs(context).edit().putInt(PrefsName.NEW_MESSAGE_INT, 0).commit();
        }

        Global.getPrefs(context).edit().putInt(USER_LOGIN + PrefsName.NEW_MESSAGE_INT, 0).commit();
        MainActivity.setNavItemCount(R.id.nav_message, Global.getPrefs(context).getInt(PrefsName.NEW_MESSAGE_INT, 0));

        // While MainActivity is paused the message is not reported seen yet; its push id is kept
        // so onResume reports it and cancels the notification.
        if (!MainActivity.MODE_IN_PAUSE) {
            new BackgroundTask(context, null, null).execute(METOD.MESSAGE_SEEN, login, Global.getPrefsFromX(context, PrefsName.USER_LOGIN));
        }
        else {
            PUSH_ID = pushID;
        }
    }

    /**
     * Works like the text send, except the body is the local file path, stored as is with IMAGE
     * mode and sent with the NEW_IMAGE task. It relies on the static views and the list set up by
     * the last onCreateView.
     */
    public static void sendImage(String file) {
        info_text.setText(context.getResources().getString(R.string.info_message_sending));
        Global.setPrefsUserResponce(context, USER_LOGIN, info_text.getText().toString());


        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        USER_SEND_TIME = sdf.format(new Date());

        list_message.add(new UserMassage(null, Global.getPrefsFromX(context, PrefsName.USER_NAME),
                Global.getPrefsFromX(context, PrefsName.USER_LOGIN), USER_REG_ID, USER_IMAGE,
                file, PrefsName.MESSAGE_OTGOING, USER_SEND_TIME, DataHelper.getCD(), MessageMode.IMAGE));

        LoadSaveUserMessage.SaveList(context, list_message, USER_LOGIN);
        adapterDialog.notifyDataSetChanged();

        new BackgroundTask(context, null, null).execute(METOD.NEW_IMAGE, Global.getPrefsFromX(context, PrefsName.USER_LOGIN), file, USER_REG_ID, USER_SEND_TIME, USER_LOGIN, MessageMode.IMAGE);

        if (list_message.size() > 0) {
            listMess.smoothScrollToPosition(list_message.size() - 1);
        }
    }
}
