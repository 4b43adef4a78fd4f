/*
 * Shows the user search list and keeps its state in static fields. list and adapter_user outlive
 * the fragment's view, so a newly built view shows the last results. It also scrolls back to the
 * position MainActivity saved when a row was tapped. list_user and progressLoading are replaced
 * each time onCreateView runs.
 */
package com.garvabex.secretchat;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * The user search: the toolbar's search runs METOD.GET_USER, whose result fills list.
 */
public class FragmentUser extends Fragment {

    public static final int MODE_SEARCH = 1;
    public static String USER_LOGIN = "";
    public static ListView list_user;
    public static View progressLoading;
    public static ArrayList<ListUser> list = new ArrayList<>();
    public static AdapterUser adapter_user;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainActivity.setMenuSearhUser();
        View v = inflater.inflate(R.layout.fragment_user, container, false);
        // Read again each time the view is built. The value is null when no login is stored.
        USER_LOGIN = Global.getPrefsFromX(v.getContext(), PrefsName.USER_LOGIN);
        list_user = (ListView) v.findViewById(R.id.list_user);
        progressLoading = v.findViewById(R.id.progress_loading);

        // the last results again
        adapter_user = new AdapterUser(v.getContext(), R.layout.row_user, list);
        list_user.setAdapter(adapter_user);
        list_user.setSelection(MainActivity.LIST_USER_LAST_SEARCH_FERST_VISIBLE_POSSITION);
        return v;
    }
}
