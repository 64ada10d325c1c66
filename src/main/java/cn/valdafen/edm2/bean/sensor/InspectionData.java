/*
 * Serializable holder for one inspection reading: version and battery text, scalar measurements as
 * doubles, and a spectrum kept both as doubles and as raw bytes. Strings start empty rather than
 * null and numbers start at 0, but the two spectrum arrays stay null until set, so readers must
 * check them. No accessor validates, converts or copies anything; each value goes in and comes out
 * unchanged.
 */
package cn.valdafen.edm2.bean.sensor;

import java.io.Serializable;

/**
 * 巡检数据
 */
public class InspectionData implements Serializable {
    //硬件版本号
    private String versiong = "";
    //电池电量
    private String electricity = "";
    //温度
    private double temperature = 0;
    //激光测距值
    private double laserPoint = 0;
    //加速度
    private double acceleration = 0;
    //速度
    private double speed = 0;
    //位移
    private double displacement = 0;
    //转速
    private double revolution = 0;
    //游标
    private double cursorNum = 0;
    //频谱
    private double[] spectrumData = null;
    //频谱原始数据
    private byte[] spectrumOrinalData = null;

    public double getTemperature() {
        return temperature;
    }

    public void setTemperature(double temperature) {
        this.temperature = temperature;
    }

    public double getLaserPoint() {
        return laserPoint;
    }

    public void setLaserPoint(double laserPoint) {
        this.laserPoint = laserPoint;
    }

    public double getAcceleration() {
        return acceleration;
    }

    public void setAcceleration(double acceleration) {
        this.acceleration = acceleration;
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public double getDisplacement() {
        return displacement;
    }

    public void setDisplacement(double displacement) {
        this.displacement = displacement;
    }

    public double getRevolution() {
        return revolution;
    }

    public void setRevolution(double revolution) {
        this.revolution = revolution;
    }

    public double getCursorNum() {
        return cursorNum;
    }

    public void setCursorNum(double cursorNum) {
        this.cursorNum = cursorNum;
    }

    /**
     * Returns the stored array itself, so a caller's writes to it change this record; null until
     * setSpectrumData is called.
     */
    public double[] getSpectrumData() {
        return spectrumData;
    }

    /**
     * Keeps the caller's reference as is, so later edits to that array also show up here.
     */
    public void setSpectrumData(double[] spectrumData) {
        this.spectrumData = spectrumData;
    }

    /**
     * Same as the double spectrum: the stored byte array itself is returned, and it is null by
     * default.
     */
    public byte[] getSpectrumOrinalData() {
        return spectrumOrinalData;
    }

    public void setSpectrumOrinalData(byte[] spectrumOrinalData) {
        this.spectrumOrinalData = spectrumOrinalData;
    }

    /**
     * Never null unless a caller sets it to null; the field starts as an empty string.
     */
    public String getVersiong() {
        return versiong;
    }

    public void setVersiong(String versiong) {
        this.versiong = versiong;
    }

    /**
     * Starts as an empty string, and the value is kept as text, not parsed into a number.
     */
    public String getElectricity() {
        return electricity;
    }

    public void setElectricity(String electricity) {
        this.electricity = electricity;
    }
}
