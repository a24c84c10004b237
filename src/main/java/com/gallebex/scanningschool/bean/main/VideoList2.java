package com.gallebex.scanningschool.bean.main;

/**
 * One video of a section, with its counts and the user's own up/down/collect state.
 */
public class VideoList2 {

    private String video_name;
    private String image_url;
    private int video_index;
    private int up;
    private int down;
    private int comment;
    /**
     * Each status is 0 when the user has not upvoted, downvoted or collected the video.
     */
    private int up_status;
    private int down_status;
    private int collect_status;

    public String getVideo_name() {
        return video_name;
    }

    public String getImage_url() {
        return image_url;
    }

    public int getVideo_index() {
        return video_index;
    }

    public int getUp() {
        return up;
    }

    public void setUp(int up) {
        this.up = up;
    }

    public int getDown() {
        return down;
    }

    public void setDown(int down) {
        this.down = down;
    }

    public int getComment() {
        return comment;
    }

    public int getUp_status() {
        return up_status;
    }

    public void setUp_status(int up_status) {
        this.up_status = up_status;
    }

    public int getDown_status() {
        return down_status;
    }

    public void setDown_status(int down_status) {
        this.down_status = down_status;
    }

    public int getCollect_status() {
        return collect_status;
    }

    public void setCollect_status(int collect_status) {
        this.collect_status = collect_status;
    }
}
