/*
 * Shows the list of conversations. On each view creation it calls MainActivity.setMemuAddMessage,
 * sorts the shared MainActivity.list_dialog_message in place newest first with
 * ListDialogsComparator, and wraps that same list in an AdapterAllMessage. The list view and
 * adapter are published in public static fields. On API 26 and later the list and its rows are
 * hidden from accessibility services.
 */
package com.garvabex.secretchat.message;

import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.garvabex.secretchat.MainActivity;
import com.garvabex.secretchat.R;

import java.util.Collections;

public class FragmentAllMessage extends Fragment {
    Context context;
    public static ListView listMessage;
    public static AdapterAllMessage adapterAllMessage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        MainActivity.setMemuAddMessage();

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_message, container, false);

        context = rootView.getContext();


        listMessage = (ListView)rootView.findViewById(R.id.listMessage);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){

            listMessage.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        }

        Collections.sort(MainActivity.list_dialog_message, new ListDialogsComparator());

        adapterAllMessage = new AdapterAllMessage(context, R.layout.row_message, MainActivity.list_dialog_message);
        listMessage.setAdapter(adapterAllMessage);

        return rootView;
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

}
