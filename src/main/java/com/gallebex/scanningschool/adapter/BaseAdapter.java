/*
 * Generic RecyclerView adapter that inflates one layout per row, passes each row's item to the
 * subclass's bindData, and reports row clicks through an optional listener. The data list is held
 * by reference and edited in place by refreshData and loadMoreData, which then notify the
 * RecyclerView.
 */
package com.gallebex.scanningschool.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * RecyclerView 适配器基类：一种条目布局，数据列表 mData，条目点击回调。
 */
public abstract class BaseAdapter<T, H extends BaseViewHolder> extends RecyclerView.Adapter<BaseViewHolder> {

    protected Context mContext;
    protected List<T> mData;
    protected int mLayoutResId;
    /**
     * Read at click time, so a listener set after the rows exist still receives clicks.
     */
    private OnItemClickListener mOnItemClickListener = null;

    public interface OnItemClickListener {
        /**
         * @param view     被点击的条目
         * @param textView 没有调用处读它，总是 null
         * @param position 条目位置
         */
        void onClick(View view, TextView textView, int position);
    }

    public BaseAdapter(Context context, List<T> data, int layoutResId) {
        mContext = context;
        mData = data;
        mLayoutResId = layoutResId;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(mLayoutResId, parent, false);
        final BaseViewHolder holder = new BaseViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured when the holder is
                // created, because holders are reused. NO_POSITION during layout changes is
                // ignored.
                int position = holder.getLayoutPosition();
                if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onClick(v, null, position);
                }
            }
        });
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Unchecked cast to H; onCreateViewHolder in this class creates plain BaseViewHolder
        // instances.
        bindData((H) holder, getItem(position), position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mData == null ? 0 : mData.size();
    }

    public T getItem(int position) {
        return mData.get(position);
    }

    /**
     * 换成新的数据（在原列表上替换内容，子类保存的同一列表引用随之更新）
     */
    public void refreshData(List<T> data) {
        // Passing the current list itself skips the clear, which would otherwise empty the list
        // before addAll. Null data leaves the list empty. mData must be non-null here.
        if (data != mData) {
            mData.clear();
            if (data != null) {
                mData.addAll(data);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 在末尾追加数据
     */
    public void loadMoreData(List<T> data) {
        if (data != null && data.size() > 0) {
            // The start is taken before addAll, so with 10 rows and 5 new ones the inserted range
            // is positions 10 to 14.
            int start = mData.size();
            mData.addAll(data);
            notifyItemRangeInserted(start, data.size());
        }
    }

    public abstract void bindData(H holder, T data, int position);
}
