/*
 * Supplies the view holders for an indexed, letter-grouped school list: index rows get a title
 * layout whose text is the index letter, and content rows get an item layout showing the entity's
 * name. The indexing library decides which rows are titles and calls the matching create and bind
 * pair.
 */
package com.lanravo.h5.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanravo.drawapp.R;
import com.lanravo.h5.activity.bean.SchoolPickerEntity;

import me.yokeyword.indexablerv.IndexableAdapter;

public class SchoolPickerAdapter extends IndexableAdapter<SchoolPickerEntity> {
    /**
     * Built once from the constructor's context and reused for every row that both create methods
     * inflate.
     */
    private LayoutInflater mInflater;

    public SchoolPickerAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateTitleViewHolder(ViewGroup parent) {
        View view = mInflater.inflate(R.layout.item_school_picker_title, parent, false);
        return new IndexVH(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent) {
        View view = mInflater.inflate(R.layout.item_school_picker_instance, parent, false);
        return new ContentVH(view);
    }

    @Override
    public void onBindTitleViewHolder(RecyclerView.ViewHolder holder, String indexTitle) {
        // The cast holds because the library binds title rows only with holders made by
        // onCreateTitleViewHolder; the content bind relies on the same pairing.
        IndexVH indexVH = (IndexVH) holder;
        indexVH.tv.setText(indexTitle);
    }

    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder holder, SchoolPickerEntity entity) {
        ContentVH contentVH = (ContentVH) holder;
        contentVH.tv.setText(entity.getName());
    }

    private static class IndexVH extends RecyclerView.ViewHolder {
        TextView tv;

        IndexVH(View itemView) {
            super(itemView);
            tv = (TextView) itemView.findViewById(R.id.tv_index);
        }
    }

    private static class ContentVH extends RecyclerView.ViewHolder {
        TextView tv;

        ContentVH(View itemView) {
            super(itemView);
            tv = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }
}
