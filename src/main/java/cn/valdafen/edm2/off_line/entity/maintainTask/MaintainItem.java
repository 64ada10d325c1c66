/*
 * Holds one maintenance check item of a task: its limits, reference value, entered value, abnormal
 * and handled flags, and fill and photo rules. Attachment paths are kept twice, as a ';'-joined
 * string and as a list parsed from it on first read, and setAttachments writes the list back into
 * the string. Photos with ids in require_photo_atms are merged with the stored attachment ids when
 * the upload id string is built. The is... helpers read the Integer flags with null treated as not
 * set, and MaintainTask.isRequireMust uses them to decide whether the item still blocks
 * completion.
 */
package cn.valdafen.edm2.off_line.entity.maintainTask;

import cn.jacky.watermarkcameralib.util.StringUtils;
import cn.valdafen.edm2.off_line.entity.ImageAtm;

import java.util.ArrayList;
import java.util.List;

/**
 * 保养项
 */
public class MaintainItem{

    /**
     * Primary key; MaintainTask.updateOneItem matches items by this value.
     */
    private long id;//主键
    private Long taskid; //任务
    private Integer devid; //设备
    private String module_name; //部件
    private long module_id; //部件ID
    private Integer is_abnormal; //是否异常
    private Integer is_erases; //是否消除
    private Integer is_has_deal; //是否处理过
    private String content; //内容
    private String sn; //排序序号
    private int itemid; //项目ID
    private String lower_limit; //下限
    private String cate; //类型
    private String reference_value; //参考值
    private String remark; //备注
    private String time; //执行时间
    private String treating_record; //处理记录
    private int type; //明细类型 1：数值 2：选项（正常不正常） 3：文本 6：检查
    private String upper_limit; //上限
    private String value; //值
    /**
     * Comma-separated ids already attached; getUploadAttachments_ids appends photo ids to a copy
     * and leaves this field unchanged.
     */
    private String attachments_ids; //附件ID
    private String text_options; //选项
    /**
     * Local paths joined with ';'; setAttachments rewrites it, but once the attachments list is
     * cached a direct change here is not read again.
     */
    private String attachments_path; //附件路径
    private String correct_option; //正确选项
    /**
     * Photos with attachment ids; getUploadAttachments_ids treats null as no photos, while
     * MaintainTask.isRequireMust may call isEmpty on it.
     */
    private List<ImageAtm> require_photo_atms; //上传照片

    //判断条件
    private Integer require_fill;//是否强检

    public Integer getRequire_fill() {
        return require_fill;
    }

    public void setRequire_fill(Integer require_fill) {
        this.require_fill = require_fill;
    }

    public Integer getRequire_photo() {
        return require_photo;
    }

    /**
     * Null-safe: only 1 counts as required; null or any other value means not required.
     */
    public boolean isRequire_fill(){
        return (require_fill != null && require_fill == 1);
    }

    public boolean isRequire_photo(){
        return require_photo != null && require_photo == 1;
    }

    /**
     * Value 2 matches WhetherConstants.ABNORMAL_PHOTO, a photo needed only when the item is
     * abnormal, while 1 in isRequire_photo means always.
     */
    public boolean isRequire_photo_abnormal(){
        return require_photo != null && require_photo == 2;
    }

    public void setRequire_photo(Integer require_photo) {
        this.require_photo = require_photo;
    }

    private Integer require_photo;//是否拍照



    public String getCorrect_option() {
        return correct_option;
    }

    /**
     * Cached list form of attachments_path, built on the first getAttachments call.
     */
    private List<String> attachments;

    public long getId() {
        return id;
    }

    public Long getTaskid() {
        return taskid;
    }

    public Integer getDevid() {
        return devid;
    }

    public String getModule_name() {
        return module_name;
    }

    public long getModule_id() {
        return module_id;
    }

    public Integer getIs_abnormal() {
        return is_abnormal;
    }

    /**
     * Null-safe abnormal check; only 1 counts, and the boxed result is never null.
     */
    public Boolean item_abnormal() {
        return is_abnormal != null && is_abnormal == 1;
    }

    public Integer getIs_erases() {
        return is_erases;
    }

    public Integer getIs_has_deal() {
        return is_has_deal;
    }

