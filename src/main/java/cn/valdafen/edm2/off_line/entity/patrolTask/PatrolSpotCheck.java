/*
 * Models one spot-check record of a patrol answer: header text about the device, policy, shift and
 * location, state and upload/download flags, local photo paths and the list of PatrolItem check
 * items. Most string fields start as "" and the setting and state Integers as 0, so their getters
 * return non-null values unless a setter stores null. Photos are kept as a lazily built path list
 * synced with the semicolon-joined attachments_path. isRequireMust walks the items, using
 * PatrolItem's predicates and both of its attachment forms, to report whether mandatory input is
 * still missing.
 */
package cn.valdafen.edm2.off_line.entity.patrolTask;

import cn.jacky.watermarkcameralib.util.StringUtils;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * 单空巡检应答数据
 */
public class PatrolSpotCheck {

    /**
     * Boxed, so it is null until setRecord_id runs. The primitive state and skip_reason, by
     * contrast, start at 0.
     */
    private Long record_id;
    private int state; // 巡检状态
    /**
     * Nonzero means skipped, and isRequireMust then reports nothing missing.
     */
    private long skip_reason;
    private String devsn = "";
    private String record_sn = "";
    private String policy_name = "";
    private String patrol_manager_name = "";
    private String devname = "";
    private String time_name = "";
    private String belong_time = "";
    private String starttime = "";
    private String endtime = "";
    private String location_name = "";
    private String dev_tid = "";
    private String standard_require = "";
    private String content = "";
    private Integer setting_no_scan = 0;
    private Integer setting_write_fail = 0;
    private Integer setting_expire_spot = 0;
    private Integer upload_state = 0; // 上传状态
    private Integer download_state = 0;
    private String attachments_path; // 将 attachments 用;分开存储到这个数据库。
    /**
     * Left null both here and in the constructor, so getAttachments_ids returns null until it is
     * set.
     */
    private  String attachments_ids = null; // 每张图片的ID
    private String skip_context;  // 跳过的原因
    private String exec_time = ""; // 执行时间

    @Expose(deserialize = false, serialize = false)
    private boolean isSelect;

    /**
     * In PatrolLines, attachments holds uploaded images; here the field holds local path strings.
     * Null means the list has not yet been built from attachments_path.
     */
    private List<String> attachments; // 本地保存的图片路径用;分割

    private List<PatrolItem> items;

    public long getSkip_reason() {
        return skip_reason;
    }

    public void setSkip_reason(long skip_reason) {
        this.skip_reason = skip_reason;
    }

    public String getSkip_context() {
        return skip_context;
    }

    public void setSkip_context(String skip_context) {
        this.skip_context = skip_context;
    }

    public String getExec_time() {
        return exec_time;
    }

    public void setExec_time(String exec_time) {
        this.exec_time = exec_time;
    }

    public Long getRecord_id() {
        return record_id;
    }

    public int getState() {
        return state;
    }

    public String getDevsn() {
        return devsn;
    }

    public String getRecord_sn() {
        return record_sn;
    }

    public String getDev_tid() {
        return dev_tid;
    }

    public String getPolicy_name() {
        return policy_name;
    }

    public String getTime_name() {
        return time_name;
    }

    public String getPatrol_manager_name() {
        return patrol_manager_name;
    }

    public String getDevname() {
        return devname;
    }

    public String getEndtime() {
        return endtime;
    }

    public String getStandard_require() {
        return standard_require;
    }

    public String getContent() {
        return content;
    }

    /**
     * Takes a primitive int and boxes it. setUpload_state(Integer) further down writes the same
     * field and also accepts null.
     */
    public void setUpload_state(int uploadState) {
        upload_state = uploadState;
    }

    public Integer getUpload_state() {
        return upload_state;
    }

    public Integer getDownload_state() {
        return download_state;
    }

    public void setDownload_state(Integer download_state) {
        this.download_state = download_state;
    }

    public PatrolSpotCheck() {
        attachments_ids = null;
    }

    public void setItems(List<PatrolItem> items) {
        this.items = items;
    }

