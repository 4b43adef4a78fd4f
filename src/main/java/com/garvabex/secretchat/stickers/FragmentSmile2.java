/*
 * Shows the second smile set, SmileFolder2 with SmileSize2 entries, in a sticker grid and hides or
 * shows FragmentDialogUser's shared category bar as the grid scrolls. Each grid item pairs a full
 * URL used to load the picture with the relative path that AdapterGrigStickers sends as the
 * message. The scroll listener works out the direction from the change in the first visible
 * position, and it lets only one bar animation run at a time through the isDoWork flag.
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

public class FragmentSmile2 extends Fragment {

    GridView stickers_grid;
    Context context;
    AdapterGrigStickers adapterGrigStickers;
    /**
     * Last first visible position seen by onScroll, 0 until the first call; the next call compares
     * against it.
     */
    int myLastVisiblePos;
    /**
     * Set when a bar animation starts and cleared in onAnimationEnd, so overlapping animations are
     * not started.
     */
    boolean isDoWork = false;

    ArrayList<ItemsStickers> list = new ArrayList<>();

    /**
     * Creates the fragment and stores the given string in its arguments under "text".
     */
    public static FragmentSmile2 newInstance(String myString) {
        FragmentSmile2 fragment = new FragmentSmile2();
        Bundle args = new Bundle();
        args.putString("text", myString);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_stickers, container, false);
        // The inflated view's context is kept for the adapter and for loading animations in the
        // scroll handler.
        context = view.getContext();
        stickers_grid = (GridView) view.findViewById(R.id.stickers_grid);
        stickers_grid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final AbsListView view, final int scrollState) { }

            @Override
            public void onScroll(final AbsListView listView, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
                // A larger first visible position than before means the grid moved down, for
                // example from 2 to 4.
                if (listView.getFirstVisiblePosition() > myLastVisiblePos) {
                    Log.e("Scroll","down");

                    if (!isDoWork & FragmentDialogUser.ll_sticker_categories.getVisibility()==View.VISIBLE){
                        isDoWork = true;
                        Animation animation =  AnimationUtils.loadAnimation(context, R.anim.search_down);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation arg0) {
                                // The hide animation makes the bar GONE at its start, not at its
                                // end.
                                FragmentDialogUser.ll_sticker_categories.setVisibility(View.GONE);
                            }
                            @Override
                            public void onAnimationRepeat(Animation arg0) {}
                            @Override
                            public void onAnimationEnd(Animation arg0) {
                                // Clearing the flag here allows the next direction change to
                                // animate.
                                isDoWork = false;

                            }});
                        FragmentDialogUser.ll_sticker_categories.startAnimation(animation);
                    }
                }
                if (listView.getFirstVisiblePosition() < myLastVisiblePos){
                    Log.e("Scroll","up");
                    // Showing only makes sense from GONE, so an up scroll while the bar is shown
                    // starts nothing.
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
                                // The bar is made visible once the show animation finishes.
                                FragmentDialogUser.ll_sticker_categories.setVisibility(View.VISIBLE);
                                isDoWork = false;
                            }});
                        FragmentDialogUser.ll_sticker_categories.startAnimation(animation);

                    }

                }
                // Stored after both checks, so each call compares with the position from the call
                // just before it.
                myLastVisiblePos = listView.getFirstVisiblePosition();

            }
        });

        // The same fragment can build its view more than once while the list keeps its old items,
        // so the list is emptied first.
        list.clear();
        setSmile();
        adapterGrigStickers = new AdapterGrigStickers(context, R.layout.row_stickers_grid, list);
        stickers_grid.setAdapter(adapterGrigStickers);

        return view;
    }

    private void setSmile(){
        // Indexes run from 1 up to SmileSize2 - 1; with SmileSize2 20 that makes 19 items, named 1
        // through 19.
        for (int i = 1; i < Stickers.SmileSize2; i++){
            list.add(new ItemsStickers(PrefsName.getBaseUrl()+Stickers.StickerFolder+ Stickers.SmileFolder2+Stickers.SmileName+i+Stickers.SmileEND,
                    Stickers.SmileFolder2+Stickers.SmileName+i+Stickers.SmileEND));
        }
    }
}
