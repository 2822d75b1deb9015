/*
 * Contract for objects filled from an untyped payload through SetData.
 */
package com.dalmeno.newsapp.custom;

public interface DatableObject {
    public void SetData(Object data);
}
