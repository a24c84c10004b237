/*
 * Shows one video comment with its replies, and lets a signed-in user post a reply, answer a
 * specific reply or toggle a like on the comment. onCreate reads the comment index, and when the
 * "tab" extra is 1 it also copies the book, section and video indices into VideoActivity's static
 * fields. getComment then loads the page: showFirstView fills the header and showView builds the
 * reply list. Tapping a reply stores its reply_index and pre-fills the input, so onClick can send
 * a nested reply. MainActivity.sign marks guest mode and blocks input, replies and likes. Any
 * response with status "1" clears the saved password, closes all activities and opens login.
 */
package com.gallebex.scanningschool.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallebex.scanningschool.R;
import com.gallebex.scanningschool.activity.ActivityCollector;
import com.gallebex.scanningschool.activity.BaseActivity;
import com.gallebex.scanningschool.activity.login.LoginActivity;
import com.gallebex.scanningschool.adapter.BaseAdapter;
import com.gallebex.scanningschool.adapter.decoration.DividerItemDecoration;
import com.gallebex.scanningschool.adapter.main.CommentReplyAdapter;
import com.gallebex.scanningschool.bean.main.CommentReply;
import com.gallebex.scanningschool.bean.main.CommentReplyPage;
import com.gallebex.scanningschool.http.OkHttpHelper;
import com.gallebex.scanningschool.http.simpleCallBack;
import com.gallebex.scanningschool.statistics.Statistics;
import com.gallebex.scanningschool.util.SpUtils;
import com.gallebex.scanningschool.util.ToastUtils;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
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
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/***
 * 评论详情界面
 */
