/*
 * Keeps a process-wide in-memory list of log entries. addLog appends each message at NORMAL level,
 * clear empties the list, and getLogList hands back that same mutable list rather than a copy, so
 * callers see later additions.
 */
package cn.valdafen.edm2.utils.log;

import java.util.ArrayList;
import java.util.List;

public class LogUtil {
    public static List<LogEntity> logList = new ArrayList<>();

    public static void addLog(String message) {
        logList.add(new LogEntity(LogLevel.NORMAL, message));
    }

    public static void clear() {
        logList.clear();
    }

    public static List<LogEntity> getLogList() {
        return logList;
    }
}
