/*
 * Lists section names in a RecyclerView and highlights one of them. Flags in isClicks, indexed by
 * adapter position, start out set for rows whose section index matches the static
 * VideoActivity.section_index. Tapping a row sets only that row's flag, redraws every row and then
 * passes the tap to the registered listener. The listener has to be registered before rows are
 * bound, because the click handler is attached only while a row is being bound.
 */
package com.gallebex.scanningschool.adapter.main;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallebex.scanningschool.R;
import com.gallebex.scanningschool.activity.main.VideoActivity;
import com.gallebex.scanningschool.bean.main.VideoList;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private List<VideoList> mDatas;
    private VideoList section;
    private OnItemClickListener mOnItemClickListener = null;
    /**
     * Holds one highlight flag per position. onBindViewHolder reads it and the click handler
     * rewrites it; setDatas can add flags but never removes any.
     */
    private List<Boolean> isClicks;

    public CategoryAdapter(Context context, List<VideoList> datas) {
        mInflater = LayoutInflater.from(context);
        this.mDatas = datas;
        isClicks = new ArrayList<>();
        for (int i = 0; i < mDatas.size(); i++) {
            if(VideoActivity.section_index==-1)
            {
                if(i==0)
                    isClicks.add(true);
                else
                    isClicks.add(false);
            }
            // A row is highlighted when its section index equals the one VideoActivity holds
            // statically. For example, with section_index 3 only the row whose getSection_index()
            // returns 3 is flagged.
            if (mDatas.get(i).getSection_index()==(VideoActivity.section_index)) {
                isClicks.add(true);
            } else {
                isClicks.add(false);
            }
        }
    }

    /**
     * Only the list reference changes; isClicks keeps the flags built in the constructor (rows
     * beyond them get unflagged ones) and no notify call is made here.
     */
    public void setDatas(List<VideoList> mDatas) {
        this.mDatas = mDatas;
        while (isClicks.size() < mDatas.size())
            isClicks.add(false);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, TextView name, int position);
    }

    /**
     * Rows bound before this call get no click handler until they are bound again.
     */
    public void setOnItemClickLitener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = mInflater.inflate(R.layout.template_category_list,
                viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);

        viewHolder.Section_name = (TextView) view
                .findViewById(R.id.cat_list);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        // section is a shared field overwritten on every bind and holds only the row being
        // bound.
        section = mDatas.get(position);

        viewHolder.Section_name.setText(section.getSection_name());
        // The tag lets code that holds only the row view reach its name TextView.
        viewHolder.itemView.setTag(viewHolder.Section_name);
        //设置颜色
        if (isClicks.get(position)) {
            // Both branches set a color because a recycled holder would otherwise keep the
            // previous row's color.
            viewHolder.Section_name.setTextColor(Color.parseColor("#b1c534"));
        } else {
            viewHolder.Section_name.setTextColor(Color.parseColor("#000000"));
        }
        // 如果设置了回调，则设置点击事件
        if (mOnItemClickListener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Every flag is cleared before the tapped one is set, so exactly one row ends
                    // up flagged. notifyDataSetChanged then rebinds all rows, which repaints the
                    // old highlight black.
                    for (int i = 0; i < isClicks.size(); i++) {
                        isClicks.set(i, false);
                    }
                    isClicks.set(position, true);
                    notifyDataSetChanged();
                    // The listener runs after the flags have changed, so the new highlight is
                    // already recorded in the adapter when it is called.
                    mOnItemClickListener.onItemClick(viewHolder.itemView, viewHolder.Section_name,
                            position);
                }
            });

        }

    }


    /**
     * Section_name is filled in by onCreateViewHolder, not by this constructor.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView Section_name;

        public ViewHolder(View itemView) {
            super(itemView);
        }

    }

}
