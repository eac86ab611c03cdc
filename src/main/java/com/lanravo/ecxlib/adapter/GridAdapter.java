/*
 * Backs a grid of ItemInfo entries with a selection kept apart from the list. getView binds name,
 * time, checkbox and thumbnail and installs a click toggle. Every toggle and every remove posts a
 * GridCheckBoxEvent through EventBus, and the selection can then be read with getSelectItems.
 * Selection uses List.contains and remove, which for ItemInfo means object identity because it
 * does not override equals.
 */
package com.lanravo.ecxlib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravo.ecxlib.R;
import com.lanravo.ecxlib.data.ItemInfo;
import com.lanravo.ecxlib.eventbus.GridCheckBoxEvent;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件网格：缩略图、名称、时间和选择框；maxNum>0 时只显示前 maxNum 项（0 为全部）。
 * 点击一项切换选中，选择变化时发出 GridCheckBoxEvent（1 有选中、2 无选中）。
 */
public class GridAdapter extends BaseAdapter {
    public int maxNum = 0;
    private Context context;
    private List<ItemInfo> lists;
    private List<ItemInfo> selects = new ArrayList<ItemInfo>();

    public GridAdapter(Context context, List<ItemInfo> lists, int maxNum) {
        this.context = context;
        this.lists = lists;
        this.maxNum = maxNum;
    }

    @Override
    public int getCount() {
        // With maxNum 6 and 10 items the grid shows 6; with 3 items it shows 3.
        return maxNum > 0 ? Math.min(maxNum, lists.size()) : lists.size();
    }

    @Override
    public Object getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Views are recycled, so every field, including the click listener, is rebound below
            // for the new position.
            convertView = LayoutInflater.from(context).inflate(R.layout.grid_item_file, parent, false);
        }
        final ItemInfo item = lists.get(position);
        ((TextView) convertView.findViewById(R.id.grid_item_name)).setText(item.showname);
        ((TextView) convertView.findViewById(R.id.grid_item_time)).setText(item.pubtime);
        ((CheckBox) convertView.findViewById(R.id.grid_item_chk)).setChecked(selects.contains(item));
        // Loads the thumbnail from imgpath through the shared ImageLoader instance.
        ImageLoader.getInstance().displayImage(item.imgpath, (ImageView) convertView.findViewById(R.id.grid_item_img));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // remove returns false when the item was not selected, and then it is added, so
                // one click toggles.
                if (!selects.remove(item)) {
                    selects.add(item);
                }
                ((CheckBox) v.findViewById(R.id.grid_item_chk)).setChecked(selects.contains(item));
                postSelection();
            }
        });
        return convertView;
    }

    private void postSelection() {
        // The type is 1 when anything is selected and 2 when nothing is, and the adapter itself
        // travels in the event.
        EventBus.getDefault().post(new GridCheckBoxEvent(selects.isEmpty() ? 2 : 1, this));
    }

    /** 按 maxNum 重新显示，清除选择 */
    public void resetDraw() {
        selects.clear();
        notifyDataSetChanged();
    }

    public List<ItemInfo> getSelectItems() {
        // Returns a copy, so callers can change it without touching the selection.
        return new ArrayList<ItemInfo>(selects);
    }

    public List<ItemInfo> getLists() {
        return lists;
    }

    /**
     * Removes from the live list and the selection, then posts the selection state even when
     * nothing was removed.
     */
    public void remove(List<ItemInfo> items) {
        lists.removeAll(items);
        selects.removeAll(items);
        notifyDataSetChanged();
        postSelection();
    }
}
