package com.dalmeno.newsapp.bean;

/**
 * 栏目: one section shown in the horizontal section strip.
 */
public class SectionBean {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
