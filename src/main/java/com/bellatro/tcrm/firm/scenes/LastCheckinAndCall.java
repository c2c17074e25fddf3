/*
 * Pairs the time of the last check-in with the time of the last call as plain long values, set
 * through the constructor or the setters with no conversion or checks.
 */
package com.bellatro.tcrm.firm.scenes;

/**
 * 最后签到时间和最后打电话时间的entity
 */
public class LastCheckinAndCall {
    private long lastCheckInDate;
    private long lastCallDate;

    public LastCheckinAndCall(long lastCheckInDate, long lastCallDate){
        this.lastCheckInDate = lastCheckInDate;
        this.lastCallDate = lastCallDate;
    }

    public long getLastCheckInDate() {
        return lastCheckInDate;
    }

    public void setLastCheckInDate(long lastCheckInDate) {
        this.lastCheckInDate = lastCheckInDate;
    }

    public long getLastCallDate() {
        return lastCallDate;
    }

    public void setLastCallDate(long lastCallDate) {
        this.lastCallDate = lastCallDate;
    }
}
