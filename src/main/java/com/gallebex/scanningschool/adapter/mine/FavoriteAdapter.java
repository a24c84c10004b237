/*
 * Shows the user's favorite videos with a selection mode for deleting them. Outside selection
 * mode, rows show month headers computed from each item's datetime, and a tap opens VideoActivity
 * for that video. showCheck(true) switches every row to a checkbox, and taps then toggle the
 * item's check flag. delete() gathers the checked items, encodes their book, section and video
 * indices into one string, and posts it. Only when the server answers status 0 does deleteData()
 * remove the checked items from the list and animate each removal.
 */
package com.gallebex.scanningschool.adapter.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallebex.scanningschool.R;
import com.gallebex.scanningschool.activity.ActivityCollector;
import com.gallebex.scanningschool.activity.login.LoginActivity;
import com.gallebex.scanningschool.activity.main.MainActivity;
import com.gallebex.scanningschool.activity.main.VideoActivity;
import com.gallebex.scanningschool.adapter.BaseAdapter;
import com.gallebex.scanningschool.adapter.BaseViewHolder;
import com.gallebex.scanningschool.adapter.SimpleAdapter;
import com.gallebex.scanningschool.bean.mine.MineList;
import com.gallebex.scanningschool.statistics.Statistics;
import com.gallebex.scanningschool.util.SpUtils;
import com.gallebex.scanningschool.util.ToastUtils;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteAdapter extends SimpleAdapter<MineList> implements BaseAdapter.OnItemClickListener {
    private Activity mContext;
    private List<MineList> mData;
    /**
     * Filled by delete() and cleared after a successful removal, so between those two points it
     * holds the items that were sent to the server.
     */
    List<MineList> checkData = new ArrayList<>();//存放要删除的item
    private boolean showCheck = false;
    private List<String> list = new ArrayList<>();
    /**
     * Holds the encoded id string built by delete() and read by doDelete(). It is reset to null
     * after success.
     */
    private String removes;

    public FavoriteAdapter(Activity context, List<MineList> data) {
        super(context, data, R.layout.template_favorite_list);
        mContext = context;
        mData = data;
        setOnItemClickListener(this);
        //1.将取出来的日期字符串转换为月份
        for (int i = 0; i < mData.size(); i++) {
            // An item whose datetime fails to parse is skipped, so its month keeps the bean's
            // existing value.
            SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date d1 = null;
            try {
                d1 = formatter2.parse(mData.get(i).getDatetime());
            } catch (ParseException e) {
                e.printStackTrace();
                continue;
            }
            Calendar cd = Calendar.getInstance();
            cd.setTime(d1);
            int month = cd.get(Calendar.MONTH) + 1;
            mData.get(i).setMonth(month);
        }
    }

    @Override
    public void bindData(BaseViewHolder holder, MineList data, int position) {
        ImageView draweeView = holder.getView(R.id.drawee_view);
        Picasso.with(mContext)
                .load(ActivityCollector.toBrowserCode(data
                        .getImage_url()))
                .tag("PhotoTag")
                .config(Bitmap.Config.RGB_565)
                .fit()
                .centerInside()
                .into(draweeView);
        holder.getTextView(R.id.tv_title).setText(data.getVideo_name());
        CheckBox mCheckbox = holder.getView(R.id.checkbox);
        // The checkbox reflects the item's flag on every bind, so a recycled row never shows
        // another item's selection.
        mCheckbox.setChecked(data.isCheck());
        // In selection mode the date header is hidden. The month-header logic below then runs only
        // when the header was made visible in the branch here.
        if (showCheck) {
            list.clear();
            mCheckbox.setVisibility(View.VISIBLE);
            holder.getView(R.id.tv_date).setVisibility(View.GONE);
        } else {
            mCheckbox.setVisibility(View.GONE);
            holder.getView(R.id.tv_date).setVisibility(View.VISIBLE);
        }
        if (holder.getView(R.id.tv_date).getVisibility() == View.VISIBLE) {
            if (position != 0) {
                // Consecutive items with the same month share one header. For months 5, 5, 6 only
                // the first and third rows show a header.
                if (mData.get(position).getMonth() == mData.get(position - 1).getMonth()) {
                    holder.getTextView(R.id.tv_date).setVisibility(View.GONE);
                } else {
                    holder.getTextView(R.id.tv_date).setVisibility(View.VISIBLE);
                    holder.getTextView(R.id.tv_date).setText(mData.get(position).getMonth() + "月");
                }
            } else {
                holder.getTextView(R.id.tv_date).setText(mData.get(position).getMonth() + "月");
            }
        }
    }

    /**
     * 全选
     *
     * @param isCheck 是否选中
     */
    public void checkAll(boolean isCheck) {
        checkAllListener(isCheck);
    }

    //全选功能
    public void checkAllListener(boolean isChecked) {
        // Sets every item's flag and notifies each index so each row rebinds its checkbox.
        int i = 0;
        for (MineList data : mData) {
            data.setCheck(isChecked);
            notifyItemChanged(i);
            i++;
        }
    }

    /**
     * 删除选中的条目
     */
    public void delete() {
        checkData.clear();
        Iterator<MineList> iterator = mData.iterator();
        while (iterator.hasNext()) {
            MineList data = iterator.next();
            if (data.isCheck()) {
                checkData.add(data);
            }
        }
        // Zero checked items only shows a toast and sends no request.
        if (checkData.size() < 1) {
            ToastUtils.show(mContext, "没有选择要删除的数据");
        } else if (checkData.size() < 2) {
            // A single item is encoded as book_section_video, for example 1_2_3.
            removes = checkData.get(0).getBook_index() + "_" + checkData.get(0).getSection_index() + "_" + checkData.get(0).getVideo_index();
            doDelete();
        } else {
            removes = checkData.get(0).getBook_index() + "_" + checkData.get(0).getSection_index() + "_" + checkData.get(0).getVideo_index();
            for (int i = 1; i < checkData.size(); i++) {
                // Further items are appended with an "a" separator. Items (1,2,3) and (4,5,6) give
                // 1_2_3a4_5_6.
                removes += "a" + checkData.get(i).getBook_index() + "_" + checkData.get(i).getSection_index() + "_" + checkData.get(i).getVideo_index();
            }
            doDelete();
        }
    }

    /**
     * Sends the encoded removes string with the user's phone number and access token. The local
     * list is left unchanged until the callback sees status 0, so a failed request keeps every
     * item on screen.
     */
    public void doDelete() {
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request;
        OkHttpClient.Builder ClientBuilder = new OkHttpClient.Builder();
        ClientBuilder.connectTimeout(6000, TimeUnit.SECONDS);//设置连接超时时间
        ClientBuilder.writeTimeout(6000, TimeUnit.SECONDS);//设置写入超时时间
        FormBody paramsBody = new FormBody.Builder()
                .add("phone_number", MainActivity.phone_number)
                .add("access_token", MainActivity.access_token)
                .add("removes", "" + removes)
                .build();
        request = new Request.Builder()
                .url("http://203.0.113.10:80/api/profile/collection_remove/")
                .addHeader("User-Agent", "android")
                .header("Content-Type", " charset=utf-8;")
                .post(paramsBody)
                .build();
        final Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            private String status;

            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    final String val = response.body().string();
                    // The counter starts from the Statistics value rather than the stored one,
                    // then the result is saved under cancel_collection_number.
                    int cancel_collection_number = Statistics.getInstance().cancel_collection_number;
                    cancel_collection_number++;
                    SpUtils.putInt(mContext, "cancel_collection_number", cancel_collection_number);
                    try {
                        JSONObject jsonObject = new JSONObject(val);
                        status = jsonObject.getString("status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                    // The list and adapter are changed on the UI thread, because notifyItemRemoved
                    // must run on the main thread.
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (status.equals("0")) {//获取成功
                                checkData.clear();
                                removes = null;
                                // deleteData() removes the items whose check flag is set.
                                deleteData();
                            } else if (status.equals("1")) {
                                ToastUtils.show(mContext, "该手机号正在其他地方登陆");
                                ActivityCollector.deletePass(mContext);
                                ActivityCollector.finishAll();
                                Intent intent = new Intent(mContext, LoginActivity.class);
                                mContext.startActivity(intent);
                            } else if (status.equals("2")) {
                                ToastUtils.show(mContext, "系统错误");
                            } else if (status.equals("3")) {
                                ToastUtils.show(mContext, "未找到该视频");
                            }
                        }
                    });
                }
            }
        });
    }

    //多选功能
    public void showCheck(boolean b) {
        // notifyDataSetChanged rebinds every row, so all checkboxes and date headers switch
        // together.
        showCheck = b;
        notifyDataSetChanged();
    }

    public void deleteData() {
        Iterator<MineList> iterator = mData.iterator();
        while (iterator.hasNext()) {
            MineList data = iterator.next();
            //删除已选中的数据
            if (data.isCheck()) {
                // The index is taken before removing, so each notification uses the position the
                // item has at that moment. With checked items at 1 and 3 in five rows, the first
                // removal reports 1. The second item has shifted to 2, so it reports 2.
                int position = mData.indexOf(data);
                iterator.remove();
                notifyItemRemoved(position);
            }
        }
    }

    public void setCheck(boolean b) {
        checkAll(b);
    }

    @Override
    public void onClick(View view, TextView textView, int position) {
        // In selection mode a tap only toggles the item's check flag and redraws that row.
        // Navigation happens only outside selection mode.
        if (showCheck) {
            MineList data = getItem(position);
            data.setCheck(!data.isCheck());
            notifyItemChanged(position);
        } else {
            Intent intent1 = new Intent(mContext, VideoActivity.class);
            // The three indices identify the video for VideoActivity; they are the same values
            // delete() encodes.
            intent1.putExtra("book_index", mData.get(position).getBook_index());
            intent1.putExtra("section_index", mData.get(position).getSection_index());
            intent1.putExtra("video_index", mData.get(position).getVideo_index());
            mContext.startActivity(intent1);
        }
    }

}
