/*
 * Shows the fourth smile set in a sticker grid and slides the category bar in FragmentDialogUser
 * out or in as the grid scrolls down or up. As in the third set, file names in SmileFolder4 are
 * the index plus SmileEND. AdapterGrigStickers shows each item from its full URL and sends its
 * relative path. Scroll direction comes from comparing the first visible position with
 * myLastVisiblePos, and isDoWork keeps hide and show animations from overlapping.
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

public class FragmentSmile4 extends Fragment {

    GridView stickers_grid;
    Context context;
    AdapterGrigStickers adapterGrigStickers;
    /**
     * First visible position recorded by the previous onScroll call, initially 0.
     */
    int myLastVisiblePos;
    /**
     * Guards against starting a bar animation while another one is still running.
     */
    boolean isDoWork = false;

    ArrayList<ItemsStickers> list = new ArrayList<>();

    /**
     * Builds the fragment with the given string saved in its arguments as "text".
     */
    public static FragmentSmile4 newInstance(String myString) {
        FragmentSmile4 fragment = new FragmentSmile4();
        Bundle args = new Bundle();
        args.putString("text", myString);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_stickers, container, false);
        // The view's context is kept for building the adapter and for loading animations when the
        // grid scrolls.
        context = view.getContext();
        stickers_grid = (GridView) view.findViewById(R.id.stickers_grid);
        stickers_grid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final AbsListView view, final int scrollState) { }

            @Override
            public void onScroll(final AbsListView listView, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
                // Scrolling down shows as a higher first visible position, for example 4 after 1.
                if (listView.getFirstVisiblePosition() > myLastVisiblePos) {
                    Log.e("Scroll","down");

                    if (!isDoWork & FragmentDialogUser.ll_sticker_categories.getVisibility()==View.VISIBLE){
                        isDoWork = true;
                        Animation animation =  AnimationUtils.loadAnimation(context, R.anim.search_down);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation arg0) {
                                // Hiding takes effect at the start of the animation.
                                FragmentDialogUser.ll_sticker_categories.setVisibility(View.GONE);
                            }
                            @Override
                            public void onAnimationRepeat(Animation arg0) {}
                            @Override
                            public void onAnimationEnd(Animation arg0) {
                                // Only the flag is reset, and the bar remains GONE.
                                isDoWork = false;

                            }});
                        FragmentDialogUser.ll_sticker_categories.startAnimation(animation);
                    }
                }
                if (listView.getFirstVisiblePosition() < myLastVisiblePos){
                    Log.e("Scroll","up");
                    // An up scroll brings the bar back only from GONE, and only when no animation
                    // is in progress.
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
                                // The bar is shown at the end of the animation, after it has
                                // played.
                                FragmentDialogUser.ll_sticker_categories.setVisibility(View.VISIBLE);
                                isDoWork = false;
                            }});
                        FragmentDialogUser.ll_sticker_categories.startAnimation(animation);

                    }

                }
                // Saved on every callback, so the direction always compares with the most recent
                // position.
                myLastVisiblePos = listView.getFirstVisiblePosition();

            }
        });

        // The list may still hold items from an earlier view of this same fragment, so it is
        // cleared before being refilled.
        list.clear();
        setSmile();
        adapterGrigStickers = new AdapterGrigStickers(context, R.layout.row_stickers_grid, list);
        stickers_grid.setAdapter(adapterGrigStickers);

        return view;
    }

    private void setSmile(){
        // Yields SmileSize4 - 1 items indexed from 1; with SmileSize4 30, items 1 to 29 are added.
        for (int i = 1; i < Stickers.SmileSize4; i++){
            list.add(new ItemsStickers(PrefsName.getBaseUrl()+ Stickers.StickerFolder+Stickers.SmileFolder4+i+Stickers.SmileEND,
                    Stickers.SmileFolder4+i+Stickers.SmileEND));
        }
    }
}
