/*
 * Plain mutable holder for one menu operation. The strings start empty and the ints start at 0,
 * and setters store whatever they receive.
 */
package cn.valdafen.edm2.bean.menu;

/**
 * 菜单的一个操作（add、scan、batch 等），由 JsMenuOperation.fill 填写。
 */
public class MenuOperation {
    private String type = "";
    private String addr = "";
    private String param = "";
    private String name = "";
    private int process_method;
    /**
     * An int here, unlike the String icon that DynamicTodo returns.
     */
    private int icon;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getProcess_method() {
        return process_method;
    }

    public void setProcess_method(int process_method) {
        this.process_method = process_method;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}
