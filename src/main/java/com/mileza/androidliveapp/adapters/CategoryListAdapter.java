/*
 * A RecyclerView adapter that shows one row per category name, using three parallel lists and a
 * list of backgrounds. Each bound row gets its name, a background picked by position, and an image
 * that Glide loads from the matching URL. A click on a row reports the row's current position and
 * name to the ItemClickListener.
 */
package com.mileza.androidliveapp.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mileza.androidliveapp.R;
import com.mileza.androidliveapp.listeners.ItemClickListener;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * The categories, each with its name and picture on one of the given backgrounds in turn.
 */
public class CategoryListAdapter extends RecyclerView.Adapter<CategoryListAdapter.ViewHolder> {

    private final Activity activity;
    private final ArrayList<String> names;
    /**
     * Matched to names by index, so it must hold at least as many entries as names.
     */
    private final ArrayList<String> imageUrls;
    /**
     * Reused in turn across the rows, so it must not be empty.
     */
    private final ArrayList<Integer> backgrounds;
    private final ItemClickListener itemClickListener;

    public CategoryListAdapter(Activity activity, ArrayList<String> names, ArrayList<String> imageUrls,
                               ArrayList<Integer> backgrounds, ItemClickListener itemClickListener) {
        this.activity = activity;
        this.names = names;
        this.imageUrls = imageUrls;
        this.backgrounds = backgrounds;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_category, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.tvCategoryName.setText(names.get(position));
        // The background is chosen by position modulo the list size. With 3 backgrounds, position
        // 4 uses 4 % 3 = 1, the second background.
        holder.itemView.setBackgroundResource(backgrounds.get(position % backgrounds.size()));
        // Glide ties the load to the activity's lifecycle and shows the loading drawable until the
        // image arrives. DiskCacheStrategy.ALL caches both the source and the resized image on
        // disk.
        Glide.with(activity)
                .load(imageUrls.get(position))
                .placeholder(R.drawable.loading)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.ivCategoryImage);
    }

    @Override
    public int getItemCount() {
        // The row count comes from names alone; a null list gives no rows.
        return names == null ? 0 : names.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvCategoryName;
        final ImageView ivCategoryImage;

        ViewHolder(View itemView) {
            super(itemView);
            tvCategoryName = (TextView) itemView.findViewById(R.id.tvCategoryName);
            ivCategoryImage = (ImageView) itemView.findViewById(R.id.ivCategoryImage);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so it reflects any moves since the row
                    // was bound.
                    int position = getAdapterPosition();
                    try {
                        // The third argument is always false from this adapter. Any JSONException
                        // the listener throws is printed, not passed on.
                        itemClickListener.onClick(position, names.get(position), false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
