/*
 * Stand-in for IndexableRecyclerView's me.yokeyword.indexablerv.IndexableLayout (not served by a
 * registry; the original is built on the support library): a RecyclerView whose entities are
 * sorted by the pinyin of their index field and grouped under index letters A-Z and "#", with a
 * letter bar at the right edge that scrolls to a group and an optional overlay of that letter.
 */
package me.yokeyword.indexablerv;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.promeg.pinyinhelper.Pinyin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IndexableLayout extends FrameLayout {
    public static final int MODE_FAST = 0;          // by index letter only, source order within a letter
    public static final int MODE_ALL_LETTERS = 1;   // by the whole pinyin
    private static final String INDEX_SIGN = "#";

    private final RecyclerView recyclerView;
    private final LinearLayout indexBar;
    private TextView overlay;
    private boolean showAllLetter = true;
    private int compareMode = MODE_ALL_LETTERS;
    private IndexableAdapter<? extends IndexableEntity> adapter;
    private final List<EntityWrapper<?>> rows = new ArrayList<>();

    public IndexableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indexBar = new LinearLayout(context);
        indexBar.setOrientation(LinearLayout.VERTICAL);
        addView(indexBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.END | Gravity.CENTER_VERTICAL));
    }

    public void showAllLetter(boolean show) {
        showAllLetter = show;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public void setCompareMode(int mode) {
        compareMode = mode;
    }

    public <T extends IndexableEntity> void setAdapter(final IndexableAdapter<T> adapter) {
        if (recyclerView.getLayoutManager() == null) {
            throw new IllegalStateException("You must set the LayoutManager first");
        }
        this.adapter = adapter;
        adapter.layout = this;
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public int getItemViewType(int position) {
                return rows.get(position).data == null ? 0 : 1;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                if (viewType == 0) {
                    return adapter.onCreateTitleViewHolder(parent);
                }
                final RecyclerView.ViewHolder holder = adapter.onCreateContentViewHolder(parent);
                holder.itemView.setOnClickListener(v -> {
                    int pos = holder.getAdapterPosition();
                    if (pos >= 0 && adapter.contentClickListener != null) {
                        @SuppressWarnings("unchecked") EntityWrapper<T> row = (EntityWrapper<T>) rows.get(pos);
                        adapter.contentClickListener.onItemClick(v, row.originalIndex, pos, row.data);
                    }
                });
                return holder;
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                EntityWrapper<T> row = (EntityWrapper<T>) rows.get(position);
                if (row.data == null) {
                    adapter.onBindTitleViewHolder(holder, row.indexTitle);
                } else {
                    adapter.onBindContentViewHolder(holder, row.data);
                }
            }

            @Override
            public int getItemCount() {
                return rows.size();
            }
        });
        refresh();
    }

    public void setOverlayStyle_Center() {
        if (overlay == null) {
            overlay = new TextView(getContext());
            overlay.setTextSize(36);
            overlay.setTextColor(Color.WHITE);
            overlay.setBackgroundColor(0x99000000);
            overlay.setGravity(Gravity.CENTER);
            overlay.setVisibility(GONE);
            int size = (int) (72 * getResources().getDisplayMetrics().density);
            addView(overlay, new LayoutParams(size, size, Gravity.CENTER));
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    void refresh() {
        rows.clear();
        if (adapter == null || adapter.datas == null) {
            return;
        }
        List<EntityWrapper> items = new ArrayList<>();
        for (int i = 0; i < adapter.datas.size(); i++) {
            IndexableEntity entity = adapter.datas.get(i);
            String field = entity.getFieldIndexBy();
            String pinyin = field == null ? "" : Pinyin.toPinyin(field, "").toLowerCase();
            entity.setFieldPinyinIndexBy(pinyin);
            char first = pinyin.length() > 0 ? pinyin.charAt(0) : ' ';
            String letter = first >= 'a' && first <= 'z' ? String.valueOf(Character.toUpperCase(first)) : INDEX_SIGN;
            items.add(new EntityWrapper(letter, pinyin, entity, i));
        }
        // This stub sorts synchronously and calls back before setDatas returns. The library does
        // its sorting off the calling thread.
        Collections.sort(items, (a, b) -> {
            int c = Boolean.compare(INDEX_SIGN.equals(a.indexTitle), INDEX_SIGN.equals(b.indexTitle));
            if (c == 0) {
                c = a.indexTitle.compareTo(b.indexTitle);
            }
            return c != 0 || compareMode == MODE_FAST ? c : a.pinyin.compareTo(b.pinyin);
        });
        List<String> letters = new ArrayList<>();
        for (EntityWrapper item : items) {
            if (!letters.contains(item.indexTitle)) {
                letters.add(item.indexTitle);
                rows.add(new EntityWrapper(item.indexTitle, null, null, -1));
            }
            rows.add(item);
        }
        recyclerView.getAdapter().notifyDataSetChanged();
        buildIndexBar(letters);
        if (adapter.callback != null) {
            adapter.callback.onFinished((List) new ArrayList<>(rows));
        }
    }

    private void buildIndexBar(List<String> present) {
        indexBar.removeAllViews();
        List<String> letters = present;
        if (showAllLetter) {
            letters = new ArrayList<>();
            for (char c = 'A'; c <= 'Z'; c++) {
                letters.add(String.valueOf(c));
            }
            letters.add(INDEX_SIGN);
        }
        for (final String letter : letters) {
            TextView tv = new TextView(getContext());
            tv.setText(letter);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(12, 2, 12, 2);
            tv.setOnClickListener(v -> scrollToLetter(letter));
            indexBar.addView(tv);
        }
    }

    private void scrollToLetter(String letter) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).data == null && rows.get(i).indexTitle.equals(letter)) {
                RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                if (lm instanceof LinearLayoutManager) {
                    ((LinearLayoutManager) lm).scrollToPositionWithOffset(i, 0);
                } else {
                    lm.scrollToPosition(i);
                }
                break;
            }
        }
        if (overlay != null) {
            overlay.setText(letter);
            overlay.setVisibility(VISIBLE);
            overlay.removeCallbacks(hideOverlay);
            overlay.postDelayed(hideOverlay, 500);
        }
    }

    private final Runnable hideOverlay = () -> overlay.setVisibility(View.GONE);
}
