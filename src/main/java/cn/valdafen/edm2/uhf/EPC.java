/*
 * Adds a mutable read count to RfidEpcEntity; count starts at 0 and changes only through setCount.
 */
package cn.valdafen.edm2.uhf;

import cn.valdafen.edm2.bean.RFID.RfidEpcEntity;

/**
 * 一个标签及其被读到的次数。
 */
public class EPC extends RfidEpcEntity {
    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
