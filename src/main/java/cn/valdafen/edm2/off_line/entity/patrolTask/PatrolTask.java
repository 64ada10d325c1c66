/*
 * Models one patrol task as a mutable bean whose fields mirror snake_case JSON keys, holding its
 * lines in records along with per-task scan and photo settings. Beyond the accessors it offers
 * lookups and in-place replacements over records, plus a completeness check. isRequireMust walks
 * every line not marked skipped and every item in it, and returns true as soon as one item lacks a
 * required value or a required photo. Every method that walks records assumes the list has been
 * set to a non-null value.
 */
package cn.valdafen.edm2.off_line.entity.patrolTask;

import cn.jacky.watermarkcameralib.util.StringUtils;

import com.google.gson.annotations.Expose;

import java.util.List;

public class PatrolTask {

    private Long id;

    private int state;

    private String sn = "";               //任务单号
    private String plan_sn = "";
    private String task_responser_name = "";

    private String plan_name = "";       //计划名称
    private String device_name = "";     //设备名称
    private String dev_sn = "";          //设备编号

    private String start_time = "";      //计划开始时间
    private String end_time = "";        //计划结束时间
    private String exec_stime = "";      //执行开始时间
    private String exec_etime = "";      //执行结束时间

    /**
     * Unlike the other text fields, these four counts have no initializer, so they stay null until
     * set and must not be assumed to be empty strings.
     */
    private String  item_count;      //条目
    private String  patrol_count;    //已巡检
    private String  lost_count;      //漏巡检
    private String  abnormal_count;  //异常
    private String delay_day = "";
    private String plan_scope = "";
    private String remark = "";
    /**
     * These three setting flags and the two below start at 0 but are Integer, so a setter can
     * still store null in them.
     */
    private Integer setting_no_scan = 0;    //配置项不扫描
    private Integer setting_scan_one = 0;    //配置项仅仅扫描一个
    private Integer setting_write_fail = 0;    //扫描是否可以手动填写

    private Integer is_scaned_one = 0;   //在扫码中是否已经扫描过一次
    private Integer allow_choose_photo = 0;   //选择相册

    /**
     * Stays null until setDynamic_text is called, because no default list is created.
     */
    private List<PatrolDynamicText> dynamic_text;

    private Integer upload_state = 0;    //上传状态
    private Integer download_state = 0;    //下载状态

    /**
     * Null until assigned, while getPatrolLineByID, updateOneLine, updateOneItem and isRequireMust
     * iterate it directly and need it set.
     */
    private List<PatrolLines> records;
    private Boolean isdownloadatm=false;
    @Expose(deserialize = false,serialize = false)
    private boolean isSelect = false;

    public Long getId() {
        return id;
    }

    public int getState() {
        return state;
    }

    public String getSn() {
        return sn;
    }

    public String getPlan_sn() {
        return plan_sn;
    }

    public String getTask_responser_name() {
        return task_responser_name;
    }

    public String getPlan_name() {
        return plan_name;
    }

    public String getDevice_name() {
        return device_name;
    }

