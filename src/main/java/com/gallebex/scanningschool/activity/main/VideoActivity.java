/*
 * Plays one video, chosen by book, section and video indices that arrive either as deep-link query
 * parameters or as intent extras, under a player view that sits above a two-tab pager of list and
 * comments. The list fragment passes a video URL back through SendMessageValue, and getVideo
 * fetches it. The first successful fetch shows a thumbnail and waits for a tap; later fetches go
 * straight to showView. showView starts playback, bumps counters in the Statistics singleton and
 * SpUtils preferences, and then either counts the view locally or posts it to the server with
 * putHistory. The lifecycle methods forward to the player, and onStop records how long the page
 * stayed visible.
 */
package com.gallebex.scanningschool.activity.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gallebex.scanningschool.R;
import com.gallebex.scanningschool.activity.ActivityCollector;
import com.gallebex.scanningschool.activity.login.LoginActivity;
import com.gallebex.scanningschool.bean.main.Video;
import com.gallebex.scanningschool.fragment.CategoryFragment;
import com.gallebex.scanningschool.fragment.CommentFragment;
import com.gallebex.scanningschool.http.OkHttpHelper;
import com.gallebex.scanningschool.http.simpleCallBack;
import com.gallebex.scanningschool.statistics.Statistics;
import com.gallebex.scanningschool.util.PreferencesUtils;
import com.gallebex.scanningschool.util.SpUtils;
import com.gallebex.scanningschool.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import java.io.IOException;
import java.util.ArrayList;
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
import org.lynxz.zzplayerlibrary.controller.IPlayerImpl;
import org.lynxz.zzplayerlibrary.util.OrientationUtil;
import org.lynxz.zzplayerlibrary.widget.VideoPlayer;

/**
 * Implements CategoryFragment.CallBackValue so the fragments can hand back a video URL to play
 * (SendMessageValue) and the comment count for the tab title (SendMessageSize).
 */
public class VideoActivity extends FragmentActivity implements CategoryFragment.CallBackValue {

    private VideoPlayer mVp;
    private String video_url;
    private TextView tv_source;
    private String source_url;
    private int height;
    private ImageView image;
    /**
     * Static indices outlive the instance and are read by putHistory; a video_index of -1 means no
     * video was chosen, which suppresses the source link and the not-found toast.
     */
    public static int video_index;
    public static String url;
    public static int book_index;
    public static int section_index;
    private LinearLayout back;
    private ConnectivityManager manager;
    private TextView toast;
    private OkHttpHelper helper = OkHttpHelper.getInstance(5);
    private String[] titles = {" 列 表 ", "      评 论      "};
    private ViewPager pager;
    private TabAdaper adaper;
    private TabLayout tabLayout;
    /**
     * Stays true until showView first runs; getVideo uses it to choose between showing the
     * thumbnail and playing at once.
     */
    private boolean isFirst = true;
    private long onResumeTime;
    /**
     * stopPlayTime and startPlayTime are wall-clock milliseconds; their difference, divided by
     * 1000, is stored as video_total_time.
     */
    private long stopPlayTime;
    private long startPlayTime;
    private String commentSize;
    /**
     * Time of the previous getVideo call, used for the 10-second quick-switch check; it starts at
     * 0, so the first call is never counted.
     */
    private long stop_time;
    private int FiveS_change;
    /**
     * Time of the previous restart of an already playing video, used for the 10-second FiveS_pause
     * check.
     */
    private long lastClickTime;
    private int FiveS_pause;
    /**
     * Taken from the Statistics singleton; showView appends each played video_index and persists
     * the whole list.
     */
    private List<Integer> videos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        // Must be set before showView can run, because showView appends to this list.
        videos = Statistics.getInstance().videos;
        MobclickAgent.onEvent(VideoActivity.this, "VideoActivity");

        Intent intent = getIntent();
        String action = intent.getAction();
        // For a deep link, a missing or non-numeric query parameter makes parseInt throw
        // NumberFormatException, and the activity finishes before its views are wired; if the URI
        // itself is null, the static indices keep the values an earlier launch left.
        if (Intent.ACTION_VIEW.equals(action)) {//scheme调用
            Uri data = intent.getData();
            if (data != null) {
                try {
                    book_index = Integer.parseInt(data.getQueryParameter("book_index"));
                    section_index = Integer.parseInt(data.getQueryParameter("section_index"));
                    video_index = Integer.parseInt(data.getQueryParameter("video_index"));
                } catch (NumberFormatException e) {
                    finish();
                    return;
                }

            }


        } else {
            // Without extras, video_index falls back to -1 (no video) and the other two indices to
            // 0.
            video_index = getIntent().getIntExtra("video_index", -1);
            book_index = getIntent().getIntExtra("book_index", 0);
            section_index = getIntent().getIntExtra("section_index", 0);

        }

