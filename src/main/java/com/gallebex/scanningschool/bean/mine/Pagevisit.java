/*
 * Wraps a status string with a list of MineList visit entries; both are set and read directly, and
 * the list reference is stored and returned without copying.
 */
package com.gallebex.scanningschool.bean.mine;

import java.util.List;

public class Pagevisit<T>{


    private String status;
    private List<MineList> visits;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<MineList> getVisits() {
        return visits;
    }

    public void setVisits(List<MineList> visits) {
        this.visits = visits;
    }
}
