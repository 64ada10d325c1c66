/*
 * Immutable pair of coordinates fixed at construction. Neither value is range-checked.
 */
package cn.valdafen.edm2.bean;

/**
 * 一次定位结果的经纬度。
 */
public class GPSInfo {
    private final double latitude;
    private final double longitude;

    public GPSInfo(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
