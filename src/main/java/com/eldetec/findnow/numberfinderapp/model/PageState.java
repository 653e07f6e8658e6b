package com.eldetec.findnow.numberfinderapp.model;

/**
 * A theme choice: primary colour (pageSize) and accent colour (pageIndex) resource ids, its
 * name (token) and whether it is the theme in use (loading).
 */
public class PageState {

    private int pageSize;
    private int pageIndex;
    private String token;
    private boolean loading;

    public int getPageSize() {
        return pageSize;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public String getToken() {
        return token;
    }

    public boolean isLoading() {
        return loading;
    }

    public PageState(int pageSize, int pageIndex, String token, boolean loading) {
        this.pageSize = pageSize;
        this.pageIndex = pageIndex;
        this.token = token;
        this.loading = loading;
    }
}
