/*
 * Shows the third smile set in a sticker grid and hides or shows the sticker-category bar held
 * statically by FragmentDialogUser as the grid scrolls. Unlike the first two sets, its file names
 * in SmileFolder3 are just the index plus SmileEND, with no SmileName part. Each item carries a
 * display URL and a relative path; AdapterGrigStickers loads the URL and sends the path. isDoWork
 * and myLastVisiblePos hold the scroll state shared between onScroll calls and the animation
 * listeners.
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

public class FragmentSmile3 extends Fragment {

    GridView stickers_grid;
    Context context;
    AdapterGrigStickers adapterGrigStickers;
    /**
     * Previous first visible position, 0 at the start, used to tell down scrolls from up scrolls.
     */
    int myLastVisiblePos;
    /**
     * Blocks a new bar animation until the running one calls onAnimationEnd.
     */
    boolean isDoWork = false;

    ArrayList<ItemsStickers> list = new ArrayList<>();

    /**
     * Stores the given string in the arguments bundle under the key "text".
     */
    public static FragmentSmile3 newInstance(String myString) {
        FragmentSmile3 fragment = new FragmentSmile3();
        Bundle args = new Bundle();
        args.putString("text", myString);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_stickers, container, false);
        // This context feeds the adapter and the animation loading in the scroll listener.
        context = view.getContext();
        stickers_grid = (GridView) view.findViewById(R.id.stickers_grid);
        stickers_grid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final AbsListView view, final int scrollState) { }

            @Override
            public void onScroll(final AbsListView listView, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
                // Down is a rise in the first visible position, for example from 0 to 1; an
                // unchanged position animates nothing.
                if (listView.getFirstVisiblePosition() > myLastVisiblePos) {
                    Log.e("Scroll","down");

                    if (!isDoWork & FragmentDialogUser.ll_sticker_categories.getVisibility()==View.VISIBLE){
                        isDoWork = true;
                        Animation animation =  AnimationUtils.loadAnimation(context, R.anim.search_down);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation arg0) {
                                // The bar is removed from the layout as soon as the hide animation
                                // begins.
                                FragmentDialogUser.ll_sticker_categories.setVisibility(View.GONE);
                            }
                            @Override
                            public void onAnimationRepeat(Animation arg0) {}
                            @Override
                            public void onAnimationEnd(Animation arg0) {
                                // The bar stays GONE after this; only the flag is reset.
                                isDoWork = false;

                            }});
                        FragmentDialogUser.ll_sticker_categories.startAnimation(animation);
                    }
                }
                if (listView.getFirstVisiblePosition() < myLastVisiblePos){
                    Log.e("Scroll","up");
                    // The show animation runs only if the bar is GONE and no other animation is
                    // running.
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
                                // Visibility is restored only once the show animation has played
                                // out.
                                FragmentDialogUser.ll_sticker_categories.setVisibility(View.VISIBLE);
                                isDoWork = false;
                            }});
                        FragmentDialogUser.ll_sticker_categories.startAnimation(animation);

                    }

                }
                // Recorded on every call so that the next call has a fresh baseline.
                myLastVisiblePos = listView.getFirstVisiblePosition();

            }
        });

        // Emptied first because the list field survives view recreation, and otherwise setSmile
        // would append a second copy.
        list.clear();
        setSmile();
        adapterGrigStickers = new AdapterGrigStickers(context, R.layout.row_stickers_grid, list);
        stickers_grid.setAdapter(adapterGrigStickers);

        return view;
    }

    private void setSmile(){
        // Builds SmileSize3 - 1 items numbered from 1; the path is SmileFolder3 plus the index
        // plus SmileEND, for example index 7 gives SmileFolder3 + "7" + SmileEND.
        for (int i = 1; i < Stickers.SmileSize3; i++){
            list.add(new ItemsStickers(PrefsName.getBaseUrl()+ Stickers.StickerFolder+Stickers.SmileFolder3+i+Stickers.SmileEND,
                    Stickers.SmileFolder3+i+Stickers.SmileEND));
        }
    }
}
