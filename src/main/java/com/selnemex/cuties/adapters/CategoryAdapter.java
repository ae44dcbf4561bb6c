/*
 * Binds each category to an inflated item_category row, setting its name and loading its image
 * through Picasso, with the placeholder shown until the image arrives. The list is kept by
 * reference, so callers that change it must notify the adapter themselves.
 */
package com.selnemex.cuties.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selnemex.cuties.R;
import com.selnemex.cuties.items.Category;
import com.selnemex.cuties.utils.AppHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Categories with their image and name; taps are caught by a RecyclerItemClickListener on the list
 */
public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final ArrayList<Category> categories;

    public CategoryAdapter(Context context, ArrayList<Category> categories) {
        this.context = context;
        this.categories = categories;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is made, and views
        // are looked up again on every bind.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_category, parent, false)) { };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView.findViewById(R.id.tv_cat_name)).setText(categories.get(position).getName());
        // The image address asks the server with the fixed type "category", not a wall type.
        Picasso.get()
                .load(AppHelper.getImageUrl(categories.get(position).getImage(), "category"))
                .placeholder(R.drawable.placeholder_wall)
                .into((ImageView) holder.itemView.findViewById(R.id.iv_cat));
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }
}
