/*
 * Shows a RecyclerView list of videos. Each row has a title, a Picasso-loaded thumbnail, up, down
 * and comment counts, and icons that follow the row's up and down status. A list of Boolean flags
 * indexed by position, built from VideoActivity.video_index, decides which title is highlighted. A
 * click moves the flag to that row, repaints the list and then calls the listener. addData,
 * clearData and refreshData change the backing list and send per-item notifications, while up
 * posts the user and video indices to a given URL and handles the JSON status on the UI thread.
 */
package com.gallebex.scanningschool.adapter.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallebex.scanningschool.R;
import com.gallebex.scanningschool.activity.ActivityCollector;
import com.gallebex.scanningschool.activity.login.LoginActivity;
import com.gallebex.scanningschool.activity.main.MainActivity;
import com.gallebex.scanningschool.activity.main.VideoActivity;
import com.gallebex.scanningschool.bean.main.VideoList2;
import com.gallebex.scanningschool.util.ToastUtils;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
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

public class CategoryVideoListAdapter extends RecyclerView.Adapter<CategoryVideoListAdapter.ViewHolder> {

    private Activity mContext;
    private LayoutInflater mInflater;
    private List<VideoList2> mDatas;
    private VideoList2 data;
    private OnItemClickListener mOnItemClickListener = null;
    private List<Boolean> isClicks;
    /**
     * Both fields are overwritten in each onCreateViewHolder, so they point only at the icons of
     * the most recently created row.
     */
    private ImageView zan, cai;

    public interface OnItemClickListener {
        void onItemClick(View view, TextView name, int position);
    }

