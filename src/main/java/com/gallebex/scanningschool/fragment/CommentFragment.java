/*
 * Shows the comment list for the video chosen in VideoActivity's static indices, with a bottom bar
 * to upvote, downvote, favorite, share and post a comment. onCreateView injects the views, init
 * sets the bar icons from CategoryFragment's static statuses, and requestData fetches the list,
 * which showData either builds, replaces or appends to according to curState. A local broadcast
 * with action "jerry" reloads the list and re-reads the per-video statuses from
 * CategoryFragment.videoData. Each bar tap bumps a counter in the shared Statistics touchs map and
 * saves it. When sign is "true" the tap then calls the server; otherwise it opens a login dialog.
 * Successful votes and favorites write their new status back into the shared
 * CategoryFragment.videoData entries.
 */
package com.gallebex.scanningschool.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.gallebex.scanningschool.R;
import com.gallebex.scanningschool.activity.ActivityCollector;
import com.gallebex.scanningschool.activity.login.LoginActivity;
import com.gallebex.scanningschool.activity.main.MainActivity;
import com.gallebex.scanningschool.activity.main.VideoActivity;
import com.gallebex.scanningschool.adapter.decoration.DividerItemDecoration;
import com.gallebex.scanningschool.adapter.main.CommentListAdapter;
import com.gallebex.scanningschool.bean.main.Comment;
import com.gallebex.scanningschool.bean.main.CommentPage;
import com.gallebex.scanningschool.http.OkHttpHelper;
import com.gallebex.scanningschool.http.SpotsCallback;
import com.gallebex.scanningschool.http.simpleCallBack;
import com.gallebex.scanningschool.statistics.Statistics;
import com.gallebex.scanningschool.util.SpUtils;
import com.gallebex.scanningschool.util.ToastUtils;
import com.squareup.picasso.Picasso;
import com.ufreedom.uikit.FloatingText;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Implements View.OnClickListener so one onClick handles the upvote, downvote, favorite, share and
 * comment-field taps wired up in init.
 */
