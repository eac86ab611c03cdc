/*
 * Stand-in for IndexableRecyclerView's me.yokeyword.indexablerv.IndexableAdapter (not served by a
 * registry; the original is built on the support library): the rows of an IndexableLayout.
 */
package me.yokeyword.indexablerv;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class IndexableAdapter<T extends IndexableEntity> {
    List<T> datas;
    IndexCallback<T> callback;
    OnItemContentClickListener<T> contentClickListener;
    IndexableLayout layout;

    public abstract RecyclerView.ViewHolder onCreateTitleViewHolder(ViewGroup parent);

    public abstract RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent);

    public abstract void onBindTitleViewHolder(RecyclerView.ViewHolder holder, String indexTitle);

    public abstract void onBindContentViewHolder(RecyclerView.ViewHolder holder, T entity);

    /** Sorts and groups the entities by index letter; callback gets the rows (titles and entities). */
    public void setDatas(List<T> datas, IndexCallback<T> callback) {
        this.datas = datas;
        this.callback = callback;
        if (layout != null) {
            layout.refresh();
        }
    }

    public void setOnItemContentClickListener(OnItemContentClickListener<T> listener) {
        this.contentClickListener = listener;
    }

    public interface IndexCallback<T> {
        void onFinished(List<EntityWrapper<T>> datas);
    }

    public interface OnItemContentClickListener<T> {
        void onItemClick(View v, int originalPosition, int currentPosition, T entity);
    }
}
