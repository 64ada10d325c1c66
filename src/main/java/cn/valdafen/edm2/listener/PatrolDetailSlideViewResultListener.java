package cn.valdafen.edm2.listener;

/**
 * name: PatrolDetailSlideViewResultListener
 */
public interface PatrolDetailSlideViewResultListener {
    // 判断处理结果串的接口
    void setConfirmResult(String s, Integer key);
}
