package com.normezo.watch.companion.ximalaya;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.normezo.watch.companion.util.Analytics;
import com.normezo.watch.hmwatchmanager.R;
import com.ximalaya.ting.android.opensdk.model.category.Category;

import java.util.List;

/**
 * The category grid's cells: each shows a category's name; a tap opens the category's page
 * (XimaCategoryDetailActivity, which reads "catory_id" and "catory_name"). The list is the
 * caller's own, so its changes show after notifyDataSetChanged.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {
    /** By name: the category page comes into the build with the audio content screens. */
    private static final String DETAIL_ACTIVITY = "com.normezo.watch.companion.ximalaya.XimaCategoryDetailActivity";

    private final Context context;
    private final List<Category> categories;

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView nameView;

        ViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.category_name);
        }
    }

    public CategoryAdapter(Context context, List<Category> categories) {
        this.context = context;
        this.categories = categories;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.xima_category_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Category category = categories.get(position);
        holder.nameView.setText(category.getCategoryName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.event(context, Analytics.EVENT_CLICK_MAIN_CATEGORY, category.getCategoryName());
                Intent intent = new Intent().setClassName(context, DETAIL_ACTIVITY);
                intent.putExtra("catory_id", category.getId());
                intent.putExtra("catory_name", category.getCategoryName());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }
}
