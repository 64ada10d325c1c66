package cn.valdafen.edm2.listener;

/**
 * name: OnNotipListener
 */
public interface OnNotipListener {

    /**
     * 某些不重要的或者只提醒一下,不用强制操作的逻辑
     */
    void onNotip();
}
