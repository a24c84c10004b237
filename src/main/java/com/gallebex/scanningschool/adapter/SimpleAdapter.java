/*
 * Fixes the holder type to BaseViewHolder, so subclasses supply only the item type, the layout and
 * bindData.
 */
package com.gallebex.scanningschool.adapter;

import android.content.Context;

import java.util.List;

/**
 * 使用 BaseViewHolder 的单布局适配器，子类只需实现 bindData。
 */
public abstract class SimpleAdapter<T> extends BaseAdapter<T, BaseViewHolder> {

    public SimpleAdapter(Context context, List<T> data, int layoutResId) {
        super(context, data, layoutResId);
    }
}
