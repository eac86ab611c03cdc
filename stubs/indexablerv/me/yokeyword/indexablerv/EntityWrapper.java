/*
 * Stand-in for IndexableRecyclerView's me.yokeyword.indexablerv.EntityWrapper (not served by a
 * registry): one row of an IndexableLayout, either an index title (no data) or an entity.
 */
package me.yokeyword.indexablerv;

public class EntityWrapper<T> {
    final String indexTitle;
    final String pinyin;
    final T data;
    final int originalIndex;

    EntityWrapper(String indexTitle, String pinyin, T data, int originalIndex) {
        this.indexTitle = indexTitle;
        this.pinyin = pinyin;
        this.data = data;
        this.originalIndex = originalIndex;
    }

    public T getData() {
        return data;
    }

    public String getIndexTitle() {
        return indexTitle;
    }
}
