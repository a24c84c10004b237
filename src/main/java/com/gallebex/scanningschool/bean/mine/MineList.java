package com.gallebex.scanningschool.bean.mine;

/**
 * One collected or visited video.
 */
public class MineList {

    private String video_name;
    private String image_url;
    /**
     * "yyyy-MM-dd HH:mm:ss".
     */
    private String datetime;
    private int book_index;
    private int section_index;
    private int video_index;
    /**
     * View state: the month of datetime, filled in by the adapters.
     */
    private int month;
    /**
     * View state: whether the row is ticked for deletion. Starts false.
     */
    private boolean isCheck = false;

    public String getVideo_name() {
        return video_name;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getDatetime() {
        return datetime;
    }

    public int getBook_index() {
        return book_index;
    }

    public int getSection_index() {
        return section_index;
    }

    public int getVideo_index() {
        return video_index;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }
}
