/*
 * Callback reporting an option's id, name, position and whether it is now selected.
 */
package cn.valdafen.edm2.off_line.callBack;

public interface DynamicSelectInterface {
    public void selectedOption(String id , String name, int position , boolean is_select);
}
