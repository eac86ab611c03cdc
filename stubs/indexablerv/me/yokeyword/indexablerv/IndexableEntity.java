/*
 * Stand-in for IndexableRecyclerView's me.yokeyword.indexablerv.IndexableEntity (not served by a
 * registry): an entity listed under the index letter of its index field.
 */
package me.yokeyword.indexablerv;

public interface IndexableEntity {
    String getFieldIndexBy();

    void setFieldIndexBy(String indexField);

    void setFieldPinyinIndexBy(String pinyin);
}
