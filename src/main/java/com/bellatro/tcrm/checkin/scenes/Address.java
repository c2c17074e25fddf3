/*
 * Value type for a location, with equals and hashCode kept in step so equal addresses can serve as
 * set members or map keys.
 */
package com.bellatro.tcrm.checkin.scenes;

/**
 * 签到位置：经纬度与地址，相同经纬度与地址视为同一位置
 */
public class Address {

    private double lat;// 纬度
    private double lon;// 经度
    private String address;// 地址

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public int hashCode() {
        // Combines latitude, longitude and address with the usual multiplier 31; a null address
        // adds 0.
        int result = Double.valueOf(lat).hashCode();
        result = 31 * result + Double.valueOf(lon).hashCode();
        return 31 * result + (address == null ? 0 : address.hashCode());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        Address other = (Address) obj;
        // Coordinates must match exactly, with no tolerance.
        if (lat != other.lat || lon != other.lon)
            return false;
        return address == null ? other.address == null : address.equals(other.address);
    }
}
