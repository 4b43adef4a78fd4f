/*
 * Hosts the app's single screen: a navigation drawer, a toolbar and one content layout in which
 * fragments are swapped. Static fields hold the newest instance, its views and three parallel
 * lists that act as a back stack of fragment, title and subtitle, so other classes can call the
 * static helpers once onCreate has run. addNewFragment, and replaseFragment with POSITION_0, reset
 * that stack to one screen; replaseFragment with a fragment pushes, and with null it pops, which
 * onKeyDown does on Back. ReceiverMain, registered in onCreate, refreshes the drawer's unread
 * count and the saved dialog list when its two broadcasts arrive.
 */
package com.garvabex.secretchat;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvabex.secretchat.croper.CropMODE;
import com.garvabex.secretchat.croper.SelectFolder;
import com.garvabex.secretchat.message.AdapterAllMessage;
import com.garvabex.secretchat.message.FragmentAllMessage;
import com.garvabex.secretchat.message.FragmentDialogUser;
import com.garvabex.secretchat.message.ListDialogsComparator;
import com.garvabex.secretchat.message.ListUserMassage;
import com.garvabex.secretchat.utils.LoadSaveListDialogs;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;


public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private static final String TAG = "MainActivity";

    /**
     * Public static flag that onPause sets and onResume clears, so it reads true while this
     * activity is paused or stopped.
     */
    public static boolean MODE_IN_PAUSE = false;
    /**
     * Set to the newest instance in onCreate; the static helpers below use it for resources,
     * preferences, Picasso and background tasks, so they need onCreate to have run.
     */
    public static Context context;
    public static RoundedImageView profile_image;
    /**
     * Cast back to AppCompatActivity by setTitle, and used by the static helpers for the fragment
     * manager, the keyboard service and finish().
     */
    public static Activity activity;
    /**
     * Holds the image stream of an ACTION_SEND share received in onCreate; nothing in this class
     * clears it.
     */
    public static Uri imageUri;
    /**
     * Dialog list loaded from storage in onCreate, extended and saved by addNewDialog, and
     * reloaded and sorted by ReceiverMain.
     */
    public static ArrayList<ListUserMassage> list_dialog_message = new ArrayList<>();
    /**
     * Last query submitted through the toolbar search view.
     */
    public static String LAST_SEARC;

    //Позиция
    public static int POSITION_FRAGMENT = PositionMain.POSITION_0;
    public static final int ADD_NEW_MESSAGES = 1;
    public static final int ADD_NEW_FOLLOWERS = 0;

    //Mode
    public static int USERS = 0;
    public static int LIST_USER_LAST_SEARCH_FERST_VISIBLE_POSSITION = 0;

    /**
     * list_fragment, list_title and list_sab_title are kept in step: index i holds the fragment,
     * action-bar title and subtitle of one screen, and the last index is the one on display. A pop
     * removes the last entry of each and shows the new last one, so the three lists must always
     * have equal sizes.
     */
    public static ArrayList<Fragment> list_fragment = new ArrayList<>();
    public static ArrayList<String> list_title = new ArrayList<>();
    public static ArrayList<String> list_sab_title = new ArrayList<>();

    //Global
    static LinearLayout content;
    /**
     * Scratch holder for the fragment most recently created in onCreate or
     * onNavigationItemSelected.
     */
    static Fragment fragment = null;
    static ActionBarDrawerToggle toggle;
    /**
     * Static so setNavItemCount, called from ReceiverMain, can reach the drawer menu.
     */
    public static NavigationView navigationView;
    DrawerLayout drawer;
    Toolbar toolbar;
    SharedPreferences prefs;
    /**
     * Registered in regReceiver on the context set in onCreate, and unregistered in onDestroy.
     */
    private ReceiverMain receiver;


   /**
    * The receiver was registered on this activity, so it is unregistered from this activity, not
    * from the static context, which a newer instance may hold; an IllegalArgumentException, raised
    * when it was never registered, is only logged.
    */
   @Override
    public void onDestroy() {
        super.onDestroy();
       try {
           unregisterReceiver(receiver);
       }catch (IllegalArgumentException e){
           Log.e("FragmentDialogUser", "MainActivity: " + e.toString());
       }

    }

    @Override
    public void onPause() {
        super.onPause();
        MODE_IN_PAUSE = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        MODE_IN_PAUSE = false;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }



    /**
     * Last menu passed to onCreateOptionsMenu or onPrepareOptionsMenu. hideOption and showOption
     * do nothing while it is null; setOptionTitle and setOptionIcon dereference it directly, so
     * they need a menu first.
     */
    private static Menu menu;

    @Override
    public boolean onPrepareOptionsMenu(Menu v) {
        super.onPrepareOptionsMenu(v);

        menu = v;

        return true;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu v) {

        // Stored before setMemuAddMessage runs below, since its hideOption calls skip all work
        // while menu is null.
        menu = v;

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, v);


        MenuItem searchItem = v.findItem(R.id.action_search);
        // Kept so a submitted search and the Back key can collapse the expanded search view.
        searchViewMenuItem = searchItem;

        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint(context.getResources().getString(R.string.hint_search_text));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Log.e("Query", query);
                // startSearchUser runs a BackgroundTask with METOD.GET_USER, this query, the
                // search mode and the login field, filling FragmentUser's list, then hides the
                // keyboard.
                LAST_SEARC = query;
                startSearchUser(query, FragmentUser.MODE_SEARCH, FragmentUser.USER_LOGIN);

                // Collapsing here and clearing SEARCH_MODE means the next Back at the root
                // finishes the activity instead of collapsing a view that is already closed.
                searchViewMenuItem.collapseActionView();
                SEARCH_MODE = false;

                // Returning false lets the SearchView also run its default submit handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                return false;
            }
        });

        // Hides the about, search and message-settings items; the search item shows only after
        // setMenuSearhUser.
        setMemuAddMessage();

        return super.onCreateOptionsMenu(v);
    }

    /**
     * Set when the search item is chosen; at the root, onKeyDown collapses the search view while
     * it is true and finishes only when it is false.
     */
    boolean SEARCH_MODE = false;
    MenuItem searchViewMenuItem;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_activity);

        // Both statics are set before anything else because regReceiver, setTitle, addNewFragment
        // and setNavItemCount below read them; a new instance overwrites those of any earlier one.
        context = this;
        activity = this;

        invalidateOptionsMenu();

        regReceiver();



        prefs = Global.getPrefs(context);


        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // setTitle later calls getSupportActionBar, which is only non-null once this toolbar is
        // installed.
        setSupportActionBar(toolbar);

        list_dialog_message = LoadSaveListDialogs.LoadList(context);


        //Check Share
        Intent myIntent = getIntent();
        String action = myIntent.getAction();
        String type = myIntent.getType();


        // Only an ACTION_SEND share with an image/ MIME type and extras is kept: its EXTRA_STREAM
        // Uri goes into imageUri and a toast asks the user to pick a recipient. Other intents
        // leave imageUri untouched.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (type.startsWith("image/")){
                Bundle bundle = myIntent.getExtras();
                if (bundle != null) {
                    imageUri = (Uri) bundle.get(Intent.EXTRA_STREAM);

                    Toast.makeText(context, "Выберите пользователя для отправки вложения", Toast.LENGTH_LONG).show();
                }

            }
        }

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        // syncState matches the toolbar's drawer indicator to the drawer's current open or closed
        // state.
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.inflateMenu(R.menu.activity_main_drawer);
        navigationView.setNavigationItemSelectedListener(this);
        // Messages is checked by default, matching the FragmentAllMessage that every branch below
        // shows.
        navigationView.setCheckedItem(R.id.nav_message);

        View header = navigationView.getHeaderView(0);


        TextView naw_name = (TextView)header.findViewById(R.id.naw_name);
        naw_name.setText(Global.getPrefsFromX(context, PrefsName.USER_NAME));

        TextView naw_title = (TextView)header.findViewById(R.id.naw_login);
        naw_title.setText(Global.getPrefsFromX(context, PrefsName.USER_LOGIN));


        profile_image = (RoundedImageView) header.findViewById(R.id.profile_image);
        // The header photo is loaded only when the stored file name is neither null nor empty; its
        // URL is the base URL, then BASE_USER_IMAGE, then that name, as in updeteMainPhoto.
        if(Global.getPrefsFromX(context, PrefsName.USER_PHOTO) != null) if (!(Global.getPrefsFromX(context, PrefsName.USER_PHOTO)).equals(""))
            Picasso.with(context).load(PrefsName.getBaseUrl() + PrefsName.BASE_USER_IMAGE + Global.getPrefsFromX(context, PrefsName.USER_PHOTO)).into(profile_image);

        profile_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // On API 23 and above the storage permission is requested with request code 1; the
                // request returns at once, so SelectFolder is started in the same click without
                // waiting for the user's answer.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// запрашиваем разрешение
                    ActivityCompat.requestPermissions((Activity) context,
                            new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                            1);

                }


                Intent intent = new Intent(context, SelectFolder.class);
                intent.putExtra(CropMODE.MODE, CropMODE.EDIT_MAIN_IMAGE);
                context.startActivity(intent);
                drawer.closeDrawer(Gravity.LEFT);
            }
        });


        //COntent
        content = (LinearLayout) findViewById(R.id.content);

        //Check Bundle
        Bundle extras = getIntent().getExtras();
        // With the INTENT_MESSAGE open-fragment extra the message list becomes the root, and the
        // dialog is pushed above it, so Back from the dialog returns to the list. Any other extras,
        // or no extras, open the message list alone.
        if (extras != null) {
            //Navigate the Fragment by Extra
            String open = extras.getString(PrefsName.INTENT_OPEN_FRAGMENT);
            if (PrefsName.INTENT_MESSAGE.equals(open)){
                String login = extras.getString(PrefsName.INTENT_OPEN_USER);
                String nameUser = extras.getString(PrefsName.INTENT_USER_NAME);
                String regIdUser = extras.getString(PrefsName.INTENT_USER_REG_ID);
                String imageUser = extras.getString(PrefsName.INTENT_USER_IMAGE);
                String sendTime = extras.getString(PrefsName.INTENT_USER_SEND_TIME);
                String sendMode = extras.getString(PrefsName.INTENT_USER_SEND_MODE);
                // getInt returns 0 when the push count extra is absent.
                int pushCount = extras.getInt(PrefsName.INTENT_NUMBER_PUSH);

                fragment = new FragmentAllMessage();
                navigationView.setCheckedItem(R.id.nav_message);
                // addNewFragment clears the stack, so the message list becomes its only entry.
                addNewFragment(fragment, context.getResources().getString(R.string.title_message), null);

                fragment = new FragmentDialogUser();

                Bundle bundle = new Bundle();
                bundle.putString(PrefsName.LOGIN_TO_FRAGMENT, login);
                bundle.putString(PrefsName.NAME_TO_FRAGMENT, nameUser);
                bundle.putString(PrefsName.REG_ID_TO_FRAGMENT, regIdUser);
                bundle.putString(PrefsName.IMAGE_TO_FRAGMENT, imageUser);
                bundle.putString(PrefsName.EXSTRA_SEND_TIME, sendTime);
                bundle.putString(PrefsName.EXSTRA_SEND_MODE, sendMode);
                bundle.putInt(PrefsName.INTENT_NUMBER_PUSH, pushCount);
                fragment.setArguments(bundle);
                // Position list_fragment.size() + 1 is 2 here, since addNewFragment left one
                // entry. Any position other than POSITION_0 with a non-null fragment pushes,
                // giving a two-entry stack titled with the user's name and login, and
                // POSITION_FRAGMENT becomes 2, so Back pops back to the list.
                replaseFragment(fragment, list_fragment.size() + 1, nameUser, login);

            }else {
                fragment = new FragmentAllMessage();
                addNewFragment(fragment, context.getResources().getString(R.string.title_message), null);
            }

        } else {
            fragment = new FragmentAllMessage();
            addNewFragment(fragment, context.getResources().getString(R.string.title_message), null);
        }


        // The badge starts from the unread count saved under NEW_MESSAGE_INT, or 0 when none is
        // stored.
        setNavItemCount(R.id.nav_message, Global.getPrefs(context).getInt(PrefsName.NEW_MESSAGE_INT, 0));

    }



    /**
     * Routes both update actions to one ReceiverMain, registered on the static context that
     * onCreate has just set to this activity. An IllegalArgumentException is only logged, and
     * onDestroy's catch then covers unregistering a receiver that was never registered.
     */
    private void regReceiver(){
        try{
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(PrefsName.NEW_MESSAGE_INTENT_UPDATE_NAV);
            intentFilter.addAction(PrefsName.NEW_MESSAGE_INTENT_UPDATE_LIST);
            receiver = new ReceiverMain();
            context.registerReceiver(receiver, intentFilter);
            Log.e("FragmentDialogUser", "Receiver = true");
        }catch (IllegalArgumentException e){
            Log.e("FragmentDialogUser", e.toString());
        }
    }

    /**
     * Works on the activity stored in onCreate, so it needs setSupportActionBar to have run; a
     * null subtitle removes the subtitle line.
     */
    public static void setTitle(String title, String subTitle){
        ((AppCompatActivity) activity).getSupportActionBar().setTitle(title);
        ((AppCompatActivity) activity).getSupportActionBar().setSubtitle(subTitle);

    }

    /**
     * Starts a new stack holding only f. It replaces any fragment in the content layout, such as
     * one the fragment manager restored when the activity was recreated.
     */
    public static void addNewFragment(Fragment f, String title, String subTitle){
        list_fragment.clear();
        list_title.clear();
        list_sab_title.clear();


        FragmentManager fragmentManager = activity.getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // commit() only schedules the swap, while the lists and title below change at once. Unlike
        // replaseFragment, this leaves POSITION_FRAGMENT as it was.
        fragmentTransaction.replace(content.getId(), f, null);
        fragmentTransaction.commit();

        list_fragment.add(f);
        list_title.add(title);
        list_sab_title.add(subTitle);
        setTitle(title, subTitle);


    }

    /**
     * Formats the current time as day-month-year and 24-hour time to the second, in the default
     * time zone, for a new dialog's time stamp.
     */
    private static String getCurrentDage()
    {
        return new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date());
    }

    // Adds a dialog only if no dialog with this login exists yet
    public static void addNewDialog(String name, String lastMessage, String login, String urlImage, String reg_id){
        boolean exists = false;

        // Logins are compared ignoring case, so ABC and abc count as one dialog; the loop keeps
        // scanning after a match, and login must not be null.
        for (int i = 0; i < list_dialog_message.size(); i++){
            if (login.equalsIgnoreCase(list_dialog_message.get(i).getLogin())){
                exists = true;
            }
        }

        if (!exists) {
            list_dialog_message.add(new ListUserMassage(name, lastMessage, login, urlImage, reg_id, getCurrentDage()));
            // The list is saved only when an entry was added, so a repeat call for the same login
            // writes nothing.
            LoadSaveListDialogs.SaveList(context, list_dialog_message);
        }

    }

    public static void startSearchUser(String query, int mode, String user_login){

        BackgroundTask task = new BackgroundTask(context, FragmentUser.list_user, FragmentUser.progressLoading);
        task.execute(METOD.GET_USER, query, String.valueOf(mode), user_login);

        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden through the window token of the view that currently has focus.
        imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);

    }

    /**
     * findItem's result is used directly, so id must belong to the inflated main menu.
     */
    private static void hideOption(int id)
    {
        if (menu != null) {
            MenuItem item = menu.findItem(id);
            item.setVisible(false);
        }
    }

    private static void showOption(int id)
    {
        if (menu != null) {
            MenuItem item = menu.findItem(id);
            item.setVisible(true);
        }
    }

    private void setOptionTitle(int id, String title)
    {
        MenuItem item = menu.findItem(id);
        item.setTitle(title);
    }

    private void setOptionIcon(int id, int iconRes)
    {
        MenuItem item = menu.findItem(id);
        item.setIcon(iconRes);
    }


    public static void setMenuMessage(){


        hideOption(R.id.action_about);
        hideOption(R.id.action_search);
        hideOption(R.id.action_settings_message);


    }

    /**
     * Shows search and hides about and message settings. setMenuMessage, setMemuAddMessage and
     * setMenuAll each hide all three items, so this is the only place search becomes visible.
     */
    public static void setMenuSearhUser(){

        hideOption(R.id.action_about);
        showOption(R.id.action_search);
        hideOption(R.id.action_settings_message);

    }

    public static void setMemuAddMessage(){
        hideOption(R.id.action_about);
        hideOption(R.id.action_search);
        hideOption(R.id.action_settings_message);

    }

    public static void setMenuAll(){
        hideOption(R.id.action_about);
        hideOption(R.id.action_search);
        hideOption(R.id.action_settings_message);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        // About and message settings are consumed without any action, and the search item only
        // sets SEARCH_MODE; other ids go to the superclass.
        switch (id){
            case R.id.action_about:


                return true;
            case R.id.action_settings_message:

                    return true;
            case R.id.action_search:

                SEARCH_MODE = true;

                return true;
        }

        return super.onOptionsItemSelected(item);
    }



    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.

        int id = item.getItemId();

        // Followers, messages and settings each pass POSITION_0, so replaseFragment resets the
        // stack to that one screen, and Back there finishes the activity. Followers also sets
        // USERS to 1 and shows the search item.
        if (id == R.id.nav_followers) {



            setMenuSearhUser();
            USERS = 1;
            fragment = new FragmentUser();
            replaseFragment(fragment, PositionMain.POSITION_0, context.getResources().getString(R.string.text_followers), null);

        }else if (id == R.id.nav_message) {




            setMemuAddMessage();
            fragment = new FragmentAllMessage();
            replaseFragment(fragment, PositionMain.POSITION_0, context.getResources().getString(R.string.title_message), null);

        } else if (id == R.id.nav_rate) {


            // Opens the store page for this package; when no app handles the market: scheme, the
            // ActivityNotFoundException is ignored and nothing opens.
            try {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("market://details?id=" + context.getPackageName()));
                startActivity(i);

            } catch (android.content.ActivityNotFoundException anfe) {
            }


        } else if (id == R.id.nav_settings) {

            setMenuAll();
            fragment = new FragmentSettings();
            replaseFragment(fragment, PositionMain.POSITION_0, context.getResources().getString(R.string.title_menu_settings), null);

        } else if (id == R.id.nav_exit) {

            // The exit task gets the login read now, before the lines below blank it. Then name,
            // password, login and photo are set to empty, Global.DeleteAll is run on the files
            // directory, and the unread count is reset to 0.
            BackgroundTask task = new  BackgroundTask(this, null, null);
            task.execute(METOD.UPDATE_EXIT, Global.getPrefsFromX(getBaseContext(), PrefsName.USER_LOGIN));

            Global.setPrefsToX(context, PrefsName.USER_NAME, "");
            Global.setPrefsToX(context, PrefsName.USER_PASS, "");
            Global.setPrefsToX(context, PrefsName.USER_LOGIN, "");
            Global.setPrefsToX(context, PrefsName.USER_PHOTO, "");
            Global.DeleteAll(context.getFilesDir());

            Global.getPrefs(getBaseContext()).edit().putInt(PrefsName.NEW_MESSAGE_INT, 0).commit();

        } else if (id == R.id.nav_policy){
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(PrefsName.getBaseUrl() + "privacy_policy_chat.html"));
            startActivity(intent);
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Every item closes the drawer, and returning true marks the chosen item as selected.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }



    /**
     * The item's action view must be a TextView. A positive count is shown as its digits, so 3
     * shows 3, while 0 or less sets null and clears the badge. Needs navigationView from onCreate.
     */
    public static void setNavItemCount(@IdRes int viewId, int count) {
        TextView view = (TextView) navigationView.getMenu().findItem(viewId).getActionView();
        view.setText(count > 0 ? String.valueOf(count) : null);
    }

    /**
     * Drives the screen stack by its arguments: POSITION_0 resets it to f alone, any other
     * position with a non-null f pushes f, and a null f with another position pops the top entry
     * and shows the one below. POSITION_FRAGMENT is then set to the position passed in, not to the
     * stack size, and a null f that reaches the transaction finishes the activity.
     */
    public static void replaseFragment(Fragment f, int position, String title, String subTitle){
        if (position == PositionMain.POSITION_0){
            list_fragment.clear();
            list_fragment.add(f);

            list_title.clear();
            list_title.add(title);

            list_sab_title.clear();
            list_sab_title.add(subTitle);

            setTitle(title, subTitle);

        }else if (f != null) {
            list_fragment.add(f);
            list_title.add(title);
            list_sab_title.add(subTitle);

            setTitle(title, subTitle);


        }else {
            // Go back to the previous fragment in the stack
            list_fragment.remove(list_fragment.size() - 1);

            // The stack needs at least two entries here, so that a top remains after the removal;
            // that top fragment is shown again below.
            f = list_fragment.get(list_fragment.size() - 1);


            list_title.remove(list_title.size() - 1);
            list_sab_title.remove(list_sab_title.size() - 1);

            setTitle(list_title.get(list_title.size() - 1), list_sab_title.get(list_sab_title.size() - 1));
            // When the revealed screen is the message list, recognized by its title, the options
            // menu is reset to the message layout.
            if (list_title.get(list_title.size() - 1).equals(context.getResources().getString(R.string.title_message)))
                setMemuAddMessage();

        }
        // For a pop, position is list_fragment.size() - 1 taken before the removal, so a pop from
        // two entries stores 1; the next Back then passes 0, enters the reset branch with a null
        // fragment and finishes.
        POSITION_FRAGMENT = position;



        // f is null here only when the reset branch received null, as when Back is pressed with
        // one entry at a non-zero position.
        if (f != null){
            FragmentManager fragmentManager = activity.getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(content.getId(), f, null);
            fragmentTransaction.commit();
        }




        else activity.finish();


    }







    /**
     * Builds the photo URL the same way onCreate does and loads it into the drawer header's image
     * view.
     */
    public static void updeteMainPhoto(String url){
        Picasso.with(context).load(PrefsName.getBaseUrl() + PrefsName.BASE_USER_IMAGE + url).into(profile_image);
    }




    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press counts, as auto-repeated key events have a repeat count above 0. In
        // order: an open drawer closes; at POSITION_0 an expanded search collapses, else the
        // activity finishes; with stickers open only CloseStickers runs; otherwise the top screen
        // is popped. Example: after a notification opened a dialog, the stack holds two entries at
        // position 2, Back pops to the list at position 1, and a second Back finishes.
        if ((keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {

            if (drawer.isDrawerOpen(Gravity.LEFT)) {

                drawer.closeDrawer(Gravity.LEFT);

            }else if (POSITION_FRAGMENT == PositionMain.POSITION_0){

                if (SEARCH_MODE){
                    searchViewMenuItem.collapseActionView();
                    SEARCH_MODE = false;
                }else {
                    finish();
                }


            }else if (POSITION_FRAGMENT == PositionMain.POSITION_STICKERS_OPEN){

                FragmentDialogUser.CloseStickers();

        }else {
                replaseFragment(null, (list_fragment.size() - 1), null, null);
            }






            // Every first Back press is consumed here, so the default Back handling never runs for
            // it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Inner class tied to this activity; onReceive uses the context it is given, not the static
     * one, for preferences and the new adapter.
     */
    public class ReceiverMain extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {


            // The action is one of the two actions registered in regReceiver.
            if (intent.getAction().equals(PrefsName.NEW_MESSAGE_INTENT_UPDATE_NAV)) {


                MainActivity.setNavItemCount(R.id.nav_message, Global.getPrefs(context).getInt(PrefsName.NEW_MESSAGE_INT, 0));

            }else if (intent.getAction().equals(PrefsName.NEW_MESSAGE_INTENT_UPDATE_LIST)){

                // The list is rebuilt only while FragmentAllMessage's list view exists: dialogs
                // are reloaded from storage, sorted with ListDialogsComparator, and a new adapter
                // replaces the old one, so MainActivity.list_dialog_message then refers to the
                // freshly loaded list.
                if (FragmentAllMessage.listMessage != null) {


                    MainActivity.list_dialog_message = LoadSaveListDialogs.LoadList(context);

                    Collections.sort(MainActivity.list_dialog_message, new ListDialogsComparator());
                    FragmentAllMessage.adapterAllMessage = new AdapterAllMessage(context, R.layout.row_message, MainActivity.list_dialog_message);
                    FragmentAllMessage.listMessage.setAdapter(FragmentAllMessage.adapterAllMessage);
                }
            }


        }
    }


}