public class CommentFragment extends Fragment implements View.OnClickListener {
    /**
     * Filled in by xUtils injection in onCreateView. The field has the same name as its type, so
     * in expressions RecyclerView means this field, not the class.
     */
    @ViewInject(R.id.hot_recycler)
    private RecyclerView RecyclerView;
    @ViewInject(R.id.refresh)
    private MaterialRefreshLayout mRefreshLayout;
    /**
     * A tappable text view, not an editor. Tapping it opens the popup that holds the real input
     * field, et_comment_big.
     */
    @ViewInject(R.id.et_comment_small)
    private TextView et_small;
    @ViewInject(R.id.im_zan)
    private ImageView im_zan;
    @ViewInject(R.id.im_cai)
    private ImageView im_cai;
    @ViewInject(R.id.im_favorite)
    private ImageView im_favorite;
    @ViewInject(R.id.im_share)
    private ImageView im_share;
    @ViewInject(R.id.im_send)
    private ImageView im_send;
    private View view;
    /**
     * Read from the arguments. The exact value "true" enables server actions. requestData and
     * onClick call equals on it, so the argument must be supplied before either runs.
     */
    private String sign;
    public static String result = "";
    @ViewInject(R.id.linearLayout_comment1)
    private LinearLayout comment1;
    /*对话框*/
    private Dialog mDialog;
    /**
     * Rebuilt after each successful vote or favorite and floated over the icon that was tapped.
     */
    private FloatingText floatingText;
    /**
     * up, down and collect mirror the current video's state for this user. The success handlers
     * flip them, and init and the broadcast receiver reset them from CategoryFragment data.
     */
    private boolean up;
    private boolean down;
    private boolean collect;
    private int first;
    /**
     * Index into CategoryFragment.sectionList of the section whose section_index matches
     * VideoActivity.section_index; set by the broadcast receiver.
     */
    private int section_position;
    /**
     * Index into CategoryFragment.videoData of the current video, found by video_index. The
     * receiver reads the three statuses through it.
     */
    private int video_position;
    private OkHttpHelper helper = OkHttpHelper.getInstance(5);
    private CommentListAdapter mAdapter;
    /**
     * curState picks the branch in showData: INIT creates or resets the adapter, REFRESH replaces
     * its contents, LOAD_MORE appends.
     */
    private static final int STATE_INIT = 0;
    private static final int STATE_REFRESH = 1;
    private static final int STATE_LOAD_MORE = 2;
    /**
     * Comment input popup. showPopwindow creates a new one on each comment tap, so this holds the
     * most recent one.
     */
    private PopupWindow popView;
    private int curState = STATE_INIT;
    private List<Comment> data = new ArrayList<>();
    private boolean isLoadMore = true;
    private LocalBroadcastManager broadcastManager;
    /**
     * Registered in receiveVideoChange for action "jerry". On each broadcast it reloads the
     * comments for the new VideoActivity indices and syncs the three icons with that video's
     * stored statuses.
     */
    BroadcastReceiver mVideoChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String change = intent.getStringExtra("change");
            if ("yes".equals(change)) {
            }
            // The request runs asynchronously, so the icon sync below finishes before the comment
            // list arrives.
            requestData();
            // Needs both shared lists to be non-empty and a selected video; -1 in video_index
            // means none is selected.
            if (CategoryFragment.sectionList.size() > 0 && CategoryFragment.videoData.size() > 0 && VideoActivity.video_index != -1) {
                // Example: if sectionList holds sections with indices 3 and 5 and
                // VideoActivity.section_index is 5, section_position becomes 1. All of videoData
                // is then searched for the video, since the section match only gates the inner
                // scan.
                for (int i = 0; i < CategoryFragment.sectionList.size(); i++) {
                    if (CategoryFragment.sectionList.get(i).getSection_index() == VideoActivity.section_index) {
                        section_position = i;
                        for (int j = 0; j < CategoryFragment.videoData.size(); j++) {
                            if (CategoryFragment.videoData.get(j).getVideo_index() == VideoActivity.video_index) {
                                video_position = j;
                                // A status of 0 means not set; any other value shows the checked
                                // icon. init uses the same mapping.
                                if (CategoryFragment.videoData.get(video_position).getUp_status() == 0) {
                                    im_zan.setImageResource(R.mipmap.zan_no);
                                    up = false;
                                } else {
                                    im_zan.setImageResource(R.mipmap.zan_check);
                                    up = true;
                                }
                                if (CategoryFragment.videoData.get(video_position).getCollect_status() == 0) {
                                    im_favorite.setImageResource(R.mipmap.collection_no);
                                    collect = false;
                                } else {
                                    im_favorite.setImageResource(R.mipmap.collection_check);
                                    collect = true;
                                }
                                if (CategoryFragment.videoData.get(video_position).getDown_status() == 0) {
                                    im_cai.setImageResource(R.mipmap.cai_no);
                                    down = false;
                                } else {
                                    im_cai.setImageResource(R.mipmap.cai_check);
                                    down = true;
                                }
                                // Leaves only the inner video loop; the outer section loop keeps
                                // running.
                                break;
                            }
                        }
                    }
                }
            }

        }
    };

    /**
     * Factory that attaches args. They should carry "sign", which onCreateView reads.
     */
    public static CommentFragment newInstance(Bundle args) {

        CommentFragment fragment = new CommentFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept in a field and reused if the fragment's view is created again,
        // so its state survives. Injection still runs each time.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_comment, container, false);
        }
        x.view().inject(this, view);
        //接口数据上传 touchs的hashmap对象的引入
        touchs = Statistics.getInstance().touchs;
        Bundle args = getArguments();
        // With no arguments sign stays null.
        if (args != null) {
            sign = args.getString("sign");
        }
        init();
        // Loads comments at once only when a video is already selected; otherwise the first
        // "jerry" broadcast triggers the load.
        if (VideoActivity.video_index != -1) {
            requestData();
        }
        // Only installs the pull-to-refresh listener; it does not start a request.
        refresh();
        // Paired with the unregister in onDestroy.
        receiveVideoChange();
        return view;
    }

    private void receiveVideoChange() {
        // LocalBroadcastManager delivers only within this app's process, so only in-app senders
        // can reach the receiver.
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("jerry");
        broadcastManager.registerReceiver(mVideoChangeReceiver, intentFilter);
    }

    /**
     * Wires the bar listeners, hides any open keyboard, and sets the three icons and flags from
     * CategoryFragment's static up, collect and down statuses.
     */
    public void init() {
        im_zan.setOnClickListener(this);
        im_cai.setOnClickListener(this);
        im_favorite.setOnClickListener(this);
        im_share.setOnClickListener(this);
        et_small.setOnClickListener(this);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_small.getWindowToken(), 0); //强制隐藏键盘

        if (CategoryFragment.up_status == 0) {
            im_zan.setImageResource(R.mipmap.zan_no);
            up = false;
        } else {
            im_zan.setImageResource(R.mipmap.zan_check);
            up = true;
        }
        if (CategoryFragment.collect_status == 0) {
            im_favorite.setImageResource(R.mipmap.collection_no);
            collect = false;
        } else {
            im_favorite.setImageResource(R.mipmap.collection_check);
            collect = true;
        }
        if (CategoryFragment.down_status == 0) {
            im_cai.setImageResource(R.mipmap.cai_no);
            down = false;
        } else {
            im_cai.setImageResource(R.mipmap.cai_check);
            down = true;
        }
        // The edit area undoes what a comment tap does: it closes the popup, shows the bottom bar
        // again (comment1 and relativeLayout) and hides the keyboard.
        view.findViewById(R.id.layout_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                comment1.setVisibility(View.VISIBLE);
                if (popView != null) {
                    popView.dismiss();
                }
                view.findViewById(R.id.relativeLayout).setVisibility(View.VISIBLE);
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //强制隐藏键盘

            }
        });
    }

    /*统计分析*/
    @Override
    public void onResume() {
        // Umeng page statistics need matching onResume and onPause calls for each fragment, as
        // done here.
        super.onResume();
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(getActivity());
    }


    /**
     * Sets the pull-to-refresh handler. Each pull disables load-more and reloads page data.
     */
    public void refresh() {
        mRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(final MaterialRefreshLayout materialRefreshLayout) {
                materialRefreshLayout.setLoadMore(false);
                // REFRESH when an adapter exists, so showData replaces the list instead of
                // building a new adapter.
                curState = mAdapter != null ? STATE_REFRESH : STATE_INIT;
                requestData();

            }
        });
    }

    /**
     * Fetches the comment list for VideoActivity's current book, section and video indices. When
     * signed in, the phone number and access token from MainActivity are added to the query. The
     * response status drives the list's visibility and the session handling.
     */
    private void requestData() {
        first = 0;
        String url_comment;
        if (sign.equals("true")) {
            url_comment = "http://203.0.113.10:80/api/resource/comment_list/?phone_number=" + MainActivity.phone_number + "&access_token=" + MainActivity.access_token + "&book_index=" + VideoActivity.book_index + "&section_index=" + VideoActivity.section_index + "&video_index=" + VideoActivity.video_index;
        } else {
            url_comment = "http://203.0.113.10:80/api/resource/comment_list/?book_index=" + VideoActivity.book_index + "&section_index=" + VideoActivity.section_index + "&video_index=" + VideoActivity.video_index;
        }
        helper.get(url_comment, new simpleCallBack<CommentPage<Comment>>(getContext()) {
            @Override
            public void onSuccess(Call call, Response response, CommentPage<Comment> commentCommentPage) {
                // The callback can arrive after the fragment is detached. With no activity, the
                // views and toasts below cannot be used.
                if (getActivity() == null) return;
                // Stops the refresh spinner before the status is checked, so it ends for every
                // status code.
                mRefreshLayout.finishRefresh();
                if (commentCommentPage.getStatus().equals("0")) {
                    // An empty list hides the RecyclerView instead of calling showData.
                    if (commentCommentPage.getComments().size() > 0) {
                        showData(commentCommentPage.getComments());
                    } else {
                        RecyclerView.setVisibility(View.GONE);
                    }
                } else if (commentCommentPage.getStatus().equals("1")) {
                    RecyclerView.setVisibility(View.GONE);
                    ToastUtils.show(getActivity(), "该手机号正在其他地方登陆");
                    ActivityCollector.deletePass(getActivity());
                    ActivityCollector.finishAll();
                    getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
                } else if (commentCommentPage.getStatus().equals("2")) {
                    RecyclerView.setVisibility(View.GONE);
                    ToastUtils.show(getActivity(), "系统错误");
                } else if (commentCommentPage.getStatus().equals("3")) {
                    RecyclerView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Call call, Response response, int code, Exception e) {
                if (getActivity() == null) return;
                mRefreshLayout.finishRefresh();
                ToastUtils.show(getActivity(), "网络不给力呀");
            }

            // Network failures stop the spinner after the base callback's handling.
            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                mRefreshLayout.finishRefresh();
            }
        });
    }


    /**
     * The parameter shadows the data field, so every use here refers to the newly fetched page.
     */
    private void showData(List<Comment> data) {
        RecyclerView.setVisibility(View.VISIBLE);
        switch (curState) {
            case STATE_INIT:
                // The adapter, layout manager, animator and divider are set up only once. Later
                // INIT loads reuse the adapter, so dividers are not added twice.
                if (mAdapter == null) {
                    mAdapter = new CommentListAdapter(getActivity(), data);
                    RecyclerView.setAdapter(mAdapter);
                    RecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                    RecyclerView.setItemAnimator(new DefaultItemAnimator());
                    RecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));

                } else {
                    mAdapter.refreshData(data);
                    // Jumps to the top so newly replaced content, such as a comment just posted,
                    // is visible.
                    RecyclerView.scrollToPosition(0);
                }
                break;
            case STATE_REFRESH:
                mAdapter.refreshData(data);
                RecyclerView.scrollToPosition(0);
                // finishRefresh was already called in the request callback; a second call here
                // also covers this branch.
                mRefreshLayout.finishRefresh();
                break;
            case STATE_LOAD_MORE:
                mAdapter.loadMoreData(data);
                mRefreshLayout.finishRefreshLoadMore();
                break;

        }
        // While scrolling, Picasso loads tagged "PhotoTag" are paused; they resume once the list
        // is idle.
        RecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                Picasso picasso = Picasso.with(getActivity());
                // Fully qualified because a bare RecyclerView here would resolve to the field, not
                // the widget class.
                if (newState == android.support.v7.widget.RecyclerView.SCROLL_STATE_IDLE) {
                    picasso.resumeTag("PhotoTag");
                } else {
                    picasso.pauseTag("PhotoTag");
                }

            }

        });
    }

    /**
     * Start values copied from the Statistics singleton when the fragment is built. Being ints
     * they are copies: the increments in onClick update touchs and the saved map, but not the
     * singleton's own fields.
     */
    int zan = Statistics.getInstance().comment_3;
    int fav = Statistics.getInstance().comment_2;
    int share = Statistics.getInstance().play_14;
    int comment = Statistics.getInstance().comment_5;
    /**
     * The same map object as Statistics.getInstance().touchs, assigned in onCreateView.
     */
    private HashMap touchs;
    int cai = Statistics.getInstance().play_11;
    /**
     * Built on each share tap from the current indices and the saved domain choice.
     */
    private String video_url;

    /**
     * Each case first bumps its counter and saves touchs under the string keys shown, and only
     * then checks sign. Taps by signed-out users are therefore counted too, before the login
     * dialog opens.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_zan:/*点赞*/
                zan++;
                touchs.put("10_3", zan);
                touchs.put("9_10", zan);
                // Saves the whole map each time, so the stored copy reflects every tap so far.
                SpUtils.putHashMap(getContext(), "touchs", touchs);
                if (sign.equals("true")) {
                    // The final argument 0 selects the upvote branch in up().
                    up(VideoActivity.video_index, "http://203.0.113.10:80/api/resource/video_upvote/", 0);
                } else {
                    showDialog();
                }

                break;
            case R.id.et_comment_small:
                comment++;
                touchs.put("10_5", comment);
                touchs.put("10_4", comment);
                touchs.put("9_15", comment);
                SpUtils.putHashMap(getContext(), "touchs", touchs);
                if (sign.equals("true")) {
                    // Opens the input popup, hides the bottom bar and focuses the small field to
                    // raise the keyboard. The popup's dismiss listener or the edit area brings the
                    // bar back.
                    showPopwindow();
                    view.findViewById(R.id.relativeLayout).setVisibility(View.GONE);
                    et_small.setFocusable(true);
                    et_small.setFocusableInTouchMode(true);
                    et_small.requestFocus();
                    InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(et_small, 0);
                } else {
                    showDialog();
                }

                break;
            case R.id.im_cai:/*踩*/
                cai++;
                touchs.put("9_11", cai);
                SpUtils.putHashMap(getContext(), "touchs", touchs);
                if (sign.equals("true")) {
                    // The final argument 1 selects the downvote branch in up().
                    up(VideoActivity.video_index, "http://203.0.113.10:80/api/resource/video_downvote/", 1);
                } else {
                    showDialog();
                }
                break;
            case R.id.im_favorite: /*收藏*/
                fav++;
                touchs.put("9_12", fav);
                touchs.put("9_13", fav);
                SpUtils.putHashMap(getContext(), "touchs", touchs);
                if (sign.equals("true")) {
                    putFavorite();
                } else {
                    showDialog();
                }
                break;
            case R.id.im_share:
                share++;
                touchs.put("9_14", share);
                SpUtils.putHashMap(getContext(), "touchs", touchs);
                if (sign.equals("true")) {
                // Sharing needs a selected video and a non-empty thumbnail. If either is missing a
                // signed-in tap does nothing, though the counter was already bumped.
                if (VideoActivity.video_index != -1 && !TextUtils.isEmpty(CategoryFragment.video_img)) {
                    // Reads the "domain" preference, which defaults to 0 when absent. 0 selects
                    // the first share host; any other value selects the second.
                    int domain = getContext().getSharedPreferences("domain", Context.MODE_PRIVATE).getInt("domain", 0);
                    if (domain == 0) {
                        video_url = "http://203.0.113.10:80/static/wap/index.html?" + "book_index=" + VideoActivity.book_index + "&" + "pharse_index=" + VideoActivity.section_index + "&" + "video_index=" + VideoActivity.video_index;
                    } else {
                        video_url = "http://www.video-share.example/static/wap/index.html?" + "book_index=" + VideoActivity.book_index + "&" + "pharse_index=" + VideoActivity.section_index + "&" + "video_index=" + VideoActivity.video_index;
                    }
                    UMVideo video = new UMVideo(video_url);

                    Log.i("xxx", "onClick: " + video_url);
                    video.setTitle(CategoryFragment.video_name);//视频的标题
                    video.setDescription("   ");//视频的描述
                    // The thumbnail URL goes through ActivityCollector.toBrowserCode before it is
                    // wrapped as a share image.
                    UMImage image = new UMImage(getActivity(), ActivityCollector.toBrowserCode(CategoryFragment.video_img));
                    video.setThumb(image);  //视频的缩略图
                    // Opens the share panel with four platforms. shareListener counts each share
                    // that starts and reports the result in a toast.
                    new ShareAction(getActivity()).withMedia(video)
                            .setDisplayList(SHARE_MEDIA.SINA, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ)
                            .setCallback(shareListener).open();
                } }else {
                    showDialog();
                }
                break;

        }
    }

    /**
     * Shows the full-width comment popup at the bottom of the window. It is focusable so its
     * EditText gets the keyboard, and it is dismissed by an outside touch or by sending.
     */
    private void showPopwindow() {
        ViewGroup window = (ViewGroup) getActivity().findViewById(android.R.id.content);
        View contentView = window.getChildAt(0);
        View popupLayout = View.inflate(getContext(), R.layout.popup_live_comment, null);
        popView = new PopupWindow(popupLayout, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        popView.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popView.setFocusable(true);
        popView.setOutsideTouchable(true);
        popView.setSoftInputMode(PopupWindow.INPUT_METHOD_NEEDED);
        // The popup's soft input mode is set to ADJUST_RESIZE, so an open keyboard resizes the
        // window and the input stays above the keyboard.
        popView.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popView.showAtLocation((View) view.findViewById(R.id.et_comment_small), Gravity.BOTTOM, 0, 0);
        final EditText et_big = (EditText) popupLayout.findViewById(R.id.et_comment_big);
        ImageView im_send = (ImageView) popupLayout.findViewById(R.id.im_send);
        im_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text shows a toast; more than 100 characters shows a length toast (for
                // example 101 is refused, 100 is posted); anything else goes to put. The field is
                // cleared and the popup dismissed in every case.
                String comment_content = et_big.getText().toString();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //强制隐藏键盘
                comment1.setVisibility(View.VISIBLE);
                view.findViewById(R.id.relativeLayout).setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(comment_content)) {
                    ToastUtils.show(getContext(), "您还没有输入评论");
                } else {
                    if (comment_content.length() > 100) {
                        ToastUtils.show(getContext(), "评论字数要在100字以内哦");
                    } else {
                        put(comment_content);
                    }
                }
                et_big.setText("");
                popView.dismiss();
            }
        });
        // Also runs when an outside touch dismisses the popup, so the bottom bar comes back
        // however the popup closes.
        popView.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                comment1.setVisibility(View.VISIBLE);
                view.findViewById(R.id.relativeLayout).setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * The login dialog is built on first use and then reused.
     */
    private void showDialog() {
        if (mDialog == null) {
            initDialog();
        }
        mDialog.show();
    }

    /**
     * Builds a full-width dialog that slides in at the bottom, asking a signed-out user to log in.
     * Cancel closes it; commit opens LoginActivity.
     */
    private void initDialog() {
        mDialog = new Dialog(getContext(), R.style.dialog_bottom_full);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        Window window = mDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.share_animation);
        // This local view is the dialog layout and hides the fragment's view field inside this
        // method.
        View view = View.inflate(getContext(), R.layout.dialog, null);
        view.findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mDialog && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        });
        view.findViewById(R.id.bt_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mDialog && mDialog.isShowing()) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            }
        });
        window.setContentView(view);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Posts the comment text with the credentials and the current book, section and video indices,
     * read from the static fields when called. The reply's "status" field goes to showToast;
     * unparsable JSON is only logged.
     */
    public void put(String comment_content) {

        // Capacity 6 matches the six entries put below.
        Map<String, Object> params = new HashMap<>(6);
        params.put("phone_number", MainActivity.phone_number);
        params.put("access_token", MainActivity.access_token);
        params.put("book_index", VideoActivity.book_index + "");
        params.put("section_index", VideoActivity.section_index + "");
        params.put("video_index", VideoActivity.video_index + "");
        params.put("comment_content", comment_content);
        helper.post("http://203.0.113.10:80/api/resource/video_comment/", params, new SpotsCallback<String>(getActivity()) {

            private String status;

            @Override
            public void onSuccess(Call call, Response response, String s) {
                if (getActivity() == null) return;
                try {
                    status = new JSONObject(s).getString("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                showToast(status);
            }

            @Override
            public void onError(Call call, Response response, int code, Exception e) {

            }
        });
    }

    /**
     * Handles a comment-post status. On "0" it reloads the comments rather than showing a toast.
     * REFRESH replaces the list if an adapter exists; INIT builds it otherwise.
     */
    public void showToast(String status) {
        if (status.equals("0")) {
            if (mAdapter != null) {
                curState = STATE_REFRESH;
                requestData();
            } else {
                curState = STATE_INIT;
                requestData();
            }
        } else if (status.equals("1")) {
            ToastUtils.show(getActivity(), "该手机号正在其他地方登陆");
            ActivityCollector.deletePass(getActivity());
            ActivityCollector.finishAll();
            getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
        } else if (status.equals("2")) {
            ToastUtils.show(getActivity(), "系统错误");
        } else if (status.equals("3")) {
            ToastUtils.show(getActivity(), "未找到该视频");
        }
    }


    /**
     * Toggles the favorite for the current video on the server. On status "0" it flips collect,
     * updates the icon and shared data, and floats a short label over the icon.
     */
    public void putFavorite() {
        Map<String, Object> params = new HashMap<>(5);
        params.put("phone_number", MainActivity.phone_number);
        params.put("access_token", MainActivity.access_token);
        params.put("book_index", VideoActivity.book_index + "");
        params.put("section_index", VideoActivity.section_index + "");
        params.put("video_index", VideoActivity.video_index + "");
        helper.post("http://203.0.113.10:80/api/resource/video_collect/", params, new SpotsCallback<String>(getActivity()) {
            private String status;

            @Override
            public void onSuccess(Call call, Response response, String s) {
                if (getActivity() == null) return;
                // The favorite counter is bumped and saved before the status is parsed, so a
                // refused request or bad reply is still counted.
                int collection_number = Statistics.getInstance().collection_number;
                collection_number++;
                SpUtils.putInt(getContext(), "collection_number", collection_number);
                try {
                    status = new JSONObject(s).getString("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                // The icon and shared status follow the flipped local flag, not a value from the
                // reply.
                if (status.equals("0")) {
                    collect = !collect;
                    FloatingText.FloatingTextBuilder floatingTextBuilder = new FloatingText.FloatingTextBuilder(getActivity())
                            .textColor(Color.YELLOW)
                            .textSize(30)
                            .offsetX(0)
                            .offsetY(0);
                    if (collect) {
                        floatingText = floatingTextBuilder.textContent("已收藏").build();
                        im_favorite.setImageResource(R.mipmap.collection_check);
                        // Sets collect_status on every videoData entry with the current video
                        // index, so the broadcast receiver and other readers of
                        // CategoryFragment.videoData see the change.
                        for (int i = 0; i < CategoryFragment.sectionList.size(); i++) {
                            if (CategoryFragment.sectionList.get(i).getSection_index() == VideoActivity.section_index) {
                                for (int j = 0; j < CategoryFragment.videoData.size(); j++) {
                                    if (CategoryFragment.videoData.get(j).getVideo_index() == VideoActivity.video_index) {
                                        CategoryFragment.videoData.get(j).setCollect_status(1);
                                    }
                                }
                            }
                        }

                    } else {
                        floatingText = floatingTextBuilder.textContent("取消收藏").build();
                        im_favorite.setImageResource(R.mipmap.collection_no);
                        for (int i = 0; i < CategoryFragment.sectionList.size(); i++) {
                            if (CategoryFragment.sectionList.get(i).getSection_index() == VideoActivity.section_index) {
                                for (int j = 0; j < CategoryFragment.videoData.size(); j++) {
                                    if (CategoryFragment.videoData.get(j).getVideo_index() == VideoActivity.video_index) {
                                        CategoryFragment.videoData.get(j).setCollect_status(0);
                                    }
                                }
                            }
                        }
                    }
                    // The text must be attached to the window before it can float over the icon.
                    floatingText.attach2Window();
                    floatingText.startFloating(im_favorite);
                } else if (status.equals("1")) {
                    ToastUtils.show(getActivity(), "该手机号正在其他地方登陆");
                    ActivityCollector.deletePass(getActivity());
                    ActivityCollector.finishAll();
                    getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
                } else if (status.equals("2")) {
                    ToastUtils.show(getActivity(), "系统错误");
                } else if (status.equals("3")) {
                    ToastUtils.show(getActivity(), "未找到该视频");
                }
            }

            @Override
            public void onError(Call call, Response response, int code, Exception e) {

            }
        });
    }

    /**
     * Sends an upvote (iszan 0) or downvote (any other value) to up_url for the given video. On
     * success it toggles that vote and updates the icons and the shared counts.
     */
    public void up(int video_index, String up_url, final int iszan) {
        Map<String, Object> params = new HashMap<>(5);
        params.put("phone_number", MainActivity.phone_number);
        params.put("access_token", MainActivity.access_token);
        params.put("book_index", VideoActivity.book_index + "");
        params.put("section_index", VideoActivity.section_index + "");
        // Only the video index comes from the parameter; book and section are read from
        // VideoActivity.
        params.put("video_index", video_index + "");
        helper.post(up_url, params, new SpotsCallback<String>(getActivity()) {
            private String status;

            @Override
            public void onSuccess(Call call, Response response, String s) {
                if (getActivity() == null) return;
                try {

                    status = new JSONObject(s).getString("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                // Only status "0" changes any state; other codes show messages, and a parse
                // failure returns quietly.
                if (status.equals("0")) {
                    if (iszan == 0) {/*点赞*/
                        up = !up;
                        // Turning on an upvote also clears the downvote, because the two exclude
                        // each other.
                        if (up) {
                            floatingText = new FloatingText.FloatingTextBuilder(getActivity())
                                    .textColor(Color.RED)
                                    .textSize(50)
                                    .textContent("+1")
                                    .offsetX(0)
                                    .offsetY(0)
                                    .build();
                            floatingText.attach2Window();
                            im_zan.setImageResource(R.mipmap.zan_check);
                            im_cai.setImageResource(R.mipmap.cai_no);
                            down = false;
                            for (int i = 0; i < CategoryFragment.sectionList.size(); i++) {
                                if (CategoryFragment.sectionList.get(i).getSection_index() == VideoActivity.section_index) {
                                    for (int j = 0; j < CategoryFragment.videoData.size(); j++) {
                                        if (CategoryFragment.videoData.get(j).getVideo_index() == VideoActivity.video_index) {
                                            // Example: up 4, down 2, down_status 1 becomes up 5,
                                            // down 1, up_status 1, down_status 0.
                                            CategoryFragment.videoData.get(j).setUp(CategoryFragment.videoData.get(j).getUp() + 1);
                                            CategoryFragment.videoData.get(j).setUp_status(1);
                                            if (CategoryFragment.videoData.get(j).getDown_status() == 1) {
                                                CategoryFragment.videoData.get(j).setDown(CategoryFragment.videoData.get(j).getDown() - 1);
                                            }
                                            CategoryFragment.videoData.get(j).setDown_status(0);
                                        }
                                    }
                                }
                            }
                            floatingText.startFloating(im_zan);

                        } else {
                            im_zan.setImageResource(R.mipmap.zan_no);
                            for (int i = 0; i < CategoryFragment.sectionList.size(); i++) {
                                if (CategoryFragment.sectionList.get(i).getSection_index() == VideoActivity.section_index) {
                                    for (int j = 0; j < CategoryFragment.videoData.size(); j++) {
                                        if (CategoryFragment.videoData.get(j).getVideo_index() == VideoActivity.video_index) {
                                            // Removing an upvote lowers the count only while it is
                                            // above 0, so it cannot go negative.
                                            if (CategoryFragment.videoData.get(j).getUp() > 0) {
                                                CategoryFragment.videoData.get(j).setUp(CategoryFragment.videoData.get(j).getUp() - 1);
                                            }
                                            CategoryFragment.videoData.get(j).setUp_status(0);
                                        }
                                    }
                                }
                            }

                        }

                    } else {/*踩*/
                        down = !down;
                        // Turning on a downvote clears the upvote, the mirror of the upvote
                        // branch.
                        if (down) {
                            floatingText = new FloatingText.FloatingTextBuilder(getActivity())
                                    .textColor(Color.BLACK)
                                    .textSize(50)
                                    .textContent("+1")
                                    .offsetX(0)
                                    .offsetY(0)
                                    .build();
                            floatingText.attach2Window();
                            im_cai.setImageResource(R.mipmap.cai_check);
                            floatingText.startFloating(im_cai);
                            im_zan.setImageResource(R.mipmap.zan_no);
                            up = false;
                            for (int i = 0; i < CategoryFragment.sectionList.size(); i++) {
                                if (CategoryFragment.sectionList.get(i).getSection_index() == VideoActivity.section_index) {
                                    for (int j = 0; j < CategoryFragment.videoData.size(); j++) {
                                        if (CategoryFragment.videoData.get(j).getVideo_index() == VideoActivity.video_index) {
                                            // Example: down 2, up 4, up_status 1 becomes down 3,
                                            // up 3, down_status 1, up_status 0.
                                            CategoryFragment.videoData.get(j).setDown(CategoryFragment.videoData.get(j).getDown() + 1);
                                            CategoryFragment.videoData.get(j).setDown_status(1);
                                            if (CategoryFragment.videoData.get(j).getUp_status() == 1) {
                                                CategoryFragment.videoData.get(j).setUp(CategoryFragment.videoData.get(j).getUp() - 1);
                                            }
                                            CategoryFragment.videoData.get(j).setUp_status(0);
                                        }
                                    }
                                }
                            }
                        } else {
                            im_cai.setImageResource(R.mipmap.cai_no);
                            for (int i = 0; i < CategoryFragment.sectionList.size(); i++) {
                                if (CategoryFragment.sectionList.get(i).getSection_index() == VideoActivity.section_index) {
                                    for (int j = 0; j < CategoryFragment.videoData.size(); j++) {
                                        if (CategoryFragment.videoData.get(j).getVideo_index() == VideoActivity.video_index) {
                                            // As with upvotes, the down count is lowered only
                                            // while it is above 0.
                                            if (CategoryFragment.videoData.get(j).getDown() > 0) {
                                                CategoryFragment.videoData.get(j).setDown(CategoryFragment.videoData.get(j).getDown() - 1);
                                            }
                                            CategoryFragment.videoData.get(j).setDown_status(0);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else if (status.equals("1")) {
                    ToastUtils.show(getActivity(), "该手机号正在其他地方登陆");
                    ActivityCollector.deletePass(getActivity());
                    ActivityCollector.finishAll();
                    getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));

                } else if (status.equals("2")) {
                    ToastUtils.show(getActivity(), "系统错误");
                } else if (status.equals("3")) {
                    ToastUtils.show(getActivity(), "未找到该视频");
                }
            }

            @Override
            public void onError(Call call, Response response, int code, Exception e) {

            }
        });
    }

    /*广播接受*/
    @Override
    public void onDestroy() {
        // Matches the register in receiveVideoChange, so broadcasts stop reaching this fragment
        // once it is destroyed.
        super.onDestroy();
        broadcastManager.unregisterReceiver(mVideoChangeReceiver);
    }


    /**
     * 分享
     */
    private UMShareListener shareListener = new UMShareListener() {
        // Counts each share started, per platform. Prefix increment stores the new count, so a
        // QQ_count of 2 is saved as 3 under key "4". The transmit map is saved even for platforms
        // not listed here.
        @Override
        public void onStart(SHARE_MEDIA platform) {

            if (platform == SHARE_MEDIA.QQ) {
                Statistics.getInstance().transmit.put("4", ++Statistics.getInstance().QQ_count);
            } else if (platform == SHARE_MEDIA.WEIXIN) {
                Statistics.getInstance().transmit.put("1", ++Statistics.getInstance().weixin_count);

            } else if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
                Statistics.getInstance().transmit.put("2", ++Statistics.getInstance().weixincircle_count);

            } else if (platform == SHARE_MEDIA.SINA) {
                Statistics.getInstance().transmit.put("0", ++Statistics.getInstance().weibo_count);

            }
            SpUtils.putHashMap(CommentFragment.this.getContext(), "transmit", Statistics.getInstance().transmit);
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // Shows a toast when the share completes.
            Toast.makeText(getContext(), "成功了", Toast.LENGTH_LONG).show();

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // Shows a toast with the error message when the share fails.
            Toast.makeText(getContext(), "失败" + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {

        }
    };
}
