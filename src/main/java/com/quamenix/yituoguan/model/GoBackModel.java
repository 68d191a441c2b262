/*
 * Holds what one back press should do in MainActivity.goBack: how many WebView history steps to
 * take (index), the title to show afterwards, and whether the home banner returns.
 */
package com.quamenix.yituoguan.model;

/**
 * 页面返回参数：返回步数、返回后的标题、是否回到首页横幅
 */
public class GoBackModel {

    private int index;
    private String title;
    private boolean homePage;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isHomePage() {
        return homePage;
    }

    public void setHomePage(boolean homePage) {
        this.homePage = homePage;
    }
}
