package com.gallebex.scanningschool.bean.mine;

import java.util.List;

/**
 * Response wrapper holding a status string and the collections list.
 */
public class PageCollect<T> {

    private String status;
    private List<MineList> collections;

    public String getStatus() {
        return status;
    }

    public List<MineList> getCollections() {
        return collections;
    }
}
