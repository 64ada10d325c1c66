/*
 * Holds one Epc string behind a plain getter and setter, with no checks on the value.
 */
package cn.valdafen.edm2.bean.RFID;

public class RfidEpcEntity {

    private String Epc;

    public String getEpc() {
        return Epc;
    }

    public void setEpc(String epc) {
        this.Epc = epc;
    }
}
