/*
 * Callback that receives a confirmed code with its option map, current type and confirmation id.
 */
package cn.valdafen.edm2.listener;

import java.util.HashMap;

/**
 * name: SlideViewResultListener
 */
public interface SlideViewResultListener {
    void setConfirmResult(String code, HashMap<String, String> options, String currentType, String confirmId);
}
