/*
 * View model for one news category: name, id, picture and location.
 */
package com.dalmeno.newsapp.model;

import com.dalmeno.ui_component.TKViewModel;

public class NewsCategoryModel extends TKViewModel {
    public String picUrl;
    public String name;
    public String id;
    public int location;
}