public class CommentActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Static and shared across instances; set in onCreate from the "comment_index" extra (0 if
     * absent) and sent as "comment_index" in all three requests.
     */
    public static int comment_index;
    @ViewInject(R.id.drawee_view)
    private CircleImageView draweeView;
    @ViewInject(R.id.recycler_view_bottom)
    private RecyclerView recyclerView_bottom; //回复列表
    @ViewInject(R.id.text_comment)
    private TextView tv_comment; //评论
    @ViewInject(R.id.text_title)
    private TextView tv_name; //昵称
    @ViewInject(R.id.tv_time)
    private TextView tv_time; //时间
    @ViewInject(R.id.tv_zan)
    private TextView tv_zan; //评论点赞数
    @ViewInject(R.id.im_zan)
    private ImageView im_zan; //点赞
    @ViewInject(R.id.im_send)
    private ImageView im_send; //发送按钮
    @ViewInject(R.id.im_back)
    private RelativeLayout im_back;
    @ViewInject(R.id.et_comment_big)
    private EditText text; //回复该评论 输入框
    private String reply;  //回复内容
    private String comment_text;
    /**
     * Used only by getComment; reply and upFirst each build their own OkHttpClient.
     */
    OkHttpHelper helper = OkHttpHelper.getInstance(5);
    private CommentReplyAdapter adapter;
    /**
     * Local like state for the comment: set from upvote_status in showFirstView and flipped by
     * upFirst's success branch. It is not re-read from the server after a toggle.
     */
    private boolean iszan;
    /**
     * Set only by tapping a reply item and kept until another reply is tapped, so onClick also
     * checks the "回复" prefix before treating a send as a nested reply.
     */
    private int reply_index = 0;//0代表当前评论，非0代表对回复进行的评论
    private String reply_content;
    /**
     * Start of the visible period; onStop subtracts it to get the seconds spent on this page.
     */
    private long onResumeTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        // Must run before initview and before any callback touches the annotated fields, which
        // stay null until injection.
        x.view().inject(this);
        MobclickAgent.onEvent(CommentActivity.this, "CommentActivity");
        // Keeps the soft keyboard closed when the page opens, even though the reply box is on
        // screen.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        comment_index = getIntent().getIntExtra("comment_index", 0);
        // Only when opened with tab == 1 are the indices overwritten; otherwise VideoActivity's
        // current static values identify the video in every request from this page.
        if (getIntent().getIntExtra("tab", 0) == 1) {
            VideoActivity.book_index = getIntent().getIntExtra("book_index", 0);
            VideoActivity.section_index = getIntent().getIntExtra("section_index", 0);
            VideoActivity.video_index = getIntent().getIntExtra("video_index", 0);
        }
        initview();
        // initview runs first so the guest lock on the input is in place before the asynchronous
        // load starts.
        getComment();

    }

    private void initview() {
        //隐藏键盘
        findViewById(R.id.layout_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });

        im_back.setOnClickListener(this);
        im_send.setOnClickListener(this);

        //判断是否游客身份(是：不能进行评论)
        if (MainActivity.sign.equals("false")) {
            text.setFocusable(false);
            text.setFocusableInTouchMode(false);
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //统计
                    Statistics.getInstance().touchs.put("9_8", ++Statistics.getInstance().play_8);
                    // The whole counter map is persisted under "touchs" after each increment, so
                    // counts survive a restart.
                    SpUtils.putHashMap(getApplicationContext(), "touchs", Statistics.getInstance().touchs);
                }
            });

            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
            ToastUtils.show(CommentActivity.this, "当前为游客状态，不能进行评论");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_back: {
                finish();
                break;
            }
            case R.id.im_send: {
                //统计
                Statistics.getInstance().touchs.put("9_9", ++Statistics.getInstance().play_9);
                SpUtils.putHashMap(getApplicationContext(), "touchs", Statistics.getInstance().touchs);

                // The send path reads the raw input text; a non-empty text is required before any
                // request is built.
                reply_content = text.getText().toString();
                //判断是否是对回复进行的评论
                if (!TextUtils.isEmpty(reply_content)) {
                    // Nested reply only when a reply was tapped and the text still starts with
                    // "回复", e.g. "回复A:hello" after tapping A's reply. If the user deleted the
                    // prefix, the text is sent as a plain reply to the comment without
                    // "reply_index".
                    if (reply_index != 0 && reply_content.indexOf("回复") == 0) {
                        FormBody paramsBody = new FormBody.Builder()
                                .add("phone_number", MainActivity.phone_number)
                                .add("access_token", MainActivity.access_token)
                                .add("book_index", VideoActivity.book_index + "")
                                .add("section_index", VideoActivity.section_index + "")
                                .add("video_index", VideoActivity.video_index + "")
                                .add("comment_index", comment_index + "")
                                .add("reply_index", reply_index + "")
                                .add("reply_content", reply_content)
                                .build();
                        reply(paramsBody);
                    } else {
                        FormBody paramsBody = new FormBody.Builder()
                                .add("phone_number", MainActivity.phone_number)
                                .add("access_token", MainActivity.access_token)
                                .add("book_index", VideoActivity.book_index + "")
                                .add("section_index", VideoActivity.section_index + "")
                                .add("video_index", VideoActivity.video_index + "")
                                .add("comment_index", comment_index + "")
                                .add("reply_content", reply_content)
                                .build();
                        reply(paramsBody);
                    }
                } else {
                    ToastUtils.show(this, "评论不能为空");
                }
                break;
            }
        }
    }

    /**
     * 提交回复
     */
    public void reply(FormBody paramsBody) {
        // A fresh client per send with 3-second connect and write timeouts; the read timeout keeps
        // OkHttp's default.
        OkHttpClient.Builder ClientBuilder = new OkHttpClient.Builder();
        ClientBuilder.connectTimeout(3, TimeUnit.SECONDS);//设置连接超时时间
        ClientBuilder.writeTimeout(3, TimeUnit.SECONDS);//设置写入超时时间
        OkHttpClient client = ClientBuilder.build();

        Request request = new Request.Builder()
                .url("http://203.0.113.10:80/api/resource/reply_add/")
                .addHeader("User-Agent", "android")
                .header("Content-Type", " charset=utf-8;")
                .post(paramsBody)
                .build();
        // enqueue runs the call off the main thread, so every view or toast update below goes
        // through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            // Carries the parsed status from the background callback into the UI runnable.
            private String status;

            @Override
            public void onFailure(Call call, IOException e) {
                CommentActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(CommentActivity.this, "网络不给力");
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (response.isSuccessful()) {
                    // The response body can be read only once, so it is kept in val for parsing.
                    String val = response.body().string();

                    try {
                        JSONObject jsonObject = new JSONObject(val);
                        status = jsonObject.getString("status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Unparsable JSON or a missing "status" key is handled like a network
                        // failure and shows the same toast.
                        onFailure(call, new IOException(e));
                        return;
                    }
                    CommentActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Status "0" closes the page after a successful post. Any status other
                            // than "0" to "3" does nothing visible.
                            if (status.equals("0")) { //回复成功
                                finish();
                                ToastUtils.show(CommentActivity.this, "评论已发送");
                            } else if (status.equals("1")) {
                                ToastUtils.show(CommentActivity.this, "该手机号正在其他地方登陆");
                                // Removes the saved password before returning to login, so the
                                // user is not signed in again automatically.
                                ActivityCollector.deletePass(CommentActivity.this);
                                ActivityCollector.finishAll();
                                startActivity(new Intent(CommentActivity.this, LoginActivity.class));
                            } else if (status.equals("2")) {
                                ToastUtils.show(CommentActivity.this, "系统错误");
                            } else if (status.equals("3")) {
                                ToastUtils.show(CommentActivity.this, "未找到该视频");
                            }
                        }
                    });
                } else {
                    // Non-2xx responses also go to onFailure, e.g. "HTTP 500" shows the network
                    // toast.
                    onFailure(call, new IOException("HTTP " + response.code()));
                }
            }
        });
    }

    /***
     * 获取视频资源的评论列表
     */
    public void getComment() {
        String Url;
        // Signed-in requests carry phone number and token; guests query with only the four
        // indices.
        if (MainActivity.sign.equals("true")) {
            Url = "http://203.0.113.10:80/api/resource/reply_list/?" +
                    "phone_number=" + MainActivity.phone_number +
                    "&access_token=" + MainActivity.access_token +
                    "&book_index=" + VideoActivity.book_index +
                    "&section_index=" + VideoActivity.section_index +
                    "&video_index=" + VideoActivity.video_index +
                    "&comment_index=" + comment_index;
        } else {
            Url = "http://203.0.113.10:80/api/resource/reply_list/?" +
                    "book_index=" + VideoActivity.book_index +
                    "&section_index=" + VideoActivity.section_index +
                    "&video_index=" + VideoActivity.video_index +
                    "&comment_index=" + comment_index;
        }
        // simpleCallBack parses the body into CommentReplyPage<CommentReply> before onSuccess is
        // called.
        helper.get(Url, new simpleCallBack<CommentReplyPage<CommentReply>>(this) {
            @Override
            public void onSuccess(Call call, Response response, CommentReplyPage<CommentReply> data) {
                if (data.getStatus().equals("0")) {
                    // The comment header is filled even when there are no replies.
                    showFirstView(data); //显示评论内容
                    // With zero replies no adapter is set, so the list stays empty and item clicks
                    // cannot change reply_index.
                    if (data.getReplies().size() > 0) {
                        showView(data.getReplies()); //显示回复列表
                    }
                } else if (data.getStatus().equals("1")) {
                    ToastUtils.show(CommentActivity.this, "该手机号正在其他地方登陆");
                    ActivityCollector.deletePass(CommentActivity.this);
                    ActivityCollector.finishAll();
                    startActivity(new Intent(CommentActivity.this, LoginActivity.class));
                } else if (data.getStatus().equals("2")) {
                    ToastUtils.show(CommentActivity.this, "系统错误");
                } else if (data.getStatus().equals("3")) {
                    ToastUtils.show(CommentActivity.this, "未找到该视频");
                }
            }

            @Override
            public void onError(Call call, Response response, int code, Exception e) {
                ToastUtils.show(CommentActivity.this, "网络不给力啊");
            }
        });
    }

    /**
     * 回复列表显示
     *
     * @param data
     */
    private void showView(final List<CommentReply> data) {
        // The adapter gets the server's list; clicks index into that same list by position.
        adapter = new CommentReplyAdapter(this, data);
        adapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onClick(View view, TextView textView, int position) {
                //统计
                Statistics.getInstance().touchs.put("9_17", ++Statistics.getInstance().play_17);
                SpUtils.putHashMap(getApplicationContext(), "touchs", Statistics.getInstance().touchs);

                // Signed-in users get "回复" + nickname + ":" in the box, with the cursor at the
                // end; this prefix is what onClick checks for a nested reply.
                if (MainActivity.sign.equals("true")) {
                    reply_index = data.get(position).getReply_index();
                    comment_text = data.get(position).getNickname() + "";

                    text.setText("回复" + comment_text + ":");
                    // Placing the cursor after the prefix lets the user type the reply right away.
                    text.setSelection(text.getText().length());

                    //统计
                    int sub_reply = Statistics.getInstance().sub_reply;
                    sub_reply++;
                    SpUtils.putInt(getApplicationContext(), "sub_reply", sub_reply);
                } else {
                    ToastUtils.show(CommentActivity.this, "当前为游客状态，不能进行评论");
                }
            }
        });
        // Any touch on the list hides the keyboard; returning false lets scrolling and item clicks
        // proceed.
        recyclerView_bottom.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return false;
            }
        });
        recyclerView_bottom.setAdapter(adapter);
        recyclerView_bottom.setLayoutManager(new LinearLayoutManager(this));
        recyclerView_bottom.setItemAnimator(new DefaultItemAnimator());
        // A divider decoration is added each time showView runs; getComment calls it at most once
        // per load.
        recyclerView_bottom.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
    }

    /**
     * 显示评论内容
     *
     * @param data
     */
    private void showFirstView(CommentReplyPage data) {
        tv_name.setText(data.getNickname());
        tv_zan.setText(data.getUpvote() + ""); //赞数

        tv_comment.setText(data.getContent());

        // The portrait URL passes through ActivityCollector.toBrowserCode before Picasso loads it
        // asynchronously into the round image.
        Picasso.with(this)
                .load(ActivityCollector.toBrowserCode(data.getPortrait_url()))
                .into(draweeView);

        // The current time is formatted and parsed back so both dates lose milliseconds and are
        // compared at second precision.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String str = formatter.format(curDate);//当前时间

        try {
            Date date = formatter.parse(str);
            // The server datetime must match "yyyy-MM-dd HH:mm:ss"; otherwise parse throws, the
            // catch below swallows it and tv_time keeps its layout text.
            Date d1 = formatter.parse(data.getDatetime());
            //毫秒ms
            long diff = date.getTime() - d1.getTime(); //当前日期 - 评论日期
            // Splits the gap into whole days, hours and minutes, e.g. diff 90,061,000 ms gives
            // days 1, hours 1, minutes 1.
            long days = diff / (1000 * 60 * 60 * 24); //看是否超过1天
            long hours = (diff - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60); //是否超过一小时
            long minutes = (diff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60)) / (1000 * 60);

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(d1);
            calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);

            String day_s = day + "";
            String month_s = month + "";
            String hour_s = hour + "";
            String minute_s = minute + "";
            // Because long division truncates toward zero, hours is negative only when the comment
            // time is at least one hour after device time; every other case shows the comment's
            // own date.
            if (hours < 0) {
                tv_time.setText(minutes + "分钟前");
            } else {
                // Zero-pads each field to two digits, e.g. March 5 at 9:07 gives "03-05  09:07".
                if (day < 10) {
                    day_s = "0" + day_s;
                }
                if (hour < 10) {
                    hour_s = "0" + hour_s;
                }
                if (minute < 10) {
                    minute_s = "0" + minute_s;
                }
                if (month < 10) {
                    month_s = "0" + month_s;
                }
                tv_time.setText(month_s + "-" + day_s + "  " + hour_s + ":" + minute_s);
            }
        } catch (Exception e) {

        }

        //是否点赞
        if (data.getUpvote_status() == 0) {
            im_zan.setImageResource(R.mipmap.zan_no);
            iszan = false;
        } else {
            im_zan.setImageResource(R.mipmap.zan_check);
            iszan = true;
        }

        // The like listener is attached only after a successful load, so liking is impossible
        // before data arrives.
        im_zan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //统计
                Statistics.getInstance().touchs.put("9_10", ++Statistics.getInstance().play_10);
                SpUtils.putHashMap(getApplicationContext(), "touchs", Statistics.getInstance().touchs);

                if (MainActivity.sign.equals("true")) {
                    //请求点赞
                    upFirst(comment_index);
                } else {
                    ToastUtils.show(CommentActivity.this, "当前为游客状态，不能进行此操作");
                }
            }
        });
    }

    /**
     * 点赞
     */
    public void upFirst(int comment_index) {
        // 1-second connect and write timeouts; onFailure is empty, so a failed like leaves icon
        // and count unchanged without a message.
        OkHttpClient.Builder ClientBuilder = new OkHttpClient.Builder();
        ClientBuilder.connectTimeout(1, TimeUnit.SECONDS);//设置连接超时时间
        ClientBuilder.writeTimeout(1, TimeUnit.SECONDS);//设置写入超时时间
        OkHttpClient client = ClientBuilder.build();

        FormBody paramsBody = new FormBody.Builder()
                .add("phone_number", MainActivity.phone_number)
                .add("access_token", MainActivity.access_token)
                .add("book_index", VideoActivity.book_index + "")
                .add("section_index", VideoActivity.section_index + "")
                .add("video_index", VideoActivity.video_index + "")
                .add("comment_index", comment_index + "")
                .build();

        Request request = new Request.Builder()
                .url("http://203.0.113.10:80/api/resource/comment_upvote/")
                .addHeader("User-Agent", "android")
                .header("Content-Type", " charset=utf-8;")
                .post(paramsBody)
                .build();
        // Only a 2xx response with parsable JSON reaches the UI update; anything else is dropped.
        client.newCall(request).enqueue(new Callback() {
            private String status;

            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (response.isSuccessful()) {
                    String val = response.body().string();
                    try {
                        JSONObject jsonObject = new JSONObject(val);
                        status = jsonObject.getString("status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }

                    CommentActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (status.equals("0")) {
                                // The toggle is computed locally from iszan, not from the
                                // response, e.g. liked with count "5" becomes unliked with "4".
                                iszan = !iszan;
                                //判断是否点赞
                                if (iszan == true) {
                                    im_zan.setImageResource(R.mipmap.zan_check);
                                    // The count is parsed back from the TextView, so it must still
                                    // hold the integer that showFirstView wrote.
                                    tv_zan.setText((Integer.valueOf(tv_zan.getText().toString()) + 1) + "");
                                } else {
                                    im_zan.setImageResource(R.mipmap.zan_no);
                                    // Unliking at "0" keeps the count at 0 instead of going
                                    // negative.
                                    if (!tv_zan.getText().toString().equals("0")) {
                                        tv_zan.setText((Integer.valueOf(tv_zan.getText().toString()) - 1) + "");
                                    }
                                }
                            } else if (status.equals("1")) {
                                ToastUtils.show(CommentActivity.this, "该手机号正在其他地方登陆");
                                //删除保存的密码
                                ActivityCollector.deletePass(CommentActivity.this);
                                ActivityCollector.finishAll();
                                startActivity(new Intent(CommentActivity.this, LoginActivity.class));
                            } else if (status.equals("2")) {
                                ToastUtils.show(CommentActivity.this, "系统错误");
                            } else if (status.equals("3")) {
                                ToastUtils.show(CommentActivity.this, "未找到该视频");
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        //统计
        onResumeTime = System.currentTimeMillis();
    }

    @Override
    protected void onStop() {
        super.onStop();

        //统计
        SpUtils.putInt(getApplicationContext(), "terminate_pageid", 10);

        //统计页面停留时间
        long onStopTime = System.currentTimeMillis();
        // Reads the stored dwell-time map; null means nothing has been saved yet.
        HashMap<String, Integer> page_remain_times = SpUtils.getHashMap(getApplicationContext(), "page_remain_times");
        if (page_remain_times == null) {
            // The key "10" is overwritten, not added to, e.g. resume at 1,000,000 ms and stop at
            // 1,045,500 ms stores 45 seconds (integer division truncates).
            Statistics.getInstance().page_remain_times.put("10", (int) ((onStopTime - onResumeTime) / 1000));
            SpUtils.putHashMap(getApplicationContext(), "page_remain_times", Statistics.getInstance().page_remain_times);
        } else {
            page_remain_times.put("10", (int) ((onStopTime - onResumeTime) / 1000));
            SpUtils.putHashMap(getApplicationContext(), "page_remain_times", page_remain_times);
        }
    }
}
