/*
 * Holds a status string plus three int switches for following, follower and collection visibility,
 * each read and written through a plain getter and setter.
 */
package com.gallebex.scanningschool.bean.mine;

public class SetList {

    private String status;
    /**
     * The three open fields are ints, not booleans, and read as 0 until set; nothing here limits
     * them to 0 or 1.
     */
    private int following_open;
    private int follower_open;
    private int collection_open;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getFollowing_open() {
        return following_open;
    }

    public void setFollowing_open(int following_open) {
        this.following_open = following_open;
    }

    public int getFollower_open() {
        return follower_open;
    }

    public void setFollower_open(int follower_open) {
        this.follower_open = follower_open;
    }

    public int getCollection_open() {
        return collection_open;
    }

    public void setCollection_open(int collection_open) {
        this.collection_open = collection_open;
    }
}
