/*
 * Models one check item of a patrol answer: its limits and options, the value and time entered,
 * the abnormal flag and two kinds of photo attachment. Local photo paths live in
 * local_attachments, a lazily built list kept in step with the semicolon-joined attachments_path
 * string. Uploaded images live in attachments, and getUploadAttachments_ids turns them into a
 * comma-joined id string. The is-style predicates reduce the nullable Integer flags to booleans,
 * and PatrolLines and PatrolSpotCheck call them when judging a whole point or record.
 */
package cn.valdafen.edm2.off_line.entity.patrolTask;

import cn.jacky.watermarkcameralib.util.StringUtils;
import cn.valdafen.edm2.off_line.entity.ImageAtm;

import java.util.ArrayList;
import java.util.List;

/**
 * 单空巡检应答数据的Item数组的Item
 */
public class PatrolItem{

    private long id;
    private Long taskid;
    private int itemid;
    private long recordid;
    private String name;
    private String device_sn;
    private Integer level;
    private Integer is_erases;
    private Integer is_abnormal; // 异常为1
    private Integer is_has_deal;
    private int type;
    private String correct_option;
    private String upper_limit;
    private String lower_limit;
    private String reference_value;
    private String time;
    private String treating_record; // 异常处理结果
    private String item_remark;
    private String remark;
    private String value;
    private String attachments_path; // 将 local_attachments 用 ; 分开存储到这个数据库
    private Integer require_photo;//采集点检查项 - 是否必须拍照: 0或1或2
    private Integer require_fill;//采集点检查项 - 是否必须填写: 0或1
    private String text_options;

    /**
     * Cache of attachments_path split into paths. Null means it has not been built yet, and
     * getLocal_attachments fills it on the first call.
     */
    private List<String> local_attachments; // 本地保存的图片路径用;分割
    public Integer getRequire_fill(){
        return this.require_fill;
    }

    public void setRequire_fill(Integer require_fill){
        this.require_fill = require_fill;
    }

    /**
     * 是否强制拍照 - 1
     */
    public Integer getRequire_photo() {
        // The raw value may be 0, 1, 2 or null. isRequire_photo tests 1 and
        // isRequire_photo_abnormal tests 2, so a caller that needs both cases has to ask both
        // predicates.
        return require_photo;
    }

    public boolean isRequire_fill(){
        // Null and every value other than 1 give false, so an unset flag counts as not required.
        return this.require_fill != null && this.require_fill == 1;
    }

    public boolean isRequire_photo(){
        // Only 1 counts here. The value 2, which asks for a photo only when the item is abnormal,
        // is left to isRequire_photo_abnormal.
        return this.require_photo != null && this.require_photo == 1;
    }

    /**
     * 异常时需要拍照 - 2
     */
    public boolean isRequire_photo_abnormal(){
        // Takes effect only together with the abnormal flag, and PatrolSpotCheck.isRequireMust
        // combines the two.
        return this.require_photo != null && this.require_photo == 2;
    }

    public void setRequire_photo(Integer require_photo) {
        this.require_photo = require_photo;
    }

    public String getCorrect_option() {
        return correct_option;
    }

    public long getId() {
        return id;
    }

    public Long getTaskid() {
        return taskid;
    }

    public Integer getDevid() {
        return devid;
    }

    public String getDevice_sn() {
        return device_sn;
    }

    public long getRecordid() {
        return recordid;
    }

    public Integer getIs_abnormal() {
        return is_abnormal;
    }

    /**
     * 判断Item是否异常
     */
    public Boolean item_abnormal(){
        // Same test as the abnormal checks in PatrolLines and PatrolSpotCheck, and a null flag
        // counts as normal. The result is a boxed Boolean but is never null.
        return this.is_abnormal != null && this.is_abnormal == 1;
    }

    public Integer getIs_erases() {
        return is_erases;
    }

    public Integer getIs_has_deal() {
        return is_has_deal;
    }

    public String getItem_remark() {
        return item_remark;
    }

    public int getItemid() {
        return itemid;
    }

    public String getLower_limit() {
        return lower_limit;
    }

    public String getName() {
        return name;
    }

    public String getReference_value() {
        return reference_value;
    }

    public String getRemark() {
        return remark;
    }

    public String getTime() {
        return time;
    }

    public String getTreating_record() {
        return treating_record;
    }

    public int getType() {
        return type;
    }

    public String getUpper_limit() {
        return upper_limit;
    }

