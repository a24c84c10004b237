/*
 * Loads a book's chapter list and the videos of one chapter over HTTP, shows them in two
 * RecyclerViews, and chooses which video the host activity plays. onCreateView calls getSection;
 * its success path calls showCategoryData, which may pick the first chapter and call getVideo,
 * whose success path calls showVideo to pick a video and pass its load URL and comment count to
 * the host through CallBackValue. The current selection lives in static fields of VideoActivity
 * and of this class, so other screens read and write the same indexes, url and status values. When
 * MainActivity.sign is "false" and the count stored under "keyname" in the "Datadefault"
 * preferences is 5 or more, a bottom register dialog opens instead of sending the URL.
 */
package com.gallebex.scanningschool.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.gallebex.scanningschool.R;
import com.gallebex.scanningschool.activity.ActivityCollector;
import com.gallebex.scanningschool.activity.login.LoginActivity;
import com.gallebex.scanningschool.activity.main.MainActivity;
import com.gallebex.scanningschool.activity.main.VideoActivity;
import com.gallebex.scanningschool.adapter.decoration.DividerItemDecoration;
import com.gallebex.scanningschool.adapter.main.CategoryAdapter;
import com.gallebex.scanningschool.adapter.main.CategoryVideoListAdapter;
import com.gallebex.scanningschool.bean.main.PageSection;
import com.gallebex.scanningschool.bean.main.PageVideoList;
import com.gallebex.scanningschool.bean.main.VideoList;
import com.gallebex.scanningschool.bean.main.VideoList2;
import com.gallebex.scanningschool.http.OkHttpHelper;
import com.gallebex.scanningschool.http.simpleCallBack;
import com.gallebex.scanningschool.statistics.Statistics;
import com.gallebex.scanningschool.util.SpUtils;
import com.gallebex.scanningschool.util.ToastUtils;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CategoryFragment extends Fragment {
    /**
     * Host activity, cast in onAttach; receives the chosen video's load URL and its comment count
     * as strings.
     */
    CallBackValue callBackValue;
    private Dialog mDialog;
    public static final String TAG = "xxx";
    private Activity mActivity;
    private SharedPreferences sp;
    /**
     * Map taken from the Statistics singleton; counters are put under keys such as "9_5" and the
     * whole map is saved under "touchs" through SpUtils.
     */
    private HashMap touchs;

    @ViewInject(R.id.cat_recyclerView)
    private RecyclerView mRecyclerView;
    @ViewInject(R.id.cat_recycleLef)
    private RecyclerView mRecyclerViewLef;
    private CategoryVideoListAdapter mWaresAdapter;
    private CategoryAdapter categoryAdapter;
    private FragmentManager fm;
    private OkHttpHelper helper = OkHttpHelper.getInstance(3);

    private View view;
    /**
     * Static, so each successful response replaces the list that other classes read without
     * holding this fragment.
     */
    public static List<VideoList2> videoData = new ArrayList<>();
    public static List<VideoList> sectionList = new ArrayList<>();
    /**
     * Up, down and collect status of the currently chosen video, copied from its VideoList2 item
     * whenever a video is chosen.
     */
    public static int up_status, down_status, collect_status;
    public static String video_name, video_img;
    /**
     * Value read from the "Datadefault" preferences under "keyname" and compared with 5 for users
     * who are not signed in.
     */
    private int count = 0;
    /**
     * True until showVideo has made its first selection; after that, later video lists only
     * refresh the adapter unless a row is clicked.
     */
    private boolean isfirst = true;

    public interface CallBackValue {
        public void SendMessageValue(String strValue);

        public void SendMessageSize(String strSize);
    }

    /**
     * The bundle is expected to hold a "sign" string, which onCreateView copies into
     * MainActivity.sign.
     */
    public static CategoryFragment newInstance(Bundle bundle) {
        CategoryFragment fragment = new CategoryFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement CallBackValue, otherwise this cast throws
        // ClassCastException when the fragment attaches.
        callBackValue = (CallBackValue) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated layout is kept in a field and reused when the view is created again; view
        // injection still runs on every call.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_category, container, false);
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Set before any request, because getVideo and showVideo branch on MainActivity.sign
            // being "true" or "false"; without arguments the earlier value stays.
            MainActivity.sign = bundle.getString("sign");
            Log.d("", "onCreateView: " + bundle.getString("sign"));
        }
        x.view().inject(this, view);
        touchs = Statistics.getInstance().touchs;
        // Built from the current indexes, which may still be -1 here; showVideo rebuilds it once a
        // video is chosen.
        VideoActivity.url = "http://203.0.113.10:80/api/resource/video_load/?book_index=" + VideoActivity.book_index + "&section_index=" + VideoActivity.section_index +
                "&video_index=" + VideoActivity.video_index;
        getSection();
        // With no chapter chosen yet, the video list is requested later, from showCategoryData,
        // once the chapter list has arrived.
        if (VideoActivity.section_index != -1) {
            getVideo();
        }


        return view;
    }

    //    调异步接口，获取章节数据
    public void getSection() {
        String Url = "http://203.0.113.10:80/api/resource/section_list/?book_index=" + VideoActivity.book_index;
        helper.get(Url, new simpleCallBack<PageSection<VideoList>>(getContext()) {

            @Override
            public void onSuccess(Call call, Response response, PageSection<VideoList> videoListPageSection) {
                // The reply can arrive after the fragment has left its activity; getActivity is
                // then null and nothing is touched.
                if (getActivity() == null) return;
                // Status "0" means the book was found; any other status only shows a toast.
                if (videoListPageSection.getStatus().equals("0")) {
                    sectionList = videoListPageSection.getSections();
                    showCategoryData(videoListPageSection.getSections());
                } else {
                    ToastUtils.show(getContext(), "没有这本书");
                }
            }

            @Override
            public void onError(Call call, Response response, int status, Exception e) {

            }
        });
    }

    //    调异步接口，获取视频数据
    public void getVideo() {
        String Url;
        // A signed-in user's request also carries phone_number and access_token; otherwise only
        // book and chapter indexes are sent.
        if (MainActivity.sign.equals("true")) {
            Url = "http://203.0.113.10:80/api/resource/video_list/?phone_number=" + MainActivity.phone_number + "&access_token="
                    + MainActivity.access_token + "&book_index=" + VideoActivity.book_index + "&section_index=" + VideoActivity.section_index;
        }else {
            Url = "http://203.0.113.10:80/api/resource/video_list/?book_index=" + VideoActivity.book_index + "&section_index=" + VideoActivity.section_index;
        }
        helper.get(Url, new simpleCallBack<PageVideoList<VideoList2>>(getContext()) {
            @Override
            public void onSuccess(Call call, Response response, PageVideoList<VideoList2> pageVideoList) {
                if (getActivity() == null) return;
                // Status "0" stores the list, but showVideo runs only for a non-empty list, so an
                // empty chapter leaves the previous rows on screen. Status "1" deletes stored
                // login data, finishes all activities and opens LoginActivity; "2" and "3" show a
                // toast; other values are ignored.
                if (pageVideoList.getStatus().equals("0")) {
                    videoData = pageVideoList.getVideos();
                    if (pageVideoList.getVideos().size() > 0) {
                        videoData = pageVideoList.getVideos();
                        showVideo(videoData);
                    }
                } else if (pageVideoList.getStatus().equals("1")) {
                    ToastUtils.show(getContext(), "手机号码正在其他地方登录");
                    ActivityCollector.deletePass(getActivity());
                    ActivityCollector.finishAll();
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else if (pageVideoList.getStatus().equals("2")) {
                    ToastUtils.show(getContext(), "系统错误");
                } else if (pageVideoList.getStatus().equals("3")) {
                    ToastUtils.show(getContext(), "没有此章节");
                }
            }

            @Override
            public void onError(Call call, Response response, int status, Exception e) {

            }
        });
    }

    //友盟页面控件统计
    @Override
    public void onResume() {
        super.onResume();
        // Umeng page statistics need onResume and onPause called in pairs with the same activity.
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(getActivity());
    }


    //    章节数据适配器
    private void showCategoryData(final List<VideoList> datas) {
//      初次进入 主动点击一个，就是默认第一个章节
        int num = Statistics.getInstance().play_5;
        int i = num + 1;
        // The play_5 value from Statistics is recorded under "9_5" and the map is saved each time
        // a chapter list arrives.
        touchs.put("9_5",num);
        SpUtils.putHashMap(getContext(), "touchs", touchs);
        // On first entry with no chapter chosen, the first chapter becomes current and its videos
        // are requested; an empty list requests nothing.
        if (VideoActivity.section_index == -1 && datas.size() > 0) {
            VideoActivity.section_index = datas.get(0).getSection_index();
            getVideo();
        }


        // A new adapter is built for every chapter list received.
        categoryAdapter = new CategoryAdapter(getContext(), datas);
        categoryAdapter.setOnItemClickLitener(new CategoryAdapter.OnItemClickListener() {
            // Read once, when the listener is created, so every click records this same value.
            int play_3 = Statistics.getInstance().play_3;
            @Override
            public void onItemClick(View view, TextView textView, int position) {
                int i = play_3;
                i++;
                touchs.put("9_3",play_3);
                touchs.put("9_4",play_3);
                SpUtils.putHashMap(getContext(), "touchs", touchs);
                // Clicking a chapter makes it current and reloads its videos; after the first
                // selection showVideo only refreshes the list, so the playing video does not
                // change.
                VideoActivity.section_index = datas.get(position).getSection_index();
                getVideo();
            }

        });
        mRecyclerViewLef.setAdapter(categoryAdapter);
        mRecyclerViewLef.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerViewLef.setItemAnimator(new DefaultItemAnimator());
        mRecyclerViewLef.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));

    }

    //    视频数据适配器
    public void showVideo(final List<VideoList2> datas) {
        int n = Statistics.getInstance().play_6;
        int a = n + 1;
        touchs.put("9_6",n);
        SpUtils.putHashMap(getContext(), "touchs", touchs);

        // The count is read again on every call, so a value stored since the last list is used.
        sp = getActivity().getSharedPreferences("Datadefault", Context.MODE_PRIVATE);
        count = sp.getInt("keyname", 0);
        if (isfirst) {
//        没有视频索引
            if (VideoActivity.video_index == -1) {
                // No video chosen yet: the first item becomes current; getVideo calls showVideo
                // only for a non-empty list, so index 0 exists.
                VideoActivity.video_index = datas.get(0).getVideo_index();
                up_status = datas.get(0).getUp_status();
                down_status = datas.get(0).getDown_status();
                collect_status = datas.get(0).getCollect_status();
                video_name = datas.get(0).getVideo_name();
                video_img = datas.get(0).getImage_url();
                // isfirst is set false below before this reply can arrive, so the repeated list
                // only refreshes the adapter.
                getVideo();
//            广播通知视频已切换
                Intent intent = new Intent("jerry");
                intent.putExtra("change", "yes");
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                callBackValue.SendMessageSize(datas.get(0).getComment() + "");
                VideoActivity.url = "http://203.0.113.10:80/api/resource/video_load/?book_index=" + VideoActivity.book_index + "&section_index=" + VideoActivity.section_index +
                        "&video_index=" + VideoActivity.video_index;
                // Example: a user not signed in with count 5 gets "unregister" set to 1 and the
                // dialog; with count 4 the URL is sent.
                if (MainActivity.sign.equals("false") && count >= 5) {
                    SpUtils.putInt(getActivity().getApplicationContext(), "unregister", 1);
                    showDialog();
                } else {
                    callBackValue.SendMessageValue(VideoActivity.url);
                }
                isfirst = false;
            } else {
//            广播通知视频已切换
                Intent intent = new Intent("jerry");
                intent.putExtra("change", "yes");
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                for (int i = 0; i < datas.size(); i++) {
                    // If no item matches, nothing is sent and isfirst stays true, so the next list
                    // received is searched again.
                    if (datas.get(i).getVideo_index() == VideoActivity.video_index) {
//                        上一次进来的视频索引不等于-1
                        up_status = datas.get(i).getUp_status();
                        down_status = datas.get(i).getDown_status();
                        collect_status = datas.get(i).getCollect_status();
                        VideoActivity.video_index = datas.get(i).getVideo_index();
                        video_name = datas.get(i).getVideo_name();
                        video_img = datas.get(i).getImage_url();
                        callBackValue.SendMessageSize(datas.get(i).getComment() + "");
                        VideoActivity.url = "http://203.0.113.10:80/api/resource/video_load/?book_index=" + VideoActivity.book_index + "&section_index=" + VideoActivity.section_index +
                                "&video_index=" + VideoActivity.video_index;
                        if (MainActivity.sign.equals("false") && count >= 5) {
                            showDialog();
                        } else {
                            callBackValue.SendMessageValue(VideoActivity.url);
                        }
                        isfirst = false;
                    }
                }
            }

        }

        // The adapter and its divider are created only once; later lists go through refreshData
        // into the same adapter.
        if (mWaresAdapter == null) {
            mWaresAdapter = new CategoryVideoListAdapter(getActivity(), datas);
            mRecyclerView.setAdapter(mWaresAdapter);
            mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        } else {
            mWaresAdapter.refreshData(datas);
        }
        // Picasso requests tagged "PhotoTag" are paused while the list scrolls and resumed when it
        // stops.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                Picasso picasso = Picasso.with(getActivity());
                if (newState == RecyclerView.SCROLL_STATE_IDLE)
                    picasso.resumeTag("PhotoTag");
                else
                    picasso.pauseTag("PhotoTag");
            }
        });
        // The listener is replaced on each call, so positions index the latest datas list.
        mWaresAdapter.setOnItemClickLitener(new CategoryVideoListAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, TextView textView, int position) {
                // A clicked row becomes the current video even when the dialog then blocks
                // playback.
                up_status = datas.get(position).getUp_status();
                down_status = datas.get(position).getDown_status();
                collect_status = datas.get(position).getCollect_status();
                VideoActivity.video_index = datas.get(position).getVideo_index();
                video_name = datas.get(position).getVideo_name();
                video_img = datas.get(position).getImage_url();

//          广播通知视频已切换
                Intent intent = new Intent("jerry");
                intent.putExtra("change", "yes");
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
//          传递此视频的评论数
                callBackValue.SendMessageSize(datas.get(position).getComment() + "");

//              判断注册登录与没有注册
                if (MainActivity.sign.equals("false")) {
                    // Read again at click time so the latest stored count decides; 5 or more shows
                    // the dialog and nothing is sent.
                    count = sp.getInt("keyname", 0);
//              注册和没有注册还是有区别的，没有注册的话要限制五次，并且跳转登录页面
                    if (count >= 5) {
                        showDialog();
                    } else {
                        VideoActivity.url = "http://203.0.113.10:80/api/resource/video_load/?book_index=" + VideoActivity.book_index + "&section_index=" + VideoActivity.section_index +
                                "&video_index=" + VideoActivity.video_index;
                        callBackValue.SendMessageValue(VideoActivity.url);
                    }
                } else {
                    // Signed-in users are not limited: the URL is rebuilt and sent on every click.
                    VideoActivity.url = "http://203.0.113.10:80/api/resource/video_load/?book_index=" + VideoActivity.book_index + "&section_index=" + VideoActivity.section_index +
                            "&video_index=" + VideoActivity.video_index;
                    callBackValue.SendMessageValue(VideoActivity.url);
                }

            }

        });
    }

    //    未注册用户观看次数达到上限时弹出注册提示
    private void showDialog() {
        // The dialog is built on first use and reused afterwards.
        if (mDialog == null) {
            initDialog();
        }

        mDialog.show();
    }


    private void initDialog() {
        // Uses the dialog_bottom_full style and is dismissed by back or by a touch outside.
        mDialog = new Dialog(getContext(), R.style.dialog_bottom_full);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        Window window = mDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);

        window.setWindowAnimations(R.style.share_animation);
        View view = View.inflate(getContext(), R.layout.dialog, null);
        TextView textView = (TextView) view.findViewById(R.id.text);
        textView.setText("您已经观看五个视频了,注册账号,观看更多精彩!");
        view.findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog and stores "unregister" as 1.
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                    SpUtils.putInt(getContext(), "unregister", 1);
                }

            }
        });
        view.findViewById(R.id.bt_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm stores "unregister" as 0 and opens LoginActivity; the dialog is left
                // showing.
                if (mDialog != null && mDialog.isShowing()) {
                    SpUtils.putInt(getContext(), "unregister", 0);
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
        window.setContentView(view);
        // Applied after setContentView so the sheet spans the full width and wraps its content
        // height.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }


}