    public List<PatrolItem> getItems() {
        return items;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public void setRecord_id(Long record_id) {
        this.record_id = record_id;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setDevsn(String devsn) {
        this.devsn = devsn;
    }

    public void setRecord_sn(String record_sn) {
        this.record_sn = record_sn;
    }

    public void setDev_tid(String dev_tid) {
        this.dev_tid = dev_tid;
    }

    public void setPolicy_name(String policy_name) {
        this.policy_name = policy_name;
    }

    public void setTime_name(String time_name) {
        this.time_name = time_name;
    }

    public void setPatrol_manager_name(String patrol_manager_name) {
        this.patrol_manager_name = patrol_manager_name;
    }

    public void setStandard_require(String standard_require) {
        this.standard_require = standard_require;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setUpload_state(Integer upload_state) {
        this.upload_state = upload_state;
    }

    /**
     * Only reports whether items contains an entry with the same primitive id, and changes neither
     * the list nor the item. items must be non-null.
     */
    public boolean updateOneItem(PatrolItem item){
        boolean isOK = false;
        for (PatrolItem item1 : this.items){
            if (item1.getId() == item.getId()){
                isOK = true;
                break;
            }
        }
        return isOK;
    }

    public void setDevname(String devname) {
        this.devname = devname;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getAttachments_path() {
        return attachments_path;
    }

    public void setAttachments_path(String attachments_path) {
        this.attachments_path = attachments_path;
    }

    public String getLocation_name() {
        return location_name;
    }

    public void setLocation_name(String location_name) {
        this.location_name = location_name;
    }

    public String getAttachments_ids() {
        return attachments_ids;
    }

    public void setAttachments_ids(String attachments_ids) {
        this.attachments_ids = attachments_ids;
    }

    public List<String> getAttachments() {
        // Built once from attachments_path: "a.jpg;b.jpg;" becomes [a.jpg, b.jpg] because split
        // drops trailing empty strings, and an empty path gives an empty list. Later calls return
        // the same list object.
        if (attachments == null){
            attachments = new ArrayList<>();
            if (!StringUtils.isEmpty(attachments_path)){
                String[] array = attachments_path.split(";");
                for (int i = 0 ; i < array.length; i++){
                    attachments.add(array[i]);
                }
            }
        }
        return attachments;
    }

    public void setAttachments(List<String> attachments) {
        this.attachments = attachments;
        // A null list leaves attachments_path as it was. Otherwise each path is followed by ';',
        // matching what getAttachments splits.
        if (attachments != null){
            StringBuilder sb = new StringBuilder();
            for (String l : attachments){
                sb.append(l).append(";");
            }
            this.attachments_path = sb.toString();
        }
    }

    public Integer getSetting_no_scan() {
        return setting_no_scan;
    }

    public void setSetting_no_scan(Integer setting_no_scan) {
        this.setting_no_scan = setting_no_scan;
    }

    public Integer getSetting_write_fail() {
        return setting_write_fail;
    }

    public void setSetting_write_fail(Integer setting_write_fail) {
        this.setting_write_fail = setting_write_fail;
    }

    public Integer getSetting_expire_spot() {
        return setting_expire_spot;
    }

    public void setSetting_expire_spot(Integer setting_expire_spot) {
        this.setting_expire_spot = setting_expire_spot;
    }

    /**
     * 是否有必须填写或必须拍照但尚未完成的检查项
     */
    public Boolean isRequireMust(){
        boolean isOK = false;
        // A skipped record is never reported as missing input, whatever its items hold.
        if (getSkip_reason() != 0){
            return isOK;
        }
        // Stops at the first item still missing input. An empty items list gives false, and items
        // must not be null here.
        for (PatrolItem item : items){
            String value = item.getValue();
            Boolean item_abnormal = item.getIs_abnormal() != null && item.getIs_abnormal() == 1;
            // Applies only when require_fill is 1 and the value is empty.
            Boolean require_fill = item.isRequire_fill() && StringUtils.isEmpty(value); // 强制填写
            // Operator precedence groups item_abnormal with isRequire_photo_abnormal, so
            // require_photo 2 demands a photo only on abnormal items, while 1 always does. Either
            // kind of attachment satisfies the demand: an abnormal item with require_photo 2, no
            // local paths and one uploaded image is not flagged. Calling getLocal_attachments here
            // also builds that item's path cache.
            Boolean require_photo = (item.isRequire_photo() || item_abnormal && item.isRequire_photo_abnormal()) // 强制拍照或者是Item_abnormal && 异常拍照
                    && item.getLocal_attachments().isEmpty() &&  item.isAttachmentsEmpty(); // 两种附件都为空
            if (require_fill || require_photo){
                isOK = true;
                break;
            }
        }
        return isOK;
    }

    public String getBelong_time() {
        return belong_time;
    }

    public void setBelong_time(String belong_time) {
        this.belong_time = belong_time;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }
}
