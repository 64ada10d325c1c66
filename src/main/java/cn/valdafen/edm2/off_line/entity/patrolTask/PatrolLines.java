/*
 * Models one patrol point, a device at a location with its list of PatrolItem check items, and
 * derives the point's status from those items. getIsAbnormal and getIsRequirePhoto scan items for
 * the first matching entry, and getSkip reads skip_reason. isDuring combines the skip flag,
 * exec_time and the items' times. Photos are held in the same two forms as in PatrolItem: local
 * paths in a lazily built list synced with the semicolon-joined attachments_path, and uploaded
 * images in attachments, whose ids getUploadAttachments_ids joins with commas. The derived getters
 * read items directly, so setItems must first have been called with a non-null list.
 */
package cn.valdafen.edm2.off_line.entity.patrolTask;

import cn.jacky.watermarkcameralib.util.StringUtils;
import cn.valdafen.edm2.off_line.entity.ImageAtm;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * 巡检应答数据中的巡检点及其检查项
 */
public class PatrolLines{

    private long id;
    private Long taskid;
    private String content;
    private String device_name;
    private String device_sn;
    private String location_name;
    private Integer plan_serialno;
    private Integer exec_serialno;
    private String exec_time;
    private String attachments_path; // 将 local_attachments 用 ; 分开存储到这个数据库
    private String nickname;
    private String scan_start_time;
    private String scan_end_time;

    private List<PatrolDynamicText> dynamic_text;

    /**
     * Lazily filled from attachments_path by getLocal_attachments; null means it has not been
     * built yet.
     */
    private List<String> local_attachments; // 本地保存的图片路径用;分割

    private String standard_remark;  // 标准说明
    private String standard_require; // 标准要求
    private long skip_reason; // 跳过原因，非0表示已跳过

    private List<ImageAtm> attachments;
    private String attachments_ids;


    private String tid;

    private String model_cn;

    private Integer allow_choose_photo;

    private String context;

    private Integer devid;

    public long getId() {
        return id;
    }

    public Long getTaskid() {
        return taskid;
    }

    public String getContent() {
        return content;
    }

    public String getDevice_name() {
        return device_name;
    }

    public String getDevice_sn() {
        return device_sn;
    }

    public String getLocation_name() {
        return location_name;
    }

    public Integer getDevid() {
        return devid;
    }

    public Integer getExec_serialno() {
        return exec_serialno;
    }

    public String getExec_time() {
        return exec_time;
    }

    public String getNickname() {
        return nickname;
    }

    public String getStandard_remark() {
        return standard_remark;
    }

    public String getStandard_require() {
        return standard_require;
    }

    public Long getRecordId() {
        // Returns the value of id boxed as a Long, so it never returns null.
        return this.id;
    }

    public String getAttachments_path() {
        return attachments_path;
    }

    /**
     * Check items of this point. There is no default, so the field stays null until setItems is
     * called.
     */
    private List<PatrolItem> items;

    public void setItems(List<PatrolItem> items) {
        this.items = items;
    }

