/*
 * Shows one sticker set as a grid and slides a category bar, held in a static field of
 * FragmentDialogUser, out of sight while the grid scrolls down and back while it scrolls up.
 * onCreateView inflates the layout, attaches the scroll listener, refills the list through
 * setSmile and hands that same list to the grid adapter. The scroll listener and the animation
 * callbacks share isDoWork, so a second slide cannot start until the running one ends.
 * myLastVisiblePos carries the previous first visible position from one onScroll call to the next.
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

public class FragmentSmile_Gysha extends Fragment {

    /**
     * True from the moment a slide animation starts until its onAnimationEnd runs; both scroll
     * branches check it before starting another slide.
     */
    boolean isDoWork = false;
    Context context;

    GridView stickers_grid;
    AdapterGrigStickers adapterGrigStickers;

    ArrayList<ItemsStickers> list = new ArrayList<>();

    /**
     * Factory that puts the given text into the argument bundle under the key "text".
     */
    public static FragmentSmile_Gysha newInstance(String text) {
        FragmentSmile_Gysha f = new FragmentSmile_Gysha();
        Bundle b = new Bundle();
        b.putString("text", text);
        f.setArguments(b);
        return f;
    }

    /**
     * Starts at 0, so the first comparison measures against the top of the grid.
     */
    int myLastVisiblePos;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_stickers, container, false);
        context = view.getContext();

        stickers_grid = (GridView) view.findViewById(R.id.stickers_grid);
        stickers_grid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // The direction comes from comparing first visible positions. If they are equal,
                // as while scrolling within one row, neither branch runs.
                int currentFirstVisPos = view.getFirstVisiblePosition();

                if (currentFirstVisPos > myLastVisiblePos) {
                    //down
                    Log.e("Scroll", "down");
                    if (!isDoWork & (FragmentDialogUser.ll_sticker_categories.getVisibility() == View.VISIBLE)) {
                        isDoWork = true;
                        Animation myAnim = AnimationUtils.loadAnimation(context, R.anim.search_down);
                        myAnim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation arg0) {
                                // GONE is set as soon as the hide begins, so the up branch, which
                                // needs GONE, can run once this animation has ended.
                                FragmentDialogUser.ll_sticker_categories.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation arg0) {
                            }

                            @Override
                            public void onAnimationEnd(Animation arg0) {
                                isDoWork = false;
                            }
                        });
                        FragmentDialogUser.ll_sticker_categories.startAnimation(myAnim);
                    }

                }
                if (currentFirstVisPos < myLastVisiblePos) {
                    //up
                    Log.e("Scroll", "up");
                    if (!isDoWork & (FragmentDialogUser.ll_sticker_categories.getVisibility() == View.GONE)) {
                        isDoWork = true;
                        Animation myAnim = AnimationUtils.loadAnimation(context, R.anim.search_up);
                        myAnim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation arg0) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation arg0) {
                            }

                            @Override
                            public void onAnimationEnd(Animation arg0) {
                                // VISIBLE is set only when the show ends, so the down branch,
                                // which needs VISIBLE, cannot fire in the middle of the slide.
                                FragmentDialogUser.ll_sticker_categories.setVisibility(View.VISIBLE);
                                isDoWork = false;
                            }

                        });
                        FragmentDialogUser.ll_sticker_categories.startAnimation(myAnim);
                    }

                }
                // Saved for the next onScroll call, including when no branch ran.
                myLastVisiblePos = currentFirstVisPos;
            }
        });

        // Clearing first keeps a recreated view from appending a second copy of the stickers to
        // the field list.
        list.clear();

        setSmile();

        adapterGrigStickers = new AdapterGrigStickers(context, R.layout.row_stickers_grid, list);
        stickers_grid.setAdapter(adapterGrigStickers);

        return view;
    }


    /**
     * Numbers run from 1 to SmileSizeGysha minus one, so with 25 the grid gets 24 items, from
     * SmileGysha/1.png to SmileGysha/24.png. Each image address also puts the base URL and
     * Stickers/ in front of that name.
     */
    private void setSmile() {
        for (int i = 1; i < Stickers.SmileSizeGysha; i++) {
            list.add(new ItemsStickers(PrefsName.getBaseUrl() + Stickers.StickerFolder + Stickers.SmileFolderGysha + i + Stickers.SmileEND, Stickers.SmileFolderGysha + i + Stickers.SmileEND));
        }

    }
}
