/*
 * Shows another user's saved videos. onCreate reads that user's phone number from the launching
 * intent and wires the back button, then sends one GET carrying the signed-in user's phone number
 * and access token from MainActivity. The response status chooses the path: status 0 with a
 * non-empty list goes to show, which binds the RecyclerView so that each tap opens VideoActivity
 * at that item's book, section and video; status 1 returns to login; statuses 2 and 3 only show a
 * toast.
 */
package com.gallebex.scanningschool.activity.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.gallebex.scanningschool.R;
import com.gallebex.scanningschool.activity.ActivityCollector;
import com.gallebex.scanningschool.activity.BaseActivity;
import com.gallebex.scanningschool.activity.login.LoginActivity;
import com.gallebex.scanningschool.adapter.BaseAdapter;
import com.gallebex.scanningschool.adapter.main.OtherFavoriteAdapter;
import com.gallebex.scanningschool.bean.mine.MineList;
import com.gallebex.scanningschool.bean.mine.PageCollect;
import com.gallebex.scanningschool.http.OkHttpHelper;
import com.gallebex.scanningschool.http.SpotsCallback;
import com.gallebex.scanningschool.util.StatusBarCompat;
import com.gallebex.scanningschool.util.ToastUtils;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 描述:查看其他用户的收藏列表
 */
public class FavoriteActivity extends BaseActivity {

    /**
     * Stays null until the xUtils injection in onCreate runs, which happens after setContentView
     * so the id can be found in the inflated layout.
     */
    @ViewInject(R.id.recycler_favorite)
    private RecyclerView mView;

    private OtherFavoriteAdapter mAdapter;

    /**
     * Phone number of the user whose list is shown, from the "other_phonenumber" extra; if the
     * extra is missing, string concatenation puts the text null into the query.
     */
    private String other_phonenumber;

    OkHttpHelper helper = OkHttpHelper.getInstance(3);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        x.view().inject(this);
        MobclickAgent.onEvent(this,"FavoriteActivity");
        StatusBarCompat.compat(this, Color.parseColor("#b1c534"));

        other_phonenumber = getIntent().getStringExtra("other_phonenumber");

        init();
        requestList();
    }

    public void requestList(){
        // 请求Favorite列表
        String url = "http://203.0.113.10:80/api/profile/other_collection_list/?" + "phone_number="
                + MainActivity.phone_number + "&" + "access_token="
                + MainActivity.access_token+"&other_phonenumber="+other_phonenumber;

        // The body is parsed into a PageCollect of MineList entries; a status outside 0 to 3
        // matches no branch and nothing happens.
        helper.get(url, new SpotsCallback<PageCollect<MineList>>(this) {

            @Override
            public void onSuccess(Call call, Response response, PageCollect<MineList> data) {
                if (data.getStatus().equals("0")){
                    // An empty list never reaches show, so the RecyclerView keeps no adapter and
                    // the screen stays blank.
                    if (data.getCollections().size() > 0){
                        show(data.getCollections());
                    }
                }
                else if (data.getStatus().equals("1")){
                    ToastUtils.show(FavoriteActivity.this, "该手机在其他地方登录");
                    // Status 1 means the phone is signed in elsewhere;
                    // ActivityCollector.deletePass and finishAll run before LoginActivity is
                    // started.
                    ActivityCollector.deletePass(FavoriteActivity.this);
                    ActivityCollector.finishAll();
                    startActivity(new Intent(FavoriteActivity.this, LoginActivity.class));
                }
                else if (data.getStatus().equals("2")){
                    ToastUtils.show(FavoriteActivity.this, "系统错误");
                }
                else if (data.getStatus().equals("3")){
                    ToastUtils.show(FavoriteActivity.this, "该用户未开放收藏列表");
                }
            }

            @Override
            public void onError(Call call, Response response, int code, Exception e) {

            }
        });
    }

    /**
     * datas is final because the click listener reads it, and the adapter holds the same list, so
     * a position maps straight to an entry: tapping the third row sends the book_index,
     * section_index and video_index of datas.get(2).
     */
    private void show(final List<MineList> datas){
        mAdapter = new OtherFavoriteAdapter(this,datas);

        mAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onClick(View view, TextView downloadStatus, int position) {
                Intent intent = new Intent(FavoriteActivity.this,VideoActivity.class);
                intent.putExtra("book_index",datas.get(position).getBook_index());
                intent.putExtra("section_index",datas.get(position).getSection_index());
                intent.putExtra("video_index",datas.get(position).getVideo_index());
                startActivity(intent);
            }
        });

        mView.setAdapter(mAdapter);
        mView.setLayoutManager(new LinearLayoutManager(this));
        mView.setItemAnimator(new DefaultItemAnimator());
        // Requests tagged PhotoTag are paused while the list is dragged or flinging and resumed
        // once it is idle, so images load only while it is at rest.
        mView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                Picasso picasso = Picasso.with(FavoriteActivity.this);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    picasso.resumeTag("PhotoTag");
                } else {
                    picasso.pauseTag("PhotoTag");
                }
            }
        });
    }

    public void init(){
        // The back arrow only finishes this activity.
        findViewById(R.id.im_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