    public CategoryVideoListAdapter(Activity context, List<VideoList2> datas) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
        this.mDatas = datas;
        isClicks = new ArrayList<>();
        for (int i = 0; i < mDatas.size(); i++) {
            if (VideoActivity.video_index == -1) {
                if (i == 0)
                    isClicks.add(true);
                else
                    isClicks.add(false);
            }
            // A row is flagged when its video index equals VideoActivity.video_index. For example,
            // with video_index 5 only the row whose getVideo_index() returns 5 is highlighted.
            if (mDatas.get(i).getVideo_index() == (VideoActivity.video_index)) {
                isClicks.add(true);
            } else {
                isClicks.add(false);
            }
        }
    }

    public void setOnItemClickLitener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = mInflater.inflate(R.layout.template_category_wares,
                viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);

        viewHolder.name = (TextView) view
                .findViewById(R.id.cat_text_title);
        viewHolder.zan = (TextView) view.findViewById(R.id.tv_zan);
        viewHolder.cai = (TextView) view.findViewById(R.id.tv_cai);
        viewHolder.comment = (TextView) view.findViewById(R.id.tv_comment);
        viewHolder.im_cai = (ImageView) view.findViewById(R.id.im_cai);
        viewHolder.im_zan = (ImageView) view.findViewById(R.id.im_zan);
        viewHolder.draweeView = (ImageView) view
                .findViewById(R.id.drawee_view);
        viewHolder.lcai=(LinearLayout) view.findViewById(R.id.cai);
        viewHolder.lzan=(LinearLayout) view.findViewById(R.id.zan);
        cai = viewHolder.im_cai;
        zan = viewHolder.im_zan;
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {

        viewHolder.name.setText(mDatas.get(position).getVideo_name());
        // The thumbnail URL goes through ActivityCollector.toBrowserCode before loading. The
        // PhotoTag tag groups these requests so they can be paused or cancelled together. RGB_565
        // uses 2 bytes per pixel instead of 4, and fit() with centerInside() scales the image into
        // the view's bounds without cropping.
        Picasso.with(mContext)
                .load(ActivityCollector.toBrowserCode(mDatas.get(position).getImage_url()))
                .tag("PhotoTag")
                .config(Bitmap.Config.RGB_565)
                .fit().centerInside().into(viewHolder.draweeView);
        viewHolder.name.setText(mDatas.get(position).getVideo_name());
        // String concatenation turns each count into text before it is displayed.
        viewHolder.zan.setText(mDatas.get(position).getUp() + "");
        viewHolder.cai.setText(mDatas.get(position).getDown() + "");
        viewHolder.comment.setText(mDatas.get(position).getComment() + "");

        // A status of 0 shows the unchecked icon and any other value shows the checked one. Both
        // branches set an image because recycled holders keep the last row's icons.
        if(mDatas.get(position).getUp_status()==0){
            viewHolder.im_zan.setImageResource(R.mipmap.zan_no);
        }
        else {
            viewHolder.im_zan.setImageResource(R.mipmap.zan_check);
        }
        if(mDatas.get(position).getDown_status()==0){
            viewHolder.im_cai.setImageResource(R.mipmap.cai_no);
        }
        else
            viewHolder.im_cai.setImageResource(R.mipmap.cai_check);
        viewHolder.itemView.setTag(viewHolder.name);
        //设置颜色
        if (isClicks.get(position)) {
            // Flagged rows get the highlight color and all others black, so a recycled holder
            // never keeps a stale color.
            viewHolder.name.setTextColor(Color.parseColor("#b1c534"));
        } else {
            viewHolder.name.setTextColor(Color.parseColor("#000000"));
        }
        // 如果设置了回调，则设置点击事件
        if (mOnItemClickListener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Every flag is cleared before the tapped one is set, so exactly one row is
                    // highlighted afterwards. notifyDataSetChanged rebinds all rows and then the
                    // listener is told of the tap.
                    for (int i = 0; i < isClicks.size(); i++) {
                        isClicks.set(i, false);
                    }
                    isClicks.set(position, true);
                    notifyDataSetChanged();
                    mOnItemClickListener.onItemClick(viewHolder.itemView, viewHolder.name,
                            position);
                }
            });

        }

    }

    /**
     * Sends the phone number and token from MainActivity, the book and section indices from
     * VideoActivity, and video_index1 as a form POST to up_url. The call is asynchronous, so this
     * method returns before any reply arrives. The outcome shows up only through toasts or the
     * move to the login screen.
     */
    public void up(final int video_index1, String up_url)
    {
        OkHttpClient client = new OkHttpClient();
        OkHttpClient.Builder ClientBuilder = new OkHttpClient.Builder();
        ClientBuilder.connectTimeout(1000, TimeUnit.SECONDS);
        ClientBuilder.writeTimeout(1000, TimeUnit.SECONDS);
        FormBody paramsBody = new FormBody.Builder()
                .add("phone_number",MainActivity.phone_number)
                .add("access_token",MainActivity.access_token)
                .add("book_index",VideoActivity.book_index+"")
                .add("section_index",VideoActivity.section_index+"")
                .add("video_index",video_index1+"")
                .build();
        Log.d("xxx", "run: "+VideoActivity.book_index+ VideoActivity.section_index+video_index1);
        final Request request = new Request.Builder()
                .url(up_url)
                .addHeader("User-Agent", "android")
                .header("Content-Type", " charset=utf-8;")
                .post(paramsBody)
                .build();
        // enqueue runs these callbacks on an OkHttp worker thread, not on the UI thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            // status is assigned on the network thread before runOnUiThread is called, and the
            // posted Runnable reads it afterwards.
            private String status;

            @Override
            public void onResponse(Call call, final Response response) throws IOException {

                // Non-2xx replies, and bodies without a JSON status, are ignored. string() reads the
                // body once and closes it.
                if (response.isSuccessful()) {
                    String s = response.body().string();//输入流转换为字符串
                    try {
                        status = new JSONObject(s).getString("status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                    // Toasts and activity starts have to run on the main thread, so the result is
                    // handed back through the Activity.
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Status 1 shows a toast saying the number is logged in elsewhere,
                            // calls ActivityCollector.deletePass and finishAll, and then opens
                            // LoginActivity. Statuses 2 and 3 only show error toasts, and 0 does
                            // nothing.
                            if (status.equals("0")) {

                            } else if (status.equals("1")) {
                                ToastUtils.show(mContext, "该手机号正在其他地方登陆");
                                ActivityCollector.deletePass(mContext);
                                ActivityCollector.finishAll();
                                mContext.startActivity(new Intent(mContext, LoginActivity.class));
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



    /**
     * The view references are looked up once in onCreateViewHolder, so binding a row needs no
     * findViewById calls.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name, zan, comment, cai;
        ImageView im_zan, im_cai, draweeView;
        LinearLayout lcai,lzan;

        public ViewHolder(View itemView) {
            super(itemView);
        }

    }

    /**
     * Removing through the iterator avoids a ConcurrentModificationException. Elements go from the
     * front, so indexOf returns 0 on each pass: for [A, B, C] three notifyItemRemoved(0) calls
     * follow. isClicks is not touched here.
     */
    public void clearData() {
        if (mDatas != null && mDatas.size() > 0) {
            for (Iterator<VideoList2> iterator = mDatas.iterator(); iterator.hasNext(); ) {
                VideoList2 video = iterator.next();
                int position = mDatas.indexOf(video);
                iterator.remove();

                notifyItemRemoved(position);
            }
        }
    }

    public void addData(List<VideoList2> datas) {
        // New items go to the top of the list.
        addData(0, datas);
    }

    /**
     * Every item goes to the same position, so the batch lands in reverse order: adding [X, Y] at
     * 0 to [A] gives [Y, X, A]. Each new row gets an unflagged entry at the same index, which
     * keeps later flags paired with their rows.
     */
    public void addData(int position, List<VideoList2> datas) {
        if (datas != null && datas.size() > 0) {
            for (VideoList2 video : datas) {
                mDatas.add(position, video);
                isClicks.add(position, false);

                notifyItemInserted(position);
            }
        }
    }

    /**
     * Old rows are removed first. datas then becomes the backing list itself, not a copy, and flags
     * are rebuilt against VideoActivity.video_index. A null or empty datas leaves the adapter empty.
     */
    public void refreshData(List<VideoList2> datas) {
        // clearData announces the removals against the old list before the flags and the list are
        // replaced.
        clearData();
        isClicks.clear();
        if (datas != null && datas.size() > 0) {
            mDatas = datas;
            isClicks = new ArrayList<>();
            for (int i = 0, size = datas.size(); i < size; i++) {
                if (VideoActivity.video_index == -1) {
                    if (i == 0)
                        isClicks.add(true);
                    else
                        isClicks.add(false);

                }
                if (mDatas.get(i).getVideo_index() == (VideoActivity.video_index)) {
                    isClicks.add(true);
                } else {
                    isClicks.add(false);
                }
                // Each row is announced after the list swap, so positions match datas.
                notifyItemInserted(i);
            }
        }

    }
}