    public String getValue() {
        return value;
    }

    public String getText_options() {
        return text_options;
    }

    public String getAttachments_path() {
        return attachments_path;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setCorrect_option(String correct_option) {
        this.correct_option = correct_option;
    }

    public void setRecordid(long recordid) {
        this.recordid = recordid;
    }

    public void setIs_abnormal(Integer is_abnormal) {
        this.is_abnormal = is_abnormal;
    }

    public void setIs_erases(Integer is_erases) {
        this.is_erases = is_erases;
    }

    public void setIs_has_deal(Integer is_has_deal) {
        this.is_has_deal = is_has_deal;
    }

    public void setItem_remark(String item_remark) {
        this.item_remark = item_remark;
    }

    public void setItemid(int itemid) {
        this.itemid = itemid;
    }

    public void setLower_limit(String lower_limit) {
        this.lower_limit = lower_limit;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setReference_value(String reference_value) {
        this.reference_value = reference_value;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTreating_record(String treating_record) {
        this.treating_record = treating_record;

    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUpper_limit(String upper_limit) {
        this.upper_limit = upper_limit;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setText_options(String text_options) {
        this.text_options = text_options;
    }

    public void setAttachments_path(String attachments_path) {
        this.attachments_path = attachments_path;
    }

    public List<String> getLocal_attachments() {
        // Built once, so later calls return the same list. Paths a caller adds to it are not
        // written back into attachments_path until setLocal_attachments is called.
        if (local_attachments == null){
            local_attachments = new ArrayList<>();
            if (!StringUtils.isEmpty(attachments_path)){
                // String.split drops trailing empty strings, so "a.jpg;b.jpg;" as written by the
                // setter gives [a.jpg, b.jpg] with no third empty entry.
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
        // A null list clears the cache but leaves attachments_path as it was, so the next
        // getLocal_attachments call rebuilds the list from the old string.
        if (local_attachments != null){
            StringBuilder sb = new StringBuilder();
            for (String l : local_attachments){
                // Every path gets a trailing separator: [a.jpg, b.jpg] becomes "a.jpg;b.jpg;", and
                // an empty list becomes "".
                sb.append(l).append(";");
            }
            this.attachments_path = sb.toString();
        }
    }

    public void setDevice_sn(String device_sn) {
        this.device_sn = device_sn;
    }

    public void setDevid(Integer devid) {
        this.devid = devid;
    }

    public void setTaskid(Long taskid) {
        this.taskid = taskid;
    }

    private Integer devid;

    @Override
    public String toString() {
        return "PatrolItem{" +
                "id=" + id +
                ", taskid=" + taskid +
                ", recordid=" + recordid +
                ", is_erases=" + is_erases +
                ", is_has_deal=" + is_has_deal +
                ", item_remark='" + item_remark + '\'' +
                ", time='" + time + '\'' +
                ", treating_record='" + treating_record + '\'' +
                ", value='" + value + '\'' +
                '}';
    }

    /**
     * Merges the stored id string with the ids of attachments into one comma-separated string.
     * With attachments_ids "3,5" and attachments holding ids 7 and 8, the result is "3,5,7,8". A
     * stored "3," gets no second comma, giving "3,7,8". When attachments is null, the stored
     * string comes back unchanged, and it may be null.
     */
    public String getUploadAttachments_ids() {
        String attachmentsIds = this.attachments_ids;
        if (this.attachments != null) {
            // Starting from "" means an empty attachments list with no stored ids yields "" rather
            // than null.
            if (attachmentsIds == null) {
                attachmentsIds = "";
            }
            for (ImageAtm imageAtm : this.attachments) {
                // A comma goes only between ids. None is added before the first id or after a
                // string that already ends in a comma.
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

    public List<ImageAtm> getAttachments() {
        return this.attachments;
    }

    public Boolean isAttachmentsEmpty(){
        // True for both a null and an empty list. isRequireMust pairs it with
        // getLocal_attachments().isEmpty(), so an item counts as photographed when either kind of
        // attachment is present.
        return this.attachments == null || this.attachments.isEmpty();
    }

    public void setAttachments(List<ImageAtm> attachments) {
        this.attachments = attachments;
    }

    /**
     * Comma-separated ids of images already recorded for this item; getUploadAttachments_ids adds
     * the ids of attachments after them.
     */
    private String attachments_ids;

    private List<ImageAtm> attachments;

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }
}
