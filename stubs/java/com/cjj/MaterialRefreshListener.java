/*
 * Stand-in for com.cjj.MaterialRefreshListener (MaterialRefreshLayout library, not served here):
 * what a pull on the refresh layout asks of the app.
 */
package com.cjj;

public abstract class MaterialRefreshListener {

    public abstract void onRefresh(MaterialRefreshLayout materialRefreshLayout);
}
