/*
 * RecyclerView adapter over ItemsFragStickers. Each category becomes a square ImageView sized from
 * the sticker_category_size dimension, with its picture loaded by Picasso from item.getImage(). A
 * tap hands the item's fragment to FragmentDialogUser.replaseStickers. The constructor keeps the
 * given list itself, so getItemCount follows that list's size.
 */
package com.garvabex.secretchat.message;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The sticker categories; a tap shows that category's grid in the sticker panel.
 */
public class AdapterFragmentStickers extends RecyclerView.Adapter<AdapterFragmentStickers.ViewHolder> {

    private Context context;
    private ArrayList<ItemsFragStickers> items;

    public AdapterFragmentStickers(Context context, ArrayList<ItemsFragStickers> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The dimension is converted to pixels for the current screen, so the cell keeps the same
        // physical size on every screen density.
        int size = parent.getResources().getDimensionPixelSize(com.garvabex.secretchat.R.dimen.sticker_category_size);
        ImageView image = new ImageView(context);
        image.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        return new ViewHolder(image);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ItemsFragStickers item = items.get(position);
        Picasso.with(context).load(item.getImage()).into(holder.image);
        // The listener is set on each bind, so a recycled holder always acts for the item it now
        // shows.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentDialogUser.replaseStickers(item.getFragment());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        ViewHolder(ImageView image) {
            super(image);
            this.image = image;
        }
    }
}
