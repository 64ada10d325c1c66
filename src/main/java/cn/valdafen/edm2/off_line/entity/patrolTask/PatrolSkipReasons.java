/*
 * Read-only id and text pair; id is a boxed Long, so it can be null.
 */
package cn.valdafen.edm2.off_line.entity.patrolTask;

/**
 * 跳过原因：id 与显示文字 value。
 */
public class PatrolSkipReasons {
    private Long id;
    private String value;

    public Long getId() {
        return id;
    }

    public String getValue() {
        return value;
    }
}
