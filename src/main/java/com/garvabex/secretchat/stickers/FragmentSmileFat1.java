/*
 * Displays one sticker set in a grid and slides the category bar away or back as the grid is
 * scrolled down or up. onCreateView inflates the layout, hooks up the scroll listener, populates
 * list via setSmile and binds it with AdapterGrigStickers. The bar is the static
 * FragmentDialogUser.ll_sticker_categories, which other sticker fragments also animate, and
 * isDoWork holds off new animations while one is in progress.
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

public class FragmentSmileFat1 extends Fragment {
    Context context;
    GridView stickers_grid;
    ArrayList<ItemsStickers> list = new ArrayList<ItemsStickers>();
    AdapterGrigStickers adapterGrigStickers;
    public FragmentSmileFat1() {
    }

    /**
     * Set before startAnimation and reset in onAnimationEnd, so any scroll callbacks during the
     * animation are ignored for animating.
     */
    boolean isDoWork = false;
    /**
     * Position of the first visible item at the previous onScroll call, starting at 0; it is the
     * baseline for deciding the scroll direction.
     */
    int myLastVisiblePos;
    /**
     * The given text is saved as the "text" argument, which nothing in this class reads.
     */
    public static FragmentSmileFat1 newInstance(String text) {

        FragmentSmileFat1 f = new FragmentSmileFat1();
        Bundle b = new Bundle();
        b.putString("text", text);

        f.setArguments(b);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stickers, container, false);
        context = view.getContext();

        stickers_grid = (GridView) view.findViewById(R.id.stickers_grid);
        stickers_grid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {



            }

            // Example: myLastVisiblePos at 4 and the first visible position at 4 means neither
            // branch runs; moving the first visible position to 8 then runs only the down branch.
            @Override
            public void onScroll(final AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Hide the sticker categories when scrolling down, show them again when scrolling up

                if(absListView.getFirstVisiblePosition() > (myLastVisiblePos)){
                    Log.e("Scroll", "down");
                    // The single & evaluates both conditions every time; hiding starts only when
                    // the bar is visible and no animation is running.
                    if(!(isDoWork) & (FragmentDialogUser.ll_sticker_categories.getVisibility()==View.VISIBLE)){
                        isDoWork = true;
                        Animation anim = AnimationUtils.loadAnimation(context, R.anim.search_down);
                        anim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                // The bar is made GONE right when the animation begins, so its
                                // layout space disappears while the slide-down plays.
                                FragmentDialogUser.ll_sticker_categories.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                isDoWork = false;
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        FragmentDialogUser.ll_sticker_categories.startAnimation(anim);
                    }
                }
                if(absListView.getFirstVisiblePosition() < (myLastVisiblePos)){
                    Log.e("Scroll", "up");
                    if(!(isDoWork) &(FragmentDialogUser.ll_sticker_categories.getVisibility()==View.GONE)){
                        isDoWork=true;
                        Animation anim = AnimationUtils.loadAnimation(context, R.anim.search_up);
                        anim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // The bar is switched to VISIBLE only when the slide-up completes,
                                // so it stays GONE and the guard stays set until then.
                                FragmentDialogUser.ll_sticker_categories.setVisibility(View.VISIBLE);
                                isDoWork=false;
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        FragmentDialogUser.ll_sticker_categories.startAnimation(anim);
                    }
                }
                myLastVisiblePos = absListView.getFirstVisiblePosition();
            }
        });

        // Because the same fragment instance may build its view more than once, the list is
        // emptied first so that setSmile does not append duplicates.
        list.clear();
        setSmile();
        adapterGrigStickers = new AdapterGrigStickers(context, R.layout.row_stickers_grid, list);
        stickers_grid.setAdapter(adapterGrigStickers);

        return view;
    }

    private void setSmile(){
        for( int i = 1; i < Stickers.SmileSizeFat1; i++){
            // The first value is the full address built from base URL, sticker folder, set folder,
            // index and ending; the second is the same name without the base URL and sticker
            // folder. The loop stops before SmileSizeFat1, so a size of 6 gives items 1 to 5.
            list.add(new ItemsStickers(PrefsName.getBaseUrl() + Stickers.StickerFolder + Stickers.SmileFolderFat1 + i + Stickers.SmileEND, Stickers.SmileFolderFat1 + i + Stickers.SmileEND));
        }
    }

}
