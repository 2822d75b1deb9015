/*
 * Supplies the text that a picker shows for one data item.
 */
package com.dalmeno.newsapp.picker;

/**
 * for PickerView
 */
public interface IPickerViewData {
    String getPickerViewText();
}
