/*
 * Plain holder for a tree-selection entry with a string id, parent id and display name; the
 * setters do no checks and store any value as given.
 */
package cn.valdafen.edm2.view.treeView;

//树形选择的节点：id、名称、父节点id(根节点为-1)
public class Node {
    private String id;
    private String pid;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
