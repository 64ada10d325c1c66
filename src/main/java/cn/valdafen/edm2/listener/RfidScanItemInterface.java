/*
 * Maps an RFID tag's EPC string to the entity to be displayed for it.
 */
package cn.valdafen.edm2.listener;

import cn.valdafen.edm2.bean.RFID.RfidEpcEntity;

/**
 * name: RfidScanItemInterface
 */
public interface RfidScanItemInterface {

    RfidEpcEntity OnGetShowObject(String epc);
}
