/*
 * Defines two log priorities: NORMAL for ordinary entries and TOP for high-priority ones.
 */
package cn.valdafen.edm2.utils.log;

public enum LogLevel {
    /**
     * 普通日志
     */
    NORMAL,
    /**
     * 高优先级日志
     */
    TOP;
}
