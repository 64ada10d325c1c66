/*
 * Serializable record of one device's address, name and bind flag. Bind starts as false, and its
 * getter and setter use a boxed Boolean, so null can be stored and returned.
 */
package cn.valdafen.edm2.bean.sensor;

import java.io.Serializable;

public class BleDeviceInfo implements Serializable {
    //唯一标示
    private String Address;
    //名称
    private String Name;
    //是否绑定
    private Boolean Bind = false;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public Boolean getBind() {
        return Bind;
    }

    public void setBind(Boolean bind) {
        Bind = bind;
    }
}
