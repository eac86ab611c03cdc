/*
 * Shows search results over the school list and returns the tapped school to the calling activity.
 * bindData copies the schools out of the indexing library's wrappers and installs a fresh adapter
 * showing all of them. bindQueryString then narrows the list through the adapter's Filter, which
 * matches on pinyin prefix, name substring or initials. A query that arrives before the data is
 * kept and applied when bindData runs, so the two calls may come in either order.
 */
package com.lanravo.h5.activity.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanravo.drawapp.R;
import com.lanravo.h5.activity.bean.SchoolPickerEntity;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.indexablerv.EntityWrapper;

public class SchoolPickerSearchFragment extends Fragment {
    private RecyclerView recyclerView;
    /**
     * Stays null until bindData runs; bindQueryString uses that to decide whether to store or
     * apply a query.
     */
    private List<SchoolPickerEntity> schools; // 全部数据
    private TextView tvNoResult;
    private SearchAdapter searchAdapter;
    /**
     * Holds a lowercased query received before bindData; it is not cleared after being applied.
     */
    private String queryString;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_school_search, container, false);
        tvNoResult = view.findViewById(R.id.tv_no_result);
        recyclerView = view.findViewById(R.id.recycler);

        return view;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void bindData(List<EntityWrapper<SchoolPickerEntity>> data) {
        schools = new ArrayList<>();
        for (EntityWrapper<SchoolPickerEntity> ew : data) {
            // Wrappers that carry no entity are skipped.
            if (ew.getData() != null) {
                schools.add(ew.getData());
            }
        }

        searchAdapter = new SearchAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(searchAdapter);
        // Replays a query that came before the data, since the new adapter starts with the full
        // list.
        if (!TextUtils.isEmpty(queryString)) {
            searchAdapter.getFilter().filter(queryString);
        }
    }

    public void bindQueryString(String q) {
        if (schools == null) {
            queryString = q.toLowerCase();
        } else if (!TextUtils.isEmpty(q)) {
            searchAdapter.getFilter().filter(q.toLowerCase());
        }
    }

    private class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.VH> implements Filterable {
        private final List<SchoolPickerEntity> items = new ArrayList<>();

        SearchAdapter() {
            items.clear();
            // Starts with every school so the list is full before any filtering.
            items.addAll(schools);
        }

        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final VH vh = new VH(LayoutInflater.from(getActivity()).inflate(R.layout.item_school_picker_instance, parent, false));
            vh.itemView.setOnClickListener(v -> {
                int pos = vh.getAdapterPosition();
                // NO_POSITION means the row is no longer bound to an item, for example during a
                // data change, so the tap is ignored.
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                SchoolPickerEntity entity = items.get(pos);
                Intent data = new Intent();
                data.putExtra("schoolName", entity.getName());
                data.putExtra("url", entity.getUrl());
                // The caller receives the school's name under schoolName and its url under url,
                // then the hosting activity finishes.
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            });
            return vh;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            holder.tvName.setText(items.get(position).getName());
        }

        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence charSequence) {
                    List<SchoolPickerEntity> filteredData = new ArrayList<>();
                    for (SchoolPickerEntity s : schools) {
                        //过滤掉不包含的数据
                        // 拼音前缀、名称或拼音首字母匹配
                        // 其中任何一个满足即为筛选出需要加入的对象
                        if (s.getPinyin().startsWith(charSequence.toString())
                                || s.getName().contains(charSequence)
                                || s.getFuzzyPinyin().contains(charSequence)) {
                            filteredData.add(s);
                        }
                    }
                    FilterResults filterResults = new FilterResults();
                    filterResults.count = filteredData.size();
                    filterResults.values = filteredData;
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Runs on the main thread; items is replaced in place because the adapter
                    // reads it for counts and binding.
                    @SuppressWarnings("unchecked") List<SchoolPickerEntity> values = (List<SchoolPickerEntity>) results.values;
                    items.clear();
                    if (values != null && values.size() > 0) {
                        items.addAll(values);
                    }
                    if (results.count == 0) {
                        // INVISIBLE rather than GONE keeps the no-result text's space in the
                        // layout.
                        tvNoResult.setVisibility(View.VISIBLE);
                    } else {
                        tvNoResult.setVisibility(View.INVISIBLE);
                    }
                    notifyDataSetChanged();
                }
            };
        }

        class VH extends RecyclerView.ViewHolder {
            private final TextView tvName;

            VH(View itemView) {
                super(itemView);
                tvName = itemView.findViewById(R.id.tv_name);
            }
        }
    }
}
