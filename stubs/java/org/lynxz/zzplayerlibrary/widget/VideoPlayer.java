/*
 * Stand-in for org.lynxz.zzplayerlibrary.widget.VideoPlayer (ZZVideoPlayer library, not served here).
 * There is no media playing here: the view shows the URL of the video it was asked to load where
 * the picture would be, a title bar (back button, title) and a control bar (the play or pause icon
 * the app gave), and keeps the play state. Tapping the picture shows or hides the bars; the icon
 * plays or pauses (an online video without network tells the app onNetWorkError); back tells it
 * onBack. With no media nothing ever ends or fails, so onComplete and onError don't come.
 */
package org.lynxz.zzplayerlibrary.widget;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.lynxz.zzplayerlibrary.controller.IPlayerImpl;

public class VideoPlayer extends RelativeLayout {

    private Activity mHostActivity;
    private IPlayerImpl mIPlayerImpl;
    private String mVideoUrl;
    private boolean mPlaying;
    private int mIconPlay;
    private int mIconPause;

    private LinearLayout mTitleBar;
    private TextView mTvTitle;
    private LinearLayout mController;
    private ImageView mIvPlay;
    private TextView mTvVideo;

    public VideoPlayer(Context context) {
        super(context);
        initView(context);
    }

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        setBackgroundColor(Color.BLACK);
        int pad = dp(8);

        mTvVideo = new TextView(context);
        mTvVideo.setTextColor(Color.GRAY);
        mTvVideo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mTvVideo.setGravity(Gravity.CENTER);
        mTvVideo.setPadding(pad, pad, pad, pad);
        LayoutParams videoParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(mTvVideo, videoParams);
        mTvVideo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                forceShowOrHideBars(mTitleBar.getVisibility() != VISIBLE);
            }
        });

        mTitleBar = new LinearLayout(context);
        mTitleBar.setOrientation(LinearLayout.HORIZONTAL);
        mTitleBar.setGravity(Gravity.CENTER_VERTICAL);
        mTitleBar.setBackgroundColor(0x80000000);
        mTitleBar.setPadding(pad, pad, pad, pad);
        TextView back = new TextView(context);
        back.setText("返回");
        back.setTextColor(Color.WHITE);
        back.setPadding(0, 0, pad * 2, 0);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIPlayerImpl != null) {
                    mIPlayerImpl.onBack();
                } else if (mHostActivity != null) {
                    mHostActivity.finish();
                }
            }
        });
        mTitleBar.addView(back);
        mTvTitle = new TextView(context);
        mTvTitle.setTextColor(Color.WHITE);
        mTitleBar.addView(mTvTitle);
        LayoutParams titleParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(ALIGN_PARENT_TOP);
        addView(mTitleBar, titleParams);

        mController = new LinearLayout(context);
        mController.setOrientation(LinearLayout.HORIZONTAL);
        mController.setBackgroundColor(0x80000000);
        mController.setPadding(pad, pad, pad, pad);
        mIvPlay = new ImageView(context);
        mIvPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlaying) {
                    setPlaying(false);
                } else if (mVideoUrl != null) {
                    if (isOnline() && !isNetworkAvailable()) {
                        if (mIPlayerImpl != null) {
                            mIPlayerImpl.onNetWorkError();
                        }
                        return;
                    }
                    setPlaying(true);
                }
            }
        });
        mController.addView(mIvPlay, new LinearLayout.LayoutParams(dp(32), dp(32)));
        LayoutParams controllerParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        controllerParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(mController, controllerParams);
    }

    public void setActivity(Activity activity) {
        mHostActivity = activity;
    }

    public void setPlayerController(IPlayerImpl IPlayerImpl) {
        mIPlayerImpl = IPlayerImpl;
    }

    public void setTitle(String title) {
        mTvTitle.setText(title);
    }

    public void setIconPlay(int iconPlay) {
        mIconPlay = iconPlay;
        updatePlayIcon();
    }

    public void setIconPause(int iconPause) {
        mIconPause = iconPause;
        updatePlayIcon();
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    /** Loads the video at path and starts it; an online video starts only with a network. */
    public void loadAndStartVideo(Activity activity, String path) {
        mHostActivity = activity;
        mVideoUrl = path;
        mTvVideo.setText(path);
        setPlaying(!isOnline() || isNetworkAvailable());
    }

    /** The host starts the player anew: what plays stops. */
    public void onHostRestart() {
        setPlaying(false);
    }

    /** The host is back: the video goes on, and the bars show. */
    public void onHostResume() {
        if (mVideoUrl != null && (!isOnline() || isNetworkAvailable())) {
            setPlaying(true);
        }
        forceShowOrHideBars(true);
    }

    /** The host is left: the video stops where it is. */
    public void onHostPause() {
        setPlaying(false);
    }

    /** The host is closed: the video stops and the host is upright again. */
    public void onHostDestroy() {
        setPlaying(false);
        if (mHostActivity != null && isLandscape()) {
            mHostActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /** The host turned: the player fills the screen in landscape, and is portraitHeight high in portrait. */
    public void updateActivityOrientation(int portraitHeight) {
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = isLandscape() ? ViewGroup.LayoutParams.MATCH_PARENT : portraitHeight;
        setLayoutParams(params);
        forceShowOrHideBars(true);
    }

    public void forceShowOrHideBars(boolean show) {
        mTitleBar.setVisibility(show ? VISIBLE : GONE);
        mController.setVisibility(show ? VISIBLE : GONE);
    }

    private void setPlaying(boolean playing) {
        mPlaying = playing;
        updatePlayIcon();
    }

    private void updatePlayIcon() {
        int icon = mPlaying ? mIconPause : mIconPlay;
        if (icon != 0) {
            mIvPlay.setImageResource(icon);
        }
    }

    private boolean isOnline() {
        return mVideoUrl != null && mVideoUrl.startsWith("http");
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
