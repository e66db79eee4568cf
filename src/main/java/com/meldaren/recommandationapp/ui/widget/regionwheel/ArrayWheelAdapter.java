package com.meldaren.recommandationapp.ui.widget.regionwheel;

/**
 * Wheel adapter over an array. Each item is shown as its toString(); null items show nothing.
 *
 * @param <T> the element type
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

    private final T[] items;

    /** Length in characters of the longest item */
    private final int length;

    public ArrayWheelAdapter(T[] items) {
        this.items = items;
        int max = 0;
        for (T item : items) {
            if (item != null) {
                max = Math.max(max, item.toString().length());
            }
        }
        this.length = max;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public String getItem(int index) {
        if (index >= 0 && index < items.length && items[index] != null) {
            return items[index].toString();
        }
        return null;
    }

    @Override
    public int getMaximumLength() {
        return length;
    }
}