    public String getDev_sn() {
        return dev_sn;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getExec_stime() {
        return exec_stime;
    }

    public String getExec_etime() {
        return exec_etime;
    }

    public String getItem_count() {
        return item_count;
    }

    public String getPatrol_count() {
        return patrol_count;
    }

    public String getLost_count() {
        return lost_count;
    }

    public String getAbnormal_count() {
        return abnormal_count;
    }

    public String getDelay_day() {
        return delay_day;
    }

    public String getPlan_scope() {
        return plan_scope;
    }

    public String getRemark() {
        return remark;
    }

    /**
     * Overload for a primitive argument that autoboxes into the Integer field, while the Integer
     * overload further down also accepts null.
     */
    public void setUpload_state(int upload_state) {
        this.upload_state = upload_state;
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

    public void setRecords(List<PatrolLines> records) {
        this.records = records;
    }

    public List<PatrolLines> getRecords() {
        return records;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setPlan_sn(String plan_sn) {
        this.plan_sn = plan_sn;
    }

    public void setTask_responser_name(String task_responser_name) {
        this.task_responser_name = task_responser_name;
    }

    public void setPlan_name(String plan_name) {
        this.plan_name = plan_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public void setDev_sn(String dev_sn) {
        this.dev_sn = dev_sn;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public void setExec_stime(String exec_stime) {
        this.exec_stime = exec_stime;
    }

    public void setExec_etime(String exec_etime) {
        this.exec_etime = exec_etime;
    }

    public void setItem_count(String item_count) {
        this.item_count = item_count;
    }

    public void setPatrol_count(String patrol_count) {
        this.patrol_count = patrol_count;
    }

    public void setLost_count(String lost_count) {
        this.lost_count = lost_count;
    }

    public void setAbnormal_count(String abnormal_count) {
        this.abnormal_count = abnormal_count;
    }

    public void setDelay_day(String delay_day) {
        this.delay_day = delay_day;
    }

    public void setPlan_scope(String plan_scope) {
        this.plan_scope = plan_scope;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setUpload_state(Integer upload_state) {
        this.upload_state = upload_state;
    }

    public Integer getSetting_no_scan() {
        return setting_no_scan;
    }

    public void setSetting_no_scan(Integer setting_no_scan) {
        this.setting_no_scan = setting_no_scan;
    }

    public Integer getSetting_scan_one() {
        return setting_scan_one;
    }

    public void setSetting_scan_one(Integer setting_scan_one) {
        this.setting_scan_one = setting_scan_one;
    }

    public Integer getSetting_write_fail() {
        return setting_write_fail;
    }

    public void setSetting_write_fail(Integer setting_write_fail) {
        this.setting_write_fail = setting_write_fail;
    }

    public Integer getIs_scaned_one() {
        return is_scaned_one;
    }

    public void setIs_scaned_one(Integer is_scaned_one) {
        this.is_scaned_one = is_scaned_one;
    }

    public Integer getAllow_choose_photo() {
        return allow_choose_photo;
    }

    public void setAllow_choose_photo(Integer allow_choose_photo) {
        this.allow_choose_photo = allow_choose_photo;
    }

    public List<PatrolDynamicText> getDynamic_text() {
        return dynamic_text;
    }

    public void setDynamic_text(List<PatrolDynamicText> dynamic_text) {
        this.dynamic_text = dynamic_text;
    }

    /**
     * Linear search over records that returns the first line whose id equals recordid, or null
     * when none does. recordid must be non-null because equals is called on it.
     */
    public PatrolLines getPatrolLineByID(Long recordid){

        for(PatrolLines record : records){
            if(recordid.equals(record.getId())){
                return record;
            }
        }
        return null;
    }

    /**
     * Overwrites every entry of records whose id matches that of one, keeping the list's size and
     * order. The result is false in every case, so it does not signal whether a match occurred.
     */
    public boolean updateOneLine(PatrolLines one) {
        for (int i = 0; i<records.size(); ++i) {
            if (records.get(i).getId() == one.getId()) {
                records.set(i, one);
            }
        }

        return false;
    }

    /**
     * Finds each line whose id matches the item's record id and replaces the matching entries of
     * that line's item list in place. Like updateOneLine, it returns false in every case.
     */
    public boolean updateOneItem(PatrolItem item) {
        for (PatrolLines line : records) {

            if (line.getId() == item.getRecordid()) {
                List<PatrolItem> items = line.getItems();
                for (int i = 0; i < items.size(); ++i) {
                    if (items.get(i).getId() == item.getId()) {
                        items.set(i, item);
                    }
                }
            }
        }

        return false;
    }

    /**
     * True means at least one item in a non-skipped line still fails a check. False means every
     * such item passes both checks, which includes the case of no lines or no items.
     */
    public Boolean isRequireMust() {

        for (PatrolLines line : records){

            // Skipped lines are exempt, so none of their items are checked.
            if (line.getSkip()){
                continue;
            }

            for (PatrolItem item : line.getItems()){

                String result = item.getValue();
                // A null abnormal flag counts as normal, so only the value 1 enables the
                // abnormal-only photo rule.
                Boolean isAbnomal = (item.getIs_abnormal() != null && item.getIs_abnormal() == 1);

                // The fill check applies only when the item requires it, so an item without that
                // requirement never fails here, whatever its value.
                Boolean mustWriteInfo = item.isRequire_fill()? StringUtils.isEmpty(result):false;

                // A photo is required always, or only when abnormal under the abnormal rule, and
                // it counts as missing only when both the local attachment list and the other
                // attachments are empty. Example: an abnormal item with require_photo false,
                // require_photo_abnormal true and no attachments gives mustReplyPicture true, so
                // the method returns true.
                Boolean mustReplyPicture = (item.isRequire_photo() || (isAbnomal && item.isRequire_photo_abnormal())) ?
                        (item.getLocal_attachments().isEmpty() && item.isAttachmentsEmpty()) : false;

                if (mustWriteInfo || mustReplyPicture){
                    return true;
                }
            }
        }

        return false;
    }

    public Boolean getIsdownloadatm() {
        return isdownloadatm;
    }

    public void setIsdownloadatm(Boolean isdownloadatm) {
        this.isdownloadatm = isdownloadatm;
    }
}