    public String getSn() {
        return sn;
    }
    /**
     * Wraps sn in parentheses; a null sn gives "(null)".
     */
    public String getSnValue() {
        return "(" + sn + ")";
    }

    public int getItemid() {
        return itemid;
    }

    public String getLower_limit() {
        return lower_limit;
    }

    public String getCate() {
        return cate;
    }

    /**
     * Builds an HTML snippet of cate followed by the bracketed sn in a coloured font tag, e.g.
     * cate "Oil" and sn "3" give Oil<font color='#DEA11E'>(3)</font>.
     */
    public String getCateAndSn() {
        return cate + "<font color='#DEA11E'>" +getSnValue() + "</font>";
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

    public void setModule_id(long module_id) {
        this.module_id = module_id;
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

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setItemid(int itemid) {
        this.itemid = itemid;
    }

    public void setLower_limit(String lower_limit) {
        this.lower_limit = lower_limit;
    }

    public void setCate(String cate) {
        this.cate = cate;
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


    /**
     * Parses attachments_path only on the first call, e.g. "a;b;" gives [a, b] because split drops
     * trailing empty strings; later calls return that same list even if attachments_path has since
     * changed through setAttachments_path.
     */
    public List<String> getAttachments() {
        if (attachments == null) {
            attachments = new ArrayList<>();
            if (!StringUtils.isEmpty(attachments_path)) {
                String[] paths = attachments_path.split(";");
                for (int i = 0; i < paths.length; i++) {
                    attachments.add(paths[i]);
                }
            }
        }
        return attachments;
    }

    /**
     * Keeps the path string in step by adding ';' after each entry, so [a, b] gives "a;b;" and an
     * empty list gives ""; a null list clears the cache but leaves attachments_path as it was, so
     * the next getAttachments parses the old path again.
     */
    public void setAttachments(List<String> attachments) {
        this.attachments = attachments;
        if (attachments != null) {
            StringBuilder sb = new StringBuilder();
            for (String a : attachments) {
                sb.append(a);
                sb.append(";");
            }
            this.attachments_path = sb.toString();
        }
    }

    public void setModule_name(String module_name) {
        this.module_name = module_name;
    }

    public void setDevid(Integer devid) {
        this.devid = devid;
    }

    public void setTaskid(Long taskid) {
        this.taskid = taskid;
    }

    /**
     * Debug text covering only some fields; module_id is printed as recordid and sn as
     * item_remark.
     */
    @Override
    public String toString() {
        return "PatrolItem{" +
                "id=" + id +
                ", taskid=" + taskid +
                ", recordid=" + module_id +
                ", is_erases=" + is_erases +
                ", is_has_deal=" + is_has_deal +
                ", item_remark='" + sn + '\'' +
                ", time='" + time + '\'' +
                ", treating_record='" + treating_record + '\'' +
                ", value='" + value + '\'' +
                '}';
    }

    /**
     * Returns attachments_ids followed by each photo id, adding a comma only when the text so far
     * is non-empty and does not already end in one: "5,7" with photos 9 and 12 gives "5,7,9,12",
     * and "5," with photo 9 gives "5,9". With no photo list it returns attachments_ids unchanged,
     * possibly null; a null id string with an empty photo list gives "".
     */
    public String getUploadAttachments_ids() {
        //附件id
        String attach = attachments_ids;
        //上传图片附件
        if (require_photo_atms != null){
            // Starting from empty text lets the photo ids be appended when no ids were stored.
            if (attach == null){
                attach = "";
            }
            for (ImageAtm it : require_photo_atms) {
                if (!attach.isEmpty() && !attach.endsWith(",")){
                    attach += ",";
                }
                attach +=  it.getId();
            }
        }
        return attach;
    }

    public String getAttachments_ids() {
        return attachments_ids;
    }

    public void setAttachments_ids(String attachments_ids) {
        this.attachments_ids = attachments_ids;
    }

    public String getContent() {
        return content;
    }

    //提示
    public String getContent_text(){
        return "内容：" + content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<ImageAtm> getRequire_photo_atms() {
        return require_photo_atms;
    }

    public void setRequire_photo_atms(List<ImageAtm> require_photo_atms) {
        this.require_photo_atms = require_photo_atms;
    }
}
