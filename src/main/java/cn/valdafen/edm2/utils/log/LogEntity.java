/*
 * Holds one immutable log record whose time is fixed when the object is created.
 */
package cn.valdafen.edm2.utils.log;

/**
 * 一条日志：时间、级别、内容。
 */
public class LogEntity {
    /**
     * Epoch milliseconds taken at construction, so the value reflects when the entry was created.
     */
    private final long time = System.currentTimeMillis();
    private final LogLevel level;
    private final String message;

    public LogEntity(LogLevel level, String message) {
        this.level = level;
        this.message = message;
    }

    public long getTime() {
        return time;
    }

    public LogLevel getLevel() {
        return level;
    }

    public String getMessage() {
        return message;
    }
}