        // initView must run first because checkNetworkState writes to the toast view that initView
        // looks up.
        initView();
        checkNetworkState();
        if (source_url != null && video_index != -1) {
            source();
        }
        // Measures the thumbnail height once, after the first layout pass, and then removes the
        // listener; onConfigurationChanged passes this height to the player, and it is 0 until
        // layout has happened.
        ViewTreeObserver vto = image.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                image.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int height = image.getHeight();
                int width = image.getWidth();
                VideoActivity.this.height = image.getHeight();
            }
        });

        // Three persisted timestamp lists, one per way of reaching a video; the first list holding
        // exactly two entries is used, checked in the order scan, search, select.
        List<Long> video_scan_time = SpUtils.getLongList(getApplicationContext(), "video_scan_time_main");
        List<Long> video_search_time = SpUtils.getLongList(getApplicationContext(), "video_search_time_main");
        List<Long> video_select_time = SpUtils.getLongList(getApplicationContext(), "video_select_time_main");
        long resultTime = 0;
        int mark = 0;
        if (video_scan_time.size() == 2) {
            resultTime = getStatisticsTime(video_scan_time);
            mark = 1;
        } else if (video_search_time.size() == 2) {
            resultTime = getStatisticsTime(video_search_time);
            mark = 2;
        } else if (video_select_time.size() == 2) {
            resultTime = getStatisticsTime(video_select_time);
            mark = 3;
        }

        // A resultTime of 0 means no list had two entries, or less than a second passed; in that
        // case nothing is stored and the lists are kept.
        if (resultTime != 0) {
            switch (mark) {
                case 1:
                    Statistics.getInstance().video_scan_time = resultTime;
                    SpUtils.putLong(getApplicationContext(), "video_scan_time", resultTime);

                    break;
                case 2:
                    Statistics.getInstance().video_search_time = resultTime;
                    SpUtils.putLong(getApplicationContext(), "video_search_time", resultTime);

                    break;
                case 3:
                    Statistics.getInstance().video_select_time = resultTime;
                    SpUtils.putLong(getApplicationContext(), "video_select_time", resultTime);

                    break;
                default:
                    break;
            }

            // All three lists are cleared, not only the one used, so the next visit starts
            // measuring from scratch.
            if (video_scan_time != null) {
                video_scan_time.clear();
                SpUtils.putLongList(getApplicationContext(), "video_scan_time_main", video_scan_time);
            }

            if (video_search_time != null) {
                video_search_time.clear();
                SpUtils.putLongList(getApplicationContext(), "video_search_time_main", video_search_time);
            }

            if (video_select_time != null) {
                video_select_time.clear();
                SpUtils.putLongList(getApplicationContext(), "video_select_time_main", video_select_time);
            }

        }

    }

    /**
     * Returns (t1 - t0) + (now - t1), which equals now minus the first timestamp, truncated to
     * whole seconds; for example t0 = 1000, t1 = 4000 and now = 10500 give 3000 + 6500 = 9500 ms,
     * so 9.
     */
    private long getStatisticsTime(List list) {
        long twoTime1 = (long) list.get(1);
        long oneTime1 = (long) list.get(0);
        long oneTime = twoTime1 - oneTime1;
        long twoTime = System.currentTimeMillis() - twoTime1;
        long resultTime = (oneTime + twoTime) / 1000;
        return resultTime;
    }

    /**
     * Forwards results to the share API so that share dialogs opened from this screen can
     * complete.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * MediaMetadataRetriever class provides a unified interface for retrieving
     * frame and meta data from an input media file.
     */
    private Bitmap createVideoThumbnail(String url, int width, int height) {
        // Returns null when the source cannot be read; a null url also ends in a caught exception
        // and a null bitmap.
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        int kind = MediaStore.Video.Thumbnails.MINI_KIND;
        try {
            // On API 14 and up, the overload that takes a header map is used, which accepts
            // network URLs; here an empty map is passed.
            if (Build.VERSION.SDK_INT >= 14) {
                retriever.setDataSource(url, new HashMap<String, String>());
            } else {
                retriever.setDataSource(url);
            }
            // With no argument, getFrameAtTime lets the retriever choose a representative frame.
            bitmap = retriever.getFrameAtTime();
        } catch (IllegalArgumentException ex) {
            // Assume this is a corrupt video file
        } catch (RuntimeException ex) {
            // Assume this is a corrupt video file.
        } finally {
            try {
                // Released in finally so the retriever's native resources are freed even when
                // reading the frame fails.
                retriever.release();
            } catch (Exception ex) {
                // Ignore failures while cleaning up.
            }
        }

        if (kind == MediaStore.Images.Thumbnails.MICRO_KIND && bitmap != null) {
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        return bitmap;
    }


    /**
     * Shows the notice overlay, shows the start button only once a URL is known, and fills the
     * thumbnail from a frame of the video.
     */
    private void initImage() {

        toast.setVisibility(View.VISIBLE);
        if (video_url != null) {
            findViewById(R.id.start).setVisibility(View.VISIBLE);
        }

        Bitmap b = createVideoThumbnail(video_url, 200, 200);
        image.setImageBitmap(b);
    }

    private void initListener() {
        // Tapping the notice (the mobile-data prompt) starts playback directly; showView itself
        // hides the thumbnail.
        toast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (video_url != null) {
                    findViewById(R.id.start).setVisibility(View.GONE);
                    showView();
                }
            }
        });
        findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pre-increments the singleton's tap counter, stores it in the touchs map and
                // persists the whole map on every tap.
                Statistics.getInstance().touchs.put("9_1", ++Statistics.getInstance().play_1);
                SpUtils.putHashMap(getApplicationContext(), "touchs", Statistics.getInstance().touchs);
                if (video_url != null) {
                    image.setVisibility(View.GONE);
                    findViewById(R.id.start).setVisibility(View.GONE);
                    showView();
                }
            }
        });
    }

    /**
     * A request for a different URL within 10 seconds of the previous request counts as a quick
     * change; for example, a previous call at 100000 ms and this one at 108000 ms differ by 8000,
     * which is at most 10000, so it is counted.
     */
    public void getVideo(final String url) {
        long ClickingTime = System.currentTimeMillis();
        if (ClickingTime - stop_time <= 10000 && !url.equals(video_url)) {
            SpUtils.putInt(getApplicationContext(), "FiveS_change", FiveS_change++);
            Statistics.getInstance().FiveS_change = FiveS_change;
        }


        // Updated on every call, so the window is measured from the last request, not from the
        // last playback.
        stop_time = ClickingTime;
        helper.get(url, new simpleCallBack<Video>(this) {

            @Override
            public void onSuccess(Call call, Response response, Video video) {
                // A status of "0" is the success case; any other status leaves the current video
                // unchanged.
                if (video.getStatus().equals("0")) {

                    video_url = video.getVideo_url();
                    source_url = video.getSource_url();
                    // The source link is wired only for a video that has an index.
                    if (source_url != null && video_index != -1) {
                        source();
                    }
                    // The first load shows the thumbnail and waits for a tap; later selections
                    // from the list start playing at once.
                    if (isFirst) {
                        initImage();
                        initListener();
                    } else {
                        if (video_url != null) {
                            showView();
                        }
                    }

                } else {
                    // The not-found toast is shown only when a specific video was requested.
                    if (video_index != -1) {
                        ToastUtils.show(VideoActivity.this, "未找到该视频");
                    }


                }
            }

            @Override
            public void onError(Call call, Response response, int code, Exception e) {

            }
        });


    }

    /**
     * Runs once from onCreate: with no active network the notice text is set; otherwise
     * isNetworkAvailable decides whether the notice stays visible.
     */
    private boolean checkNetworkState() {
        boolean flag = false;
        //得到网络连接信息
        manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        //去进行判断网络是否连接
        if (manager.getActiveNetworkInfo() != null) {
            flag = manager.getActiveNetworkInfo().isAvailable();
        }
        if (!flag) {
            toast.setVisibility(View.VISIBLE);
            toast.setText("您还没有开启网络");
        } else {
            isNetworkAvailable();
        }
        return flag;
    }

    /**
     * The mobile check runs before the Wi-Fi check, so when both report connected, Wi-Fi wins and
     * the notice is hidden.
     */
    private void isNetworkAvailable() {
        NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo.State gprs = mobile == null ? null : mobile.getState();
        NetworkInfo.State wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();

        if (gprs == NetworkInfo.State.CONNECTED || gprs == NetworkInfo.State.CONNECTING) {
            toast.setVisibility(View.VISIBLE);
            toast.setText("当前网络为数据流量,点击继续播放");
        }


        if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
            toast.setVisibility(View.GONE);
        }
    }


    /**
     * Each call replaces the click listener; source_url is read when the user clicks, so the link
     * follows the latest fetch.
     */
    private void source() {
        tv_source.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Statistics.getInstance().touchs.put("9_7", ++Statistics.getInstance().play_7);
                SpUtils.putHashMap(getApplicationContext(), "touchs", Statistics.getInstance().touchs);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(source_url);
                intent.setData(content_url);
                startActivity(intent);

                // Only a local copy is incremented and written to preferences; the singleton's
                // originweb_number field keeps its old value.
                int originweb_number = Statistics.getInstance().originweb_number;
                originweb_number++;
                PreferencesUtils.putInt(getApplicationContext(), "originweb_number", originweb_number);
            }
        });
    }

    private void showView() {

        // Starts the play timer before anything else, so video_total_time is measured from this
        // point.
        startPlayTime = System.currentTimeMillis();
        // video_action comes from the launching intent (1 scan, 2 search, 3 select), so every
        // video played in this instance adds to the same counter.
        int video_action = getIntent().getIntExtra("video_action", 0);
        switch (video_action) {
            case 1:
                Statistics.getInstance().video_scan_count++;
                SpUtils.putInt(getApplicationContext(), "video_scan_count", Statistics.getInstance().video_scan_count);
                break;
            case 2:
                Statistics.getInstance().video_search_count++;
                SpUtils.putInt(getApplicationContext(), "video_search_count", Statistics.getInstance().video_search_count);
                break;
            case 3:
                Statistics.getInstance().video_select_count++;
                SpUtils.putInt(getApplicationContext(), "video_select_count", Statistics.getInstance().video_select_count);
                break;

            default:
                break;

        }
        videos.add(video_index);
        SpUtils.putIntList(getApplicationContext(), "videos", videos);
        // Swaps the overlay, back bar and thumbnail for the player view, and sets isFirst to false
        // so later fetches play at once.
        toast.setVisibility(View.GONE);
        back.setVisibility(View.GONE);
        mVp.setVisibility(View.VISIBLE);
        mVp.setIconPlay(R.mipmap.videostart2);
        mVp.setIconPause(R.mipmap.videostop2);
        mVp.setTitle(" ");
        image.setVisibility(View.GONE);
        isFirst = false;
        // The controller must be attached before loading, so that back, error and completion
        // events reach playerImpl.
        mVp.setPlayerController(playerImpl);
        // When a video is already playing, this is a switch: a restart within 10 seconds of the
        // previous one counts toward FiveS_pause, and the player is restarted before the new URL
        // loads.
        if (mVp.isPlaying()) {
            long ClickingTime = System.currentTimeMillis();
            if (ClickingTime - lastClickTime <= 10000) {
                SpUtils.putInt(getApplicationContext(), "FiveS_pause", FiveS_pause++);
                Statistics.getInstance().FiveS_pause = FiveS_pause;
            }
            lastClickTime = ClickingTime;
            mVp.onHostRestart();
            stopPlayTime = System.currentTimeMillis();
            Statistics.getInstance().video_total_time = (stopPlayTime - startPlayTime) / 1000;
            SpUtils.putLong(getApplicationContext(), "video_total_time", Statistics.getInstance().video_total_time);
            mVp.loadAndStartVideo(this, video_url);
        } else {
            mVp.loadAndStartVideo(this, video_url);
        }
        // When MainActivity.sign is the string "false", views are only counted in the local
        // preference file; otherwise each view is posted to the server.
        if (MainActivity.sign.equals("false")) {
            SharedPreferences sp = getSharedPreferences("Datadefault", Context.MODE_PRIVATE);
            int count = sp.getInt("keyname", 0);
            count++;
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("keyname", count);
            editor.commit();
        } else {
            putHistory();
        }
    }


    /**
     * Builds its own client with 1-second connect and write timeouts and posts the stored phone
     * number, access token and the three indices as a form; network failures are ignored.
     */
    public void putHistory() {
        OkHttpClient.Builder ClientBuilder = new OkHttpClient.Builder();
        //设置超时
        ClientBuilder.connectTimeout(1, TimeUnit.SECONDS);
        ClientBuilder.writeTimeout(1, TimeUnit.SECONDS);
        OkHttpClient client = ClientBuilder.build();
        FormBody paramsBody = new FormBody.Builder()
                .add("phone_number", MainActivity.phone_number)
                .add("access_token", MainActivity.access_token)
                .add("book_index", "" + book_index)
                .add("section_index", "" + section_index)
                .add("video_index", "" + video_index)
                .build();

        final Request request = new Request.Builder()
                .url("http://203.0.113.10:80/api/resource/video_visit/")
                .addHeader("User-Agent", "android")
                .header("Content-Type", " charset=utf-8;")
                .post(paramsBody)
                .build();
        // enqueue runs the callback on an OkHttp background thread, not on the UI thread.
        client.newCall(request).enqueue(new Callback() {
            private String status;

            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                if (response.isSuccessful()) {
                    String val = response.body().string();
                    // status stays null if the body is not JSON or has no status field, and
                    // showToast then does nothing.
                    try {
                        JSONObject json = new JSONObject(val);
                        status = json.getString("status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Switches to the UI thread because showToast shows toasts and starts
                    // activities.
                    runOnUiThread(new Runnable() {
                        @Override()
                        public void run() {
                            showToast(status);
                        }
                    });

                }
            }
        });


    }

    /**
     * Maps the server status: "1" (same number logged in elsewhere) clears the stored password,
     * finishes every tracked activity and opens login; "2" and "3" only show a toast; "0" and
     * unknown values are silent.
     */
    public void showToast(String status) {
        // status is null when the response could not be parsed
        if (status != null && !status.equals("0")) {
            if (status.equals("1")) {
                ToastUtils.show(this, "该手机号正在其他地方登陆");
                ActivityCollector.deletePass(this);
                ActivityCollector.finishAll();
                startActivity(new Intent(this, LoginActivity.class));
            } else if (status.equals("2")) {
                ToastUtils.show(this, "系统错误");
            } else if (status.equals("3")) {
                ToastUtils.show(this, "未找到该视频");
            }
        }

    }


    /**
     * In landscape the window goes fullscreen and the lower section is hidden; in portrait the
     * fullscreen and no-limits flags are cleared and the section returns. Both branches pass the
     * thumbnail height measured after layout.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Window window = getWindow();
        if (mVp != null) {
            if (!isScreenOriatationPortrait(VideoActivity.this)) {
                mVp.updateActivityOrientation(height);
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                window.getDecorView().invalidate();
                findViewById(R.id.linearLayout_web).setVisibility(View.GONE);
            } else {
                mVp.updateActivityOrientation(height);
                WindowManager.LayoutParams attrs = window.getAttributes();
                // Clears only the fullscreen bit in the current attributes, leaving the other
                // flags as they are, before writing the attributes back.
                attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                window.setAttributes(attrs);
                window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                findViewById(R.id.linearLayout_web).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResumeTime is the starting point for the dwell time that onStop computes.
        mVp.onHostResume();
        onResumeTime = System.currentTimeMillis();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Also turns off the orientation listener that initView started with
        // OrientationUtil.startListener.
        mVp.onHostPause();
        if (OrientationUtil.mOrientationListener != null) {
            OrientationUtil.mOrientationListener.disable();
        }
    }

    /**
     * Looks up the views, binds the player to this activity and starts orientation tracking; the
     * player's bars stay hidden until playback begins.
     */
    private void initView() {
        mVp = (VideoPlayer) findViewById(R.id.vp);
        mVp.setActivity(this);
        OrientationUtil.startListener(this);
        tv_source = (TextView) findViewById(R.id.tv_source);
        toast = (TextView) findViewById(R.id.toast);
        image = (ImageView) findViewById(R.id.image);
        back = (LinearLayout) findViewById(R.id.back);
        back.setVisibility(View.VISIBLE);
        mVp.forceShowOrHideBars(false);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counts the back tap in the same way the start button counts its taps, then
                // closes the screen.
                Statistics.getInstance().touchs.put("9_2", ++Statistics.getInstance().play_2);
                SpUtils.putHashMap(getApplicationContext(), "touchs", Statistics.getInstance().touchs);
                finish();
            }
        });

        if (isFirst && video_index != -1 && video_url != null) {
            initImage();
            initListener();
        }

        // Attaches the two-tab adapter and lets TabLayout build its tabs from the adapter's
        // titles.
        pager = (ViewPager) findViewById(R.id.packpage_vPager);
        adaper = new TabAdaper(getSupportFragmentManager());
        pager.setAdapter(adaper);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(pager);
    }

    /**
     * Compares the current resource configuration with portrait; square or undefined orientations
     * count as not portrait.
     */
    public static boolean isScreenOriatationPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    @Override
    public void SendMessageValue(String strValue) {
        // The list tab hands over a request URL, and getVideo fetches and plays it.
        getVideo(strValue);
    }

    @Override
    public void SendMessageSize(String size) {
        commentSize = size;
        titles[1] = "      评 论 (" + commentSize + ")      ";
        if (adaper != null) {
            adaper.notifyDataSetChanged();
            tabLayout.setupWithViewPager(pager);
        }


    }



    /**
     * Receives player events: back closes the screen, a network error shows a toast, and
     * completion stores the elapsed play time in seconds.
     */
    private IPlayerImpl playerImpl = new IPlayerImpl() {
        @Override
        public void onBack() {
            VideoActivity.this.finish();
        }

        @Override
        public void onNetWorkError() {
            Toast.makeText(VideoActivity.this, "网络不给力啊", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onComplete() {
            Toast.makeText(VideoActivity.this, "播放完成了", Toast.LENGTH_SHORT).show();
            stopPlayTime = System.currentTimeMillis();
            Statistics.getInstance().video_total_time = (stopPlayTime - startPlayTime) / 1000;
            SpUtils.putLong(getApplicationContext(), "video_total_time", Statistics.getInstance().video_total_time);
        }

        @Override
        public void onError() {

        }

    };

    /**
     * Creates both fragments once, in the constructor, with the same bundle carrying
     * MainActivity.sign; FragmentPagerAdapter asks getItem only for pages its FragmentManager does
     * not already hold.
     */
    class TabAdaper extends FragmentPagerAdapter {
        List<Fragment> fragmentList = new ArrayList<Fragment>();

        public TabAdaper(FragmentManager fm) {
            super(fm);

            Bundle bundle = new Bundle();
            bundle.putString("sign", MainActivity.sign);

            fragmentList.add(CategoryFragment.newInstance(bundle));
            fragmentList.add(CommentFragment.newInstance(bundle));

        }


        @Override
        public CharSequence getPageTitle(int position) {
            // Position 0 is the list and position 1 is comments; the titles array is indexed the
            // same way as fragmentList.
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }

    /**
     * Records the page id and the seconds since onResume under key "9"; for example, resume at
     * 10000 ms and stop at 73500 ms store 63. When no map has been saved yet, the singleton's map
     * is stored instead, and in that case only the singleton's map is updated.
     */
    @Override
    protected void onStop() {
        super.onStop();
        SpUtils.putInt(getApplicationContext(), "terminate_pageid", 9);
        long onStopTime = System.currentTimeMillis();
        HashMap<String, Integer> page_remain_times = SpUtils.getHashMap(getApplicationContext(), "page_remain_times");
        if (page_remain_times == null) {
            Statistics.getInstance().page_remain_times.put("9", (int) ((onStopTime - onResumeTime) / 1000));
            SpUtils.putHashMap(getApplicationContext(), "page_remain_times", Statistics.getInstance().page_remain_times);
        } else {
            page_remain_times.put("9", (int) ((onStopTime - onResumeTime) / 1000));
            SpUtils.putHashMap(getApplicationContext(), "page_remain_times", page_remain_times);
        }


    }

    /**
     * Releases the player and disables the orientation listener, because onPause may not have run
     * after the listener was last used.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mVp != null) {
            mVp.onHostDestroy();
        }
        if (OrientationUtil.mOrientationListener != null) {
            OrientationUtil.mOrientationListener.disable();
        }
    }
}
