/*
 * Callback that hands a selected type, given as a string, to its listener.
 */
package cn.valdafen.edm2.off_line.callBack;

public interface OfflineSelectInterface {
    public void selectedType(String type);
}
