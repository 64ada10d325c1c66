/*
 * Pairs a photo's attachment id with its local file path; MaintainItem appends these ids to its
 * upload attachment id list.
 */
package cn.valdafen.edm2.off_line.entity;

public class ImageAtm {
    private String local_file_path;

    public String getLocal_file_path() {
        return local_file_path;
    }

    public void setLocal_file_path(String local_file_path) {
        this.local_file_path = local_file_path;
    }

    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
