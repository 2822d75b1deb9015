package com.dalmeno.newsapp.picker;

/**
 * A read-only data source whose items are addressed by zero-based index.
 */
public interface WheelAdapter<T> {
    /**
     * @return the number of items in the dataSet
     */
    int getItemsCount();

    /**
     * @param index the item index
     * @return the item or null
     */
    T getItem(int index);

    /**
     * 根据对象返回下标，模拟的{@link java.util.List#indexOf(Object)}方法
     */
    int indexOf(T o);
}
