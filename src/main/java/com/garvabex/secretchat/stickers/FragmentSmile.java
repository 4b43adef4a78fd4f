/*
 * Shows the first smile set as a sticker grid. When the grid scrolls down, the shared
 * sticker-category bar in FragmentDialogUser slides out, and it slides back in when the grid
 * scrolls up. setSmile builds each item as a full server URL for display plus a relative path,
 * which AdapterGrigStickers sends when the item is tapped. The scroll handler compares the first
 * visible position with the last one it saw, and it uses isDoWork to keep two bar animations from
 * overlapping.
 */
package com.garvabex.secretchat.stickers;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.GridView;

import com.garvabex.secretchat.PrefsName;
import com.garvabex.secretchat.R;
import com.garvabex.secretchat.message.FragmentDialogUser;

import java.util.ArrayList;

public class FragmentSmile extends Fragment {

    GridView stickers_grid;
    Context context;
    AdapterGrigStickers adapterGrigStickers;
    /**
     * First visible grid position from the previous onScroll call, starting at 0; comparing
     * against it gives the scroll direction.
     */
    int myLastVisiblePos;
    /**
     * True while a bar animation runs, so scroll events during that time start no new animation.
     */
    boolean isDoWork = false;

    ArrayList<ItemsStickers> list = new ArrayList<>();

    /**
     * Puts the given string into the fragment arguments under the key "text".
     */
    public static FragmentSmile newInstance(String myString) {
        FragmentSmile fragment = new FragmentSmile();
        Bundle args = new Bundle();
        args.putString("text", myString);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_stickers, container, false);
        context = view.getContext();
        stickers_grid = (GridView) view.findViewById(R.id.stickers_grid);
        stickers_grid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final AbsListView view, final int scrollState) { }

            @Override
            public void onScroll(final AbsListView listView, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
                // A move of the first visible position from 3 to 5 counts as down; equal positions
                // trigger neither branch.
                if (listView.getFirstVisiblePosition() > myLastVisiblePos) {
                    Log.e("Scroll","down");

                    if (!isDoWork & FragmentDialogUser.ll_sticker_categories.getVisibility()==View.VISIBLE){
                        isDoWork = true;
                        Animation animation =  AnimationUtils.loadAnimation(context, R.anim.search_down);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation arg0) {
                                // The bar is set GONE as soon as the hide animation starts.
                                FragmentDialogUser.ll_sticker_categories.setVisibility(View.GONE);
                            }
                            @Override
                            public void onAnimationRepeat(Animation arg0) {}
                            @Override
                            public void onAnimationEnd(Animation arg0) {
                                isDoWork = false;

                            }});
                        FragmentDialogUser.ll_sticker_categories.startAnimation(animation);
                    }
                }
                if (listView.getFirstVisiblePosition() < myLastVisiblePos){
                    Log.e("Scroll","up");
                    // The show animation runs only when the bar is GONE, so scrolling up while the
                    // bar is already visible does nothing.
                    if (!isDoWork & FragmentDialogUser.ll_sticker_categories.getVisibility()==View.GONE){
                        isDoWork = true;
                        Animation animation =  AnimationUtils.loadAnimation(context, R.anim.search_up);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation arg0) {}
                            @Override
                            public void onAnimationRepeat(Animation arg0) {}
                            @Override
                            public void onAnimationEnd(Animation arg0) {
                                // The bar becomes visible only after the show animation ends.
                                FragmentDialogUser.ll_sticker_categories.setVisibility(View.VISIBLE);
                                isDoWork = false;
                            }});
                        FragmentDialogUser.ll_sticker_categories.startAnimation(animation);

                    }

                }
                // Updated on every call, including calls where the direction did not change.
                myLastVisiblePos = listView.getFirstVisiblePosition();

            }
        });


        // The list field lives longer than the view, so clearing it keeps a recreated view from
        // listing every sticker twice.
        list.clear();
        setSmile();
        adapterGrigStickers = new AdapterGrigStickers(context, R.layout.row_stickers_grid, list);
        stickers_grid.setAdapter(adapterGrigStickers);

        return view;
    }

    private void setSmile(){
        // The loop starts at 1 and stops before SmileSize, which gives SmileSize - 1 stickers;
        // with SmileSize 10 the names run from 1 to 9.
        for (int i = 1; i < Stickers.SmileSize; i++){
            list.add(new ItemsStickers(PrefsName.getBaseUrl()+Stickers.StickerFolder+Stickers.SmileFolder+Stickers.SmileName+i+Stickers.SmileEND,
                    Stickers.SmileFolder+Stickers.SmileName+i+Stickers.SmileEND));
        }
    }
}