    public List<PatrolItem> getItems() {
        return items;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public void setDevice_sn(String device_sn) {
        this.device_sn = device_sn;
    }

    public void setDevid(Integer devid) {
        this.devid = devid;
    }

    public Integer getPlan_serialno() {
        return plan_serialno;
    }

    public void setPlan_serialno(Integer plan_serialno) {
        this.plan_serialno = plan_serialno;
    }

    public void setExec_serialno(Integer exec_serialno) {
        this.exec_serialno = exec_serialno;
    }

    public void setStandard_remark(String standard_remark) {
        this.standard_remark = standard_remark;
    }

    public void setStandard_require(String standard_require) {
        this.standard_require = standard_require;
    }

    public void setExec_time(String exec_time) {
        this.exec_time = exec_time;
    }

    public void setAttachments_path(String attachments_path) {
        this.attachments_path = attachments_path;
    }

    public void setTaskid(Long taskid) {
        this.taskid = taskid;
    }

    public void setLocation_name(String location_name) {
        this.location_name = location_name;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * Holds selection state only. With a Gson instance that honours Expose, both flags set to
     * false keep the field out of JSON in both directions.
     */
    @Expose(deserialize = false, serialize = false)
    private boolean isSelect = false; // 表示选中

    public boolean getSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public boolean getIsAbnormal(){
        // Stops at the first item whose is_abnormal is 1. A null flag counts as normal, and an
        // empty list gives false.
        boolean abnormal = false;
        for (PatrolItem item : this.items){
            if (item.getIs_abnormal() != null && item.getIs_abnormal() == 1){
                abnormal = true;
                break;
            }
        }
        return abnormal;
    }

    public boolean getIsRequirePhoto(){
        // Uses isRequire_photo, so only items with require_photo 1 count. Items set to 2, which
        // need a photo only when abnormal, do not make this true.
        boolean isRequirePhoto = false;
        for (PatrolItem item : this.items){
            if (item.isRequire_photo()){
                isRequirePhoto = true;
                break;
            }
        }
        return isRequirePhoto;
    }

    public List<String> getLocal_attachments() {
        // Same lazy split as in PatrolItem: the list is built once from attachments_path, and
        // split drops trailing empty pieces, so "a.jpg;" gives [a.jpg].
        if (local_attachments == null){
            local_attachments = new ArrayList<>();
            if (!StringUtils.isEmpty(attachments_path)){
                String[] array = attachments_path.split(";");
                for (int i = 0 ; i < array.length; i++){
                    local_attachments.add(array[i]);
                }
            }
        }
        return local_attachments;
    }

    public void setLocal_attachments(List<String> local_attachments) {
        this.local_attachments = local_attachments;
        // A null list leaves attachments_path unchanged. Otherwise each path gets a trailing ';',
        // so [a.jpg, b.jpg] is stored as "a.jpg;b.jpg;".
        if (local_attachments != null){
            StringBuilder sb = new StringBuilder();
            for (String l : local_attachments){
                sb.append(l).append(";");
            }
            this.attachments_path = sb.toString();
        }
    }

    @Override
    public String toString() {
        return "PatrolLines{" +
                "id=" + id +
                ", taskid=" + taskid +
                ", content='" + content + '\'' +
                ", device_name='" + device_name + '\'' +
                ", device_sn='" + device_sn + '\'' +
                ", location_name='" + location_name + '\'' +
                ", plan_serialno=" + plan_serialno +
                ", exec_serialno=" + exec_serialno +
                ", standard_remark='" + standard_remark + '\'' +
                ", standard_require='" + standard_require + '\'' +
                ", skip_reason='" + skip_reason + '\'' +
                '}';
    }

    /**
     * Appends the id of each attachments entry to the stored attachments_ids, with commas in
     * between. A stored "12" plus ids 7 and 9 gives "12,7,9", and a null store plus the same ids
     * gives "7,9". If attachments is null, the stored value, possibly null, is returned as is.
     */
    public String getUploadAttachments_ids() {
        String attachmentsIds = this.attachments_ids;
        if (this.attachments != null) {
            if (attachmentsIds == null) {
                attachmentsIds = "";
            }
            for (ImageAtm imageAtm : this.attachments) {
                // No comma goes before the first id, and none is added after a stored string that
                // already ends in one.
                if (!attachmentsIds.isEmpty()) {
                    if (!attachmentsIds.endsWith(",")) {
                        attachmentsIds += ",";
                    }
                }
                attachmentsIds += imageAtm.getId();
            }

        }
        return attachmentsIds;
    }

    public String getAttachments_ids() {
        return attachments_ids;
    }

    public void setAttachments_ids(String attachments_ids) {
        this.attachments_ids = attachments_ids;
    }

    public Integer getAllow_choose_photo() {
        return allow_choose_photo;
    }

    public void setAllow_choose_photo(Integer allow_choose_photo) {
        this.allow_choose_photo = allow_choose_photo;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getModel_cn() {
        return model_cn;
    }

    public void setModel_cn(String model_cn) {
        this.model_cn = model_cn;
    }

    /**
     * 是否是跳过的点
     */
    public boolean getSkip(){
        // Any nonzero skip_reason counts as skipped; 0, the default of the long field, means not
        // skipped.
        return this.getSkip_reason() != 0L;
    }


    /**
     * 判断是否正在检测中：既有已填时间的检查项，又有未填时间的检查项
     */
    public boolean isDuring(){
        // A skipped point is never in progress, whatever its items hold.
        if (this.getSkip()){
            return false;
        }
        boolean isDuring = false;
        // A non-empty exec_time also returns false before any item is read.
        if (!StringUtils.isEmpty(this.getExec_time())){
            return false;
        }
        boolean hasNullTime = false;
        boolean hasNotNullTime = false;
        // The result is true only when items mix empty and filled time values. The loop breaks as
        // soon as the second kind appears after the first: times [empty, "10:00"] stop at the
        // second item. All empty, all filled, or no items give false.
        for (PatrolItem patrolItem : this.items){
            if (StringUtils.isEmpty(patrolItem.getTime())){
                if (!hasNotNullTime){
                    hasNullTime = true;
                }else {
                    isDuring = true;
                    break;
                }
            }else {
                if (!hasNullTime){
                    hasNotNullTime = true;
                }else {
                    isDuring = true;
                    break;
                }
            }
        }
        if (!isDuring){
            if (hasNullTime && hasNotNullTime){
                isDuring = true;
            }
        }
        return isDuring;
    }

    public long getSkip_reason() {
        return skip_reason;
    }

    public void setSkip_reason(long skip_reason) {
        this.skip_reason = skip_reason;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public List<PatrolDynamicText> getDynamic_text() {
        return dynamic_text;
    }

    public void setDynamic_text(List<PatrolDynamicText> dynamic_text) {
        this.dynamic_text = dynamic_text;
    }

    public String getScan_start_time() {
        return scan_start_time;
    }

    public void setScan_start_time(String scan_start_time) {
        this.scan_start_time = scan_start_time;
    }

    public String getScan_end_time() {
        return scan_end_time;
    }

    public void setScan_end_time(String scan_end_time) {
        this.scan_end_time = scan_end_time;
    }

    public List<ImageAtm> getAttachments() {
        // Unlike getLocal_attachments, this has no default, so it returns null until
        // setAttachments is called.
        return attachments;
    }

    public void setAttachments(List<ImageAtm> attachments) {
        this.attachments = attachments;
    }
}
