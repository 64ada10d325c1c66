/*
 * Extends RfidEpcEntity with device fields. RfidPatrolEquipmentAdapter shows device details only
 * for items of this type.
 */
package cn.valdafen.edm2.bean.RFID;

/**
 * 读到的标签对应的设备。
 */
public class RfidPatrolEqpEntity extends RfidEpcEntity {
    /**
     * A boxed Integer, so null means no device id was set.
     */
    private Integer devID;
    private String devName;
    private String devSN;
    /**
     * When null, RfidPatrolEquipmentAdapter shows the serial without a model.
     */
    private String devModel;

    public Integer getDevID() {
        return devID;
    }

    public void setDevID(Integer devID) {
        this.devID = devID;
    }

    public String getDevName() {
        return devName;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    public String getDevSN() {
        return devSN;
    }

    public void setDevSN(String devSN) {
        this.devSN = devSN;
    }

    public String getDevModel() {
        return devModel;
    }

    public void setDevModel(String devModel) {
        this.devModel = devModel;
    }
}
