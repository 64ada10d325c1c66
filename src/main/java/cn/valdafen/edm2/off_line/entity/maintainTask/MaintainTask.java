/*
 * Holds one maintenance task for offline use: device and schedule details, setting flags, upload
 * and download state, and its list of MaintainItem entries. Attachment paths are kept both as a
 * ';'-joined string and as a list parsed lazily from it, the same way as in MaintainItem.
 * isRequireMust walks the items and reports whether any still lacks a required value or photo.
 * Display helpers such as getDeviceName and getTypeName join fields into bracketed text.
 */
package cn.valdafen.edm2.off_line.entity.maintainTask;

import cn.jacky.watermarkcameralib.util.StringUtils;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class MaintainTask {
    private Long id;
    private int state;
    /**
     * String fields start as "", so joined display text shows blanks rather than null for fields
     * never set.
     */
    private String devsn = ""; //设备编号
    private String sn = ""; //序号
    private String dev_tid = "";//设备类型
    private String maintain_type_cn = "";//保养类型
    private String exec_start_time = "";//实际执行开始时间
    private String maintain_type_symbol_text = "";
    private String location = "";//位置
    private String nickname;
    private Long planid;
    private Long devid;
    private String devname = "";
    private String start_time = "";
    private String end_time = "";
    private String exec_end_time = "";
    private String standard_require = "";//标准要求
    private String content = "";//内容
    /**
     * Starts at 0, the value of DBConstans.UPLOAD_DEFAULT.
     */
    private Integer upload_state = 0; //上传状态
    /**
     * Starts at 0, the value of DownloadState.DOWNLOAD_NO.
     */
    private Integer download_state = 0; //下载状态
    private int type;
    private String gen_source_text;


    //配置
    private Integer setting_scan_start = 0;// 是否强制扫码
    /**
     * The setting getters return the raw Integer, which a setter can make null.
     */
    private Integer setting_write_fail = 0;// 是否强制异常原因
    private Integer setting_expire_spot = 0; //逾期是否扫描定点
    /**
     * Read through isAutoFill, where only 1 means on.
     */
    private Integer auto_fill = 0; //自动填充
    private String attachments_ids = null; //跳过图片
    private long skip_reason = 0; //跳过原因
    private String skip_context; //跳过内容
    private String exec_time = ""; //执行时间
    private Boolean isdownloadatm = false; //是否下载图片

    //关联
    private String attachments_path;

    private List<String> attachments;

    /**
     * Must be set before updateOneItem or isRequireMust, both of which iterate it directly.
     */
    private List<MaintainItem> items;

    /**
     * With both directions false, a Gson instance built to honour Expose leaves this selection
     * flag out of JSON; a Gson that ignores Expose still includes it.
     */
    @Expose(deserialize = false, serialize = false)
    private boolean isSelect = false;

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

    public Long getId() {
        return id;
    }

    public int getState() {
        return state;
    }

    public String getDevsn() {
        return devsn;
    }

    public String getSn() {
        return sn;
    }

    public String getDev_tid() {
        return dev_tid;
    }

    public String getMaintain_type_cn() {
        return maintain_type_cn;
    }

    public String getExec_start_time() {
        return exec_start_time;
    }

    public String getMaintain_type_symbol_text() {
        return maintain_type_symbol_text;
    }

    public String getDevname() {
        return devname;
    }

    /**
     * Device name followed by its number in brackets, e.g. devname "Pump" and devsn "P01" give
     * Pump(P01).
     */
    public String getDeviceName() {
        return devname + "(" + devsn + ")";
    }

    public String getExec_end_time() {
        return exec_end_time;
    }

    public String getStandard_require() {
        return standard_require;
    }

    public String getContent() {
        return content;
    }


    /**
     * An int argument picks this overload; the Integer overload further down also accepts null.
     */
    public void setUpload_state(int type) {
        this.upload_state = type;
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

    public void setItems(List<MaintainItem> items) {
        this.items = items;
    }

    public List<MaintainItem> getItems() {
        return items;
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

    public void setDevsn(String devsn) {
        this.devsn = devsn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setDev_tid(String dev_tid) {
        this.dev_tid = dev_tid;
    }

    public void setMaintain_type_cn(String maintain_type_cn) {
        this.maintain_type_cn = maintain_type_cn;
    }

    public void setExec_start_time(String exec_start_time) {
        this.exec_start_time = exec_start_time;
    }

    public void setMaintain_type_symbol_text(String maintain_type_symbol_text) {
        this.maintain_type_symbol_text = maintain_type_symbol_text;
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
     * Only checks membership: it returns true when some item has the same id as record, compared
     * as long values, and changes nothing; it returns false when none match.
     */
    public boolean updateOneItem(MaintainItem record) {
        for (MaintainItem item : items) {
            if (item.getId() == record.getId())
                return true;
        }
        return false;
    }

    public void setDevname(String devname) {
        this.devname = devname;
    }

    public void setExec_end_time(String exec_end_time) {
        this.exec_end_time = exec_end_time;
    }


    public String getAttachments_path() {
        return attachments_path;
    }

    public void setAttachments_path(String attachments_path) {
        this.attachments_path = attachments_path;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getAttachments_ids() {
        return attachments_ids;
    }

    public void setAttachments_ids(String attachments_ids) {
        this.attachments_ids = attachments_ids;
    }


    /**
     * Same lazy parse as in MaintainItem: the first call splits attachments_path on ';' and caches
     * the result, e.g. "a;b;" gives [a, b].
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
     * A null list clears the cache but keeps the old attachments_path; any other list rewrites it
     * with a ';' after every entry.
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

    public Integer getSetting_scan_start() {
        return setting_scan_start;
    }

    public void setSetting_scan_start(Integer setting_scan_start) {
        this.setting_scan_start = setting_scan_start;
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
     * Joins the two type texts, e.g. "Monthly" and "M" give Monthly(M).
     */
    public String getTypeName() {
        return maintain_type_cn + "(" + maintain_type_symbol_text + ")";
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getGen_source_text() {
        return gen_source_text;
    }

    public void setGen_source_text(String gen_source_text) {
        this.gen_source_text = gen_source_text;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public Long getDevid() {
        return devid;
    }

    public void setDevid(Long devid) {
        this.devid = devid;
    }

    public Long getPlanid() {
        return planid;
    }

    public void setPlanid(Long planid) {
        this.planid = planid;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    /**
     * 是否必填
     *
     * @return true 是 false 否
     */
    public Boolean isRequireMust() {
        // Checks items in order and stops at the first one that still blocks: true if a required
        // value is empty or a needed photo is missing; false when every item passes or the list is
        // empty.
        for (MaintainItem record : items) {
            String value = record.getValue();
            Boolean is_abnormal = record.getIs_abnormal() != null && record.getIs_abnormal() == 1;
            Boolean require_fill_flag = (record.isRequire_fill() && StringUtils.isEmpty(value)); //是否必填 并且空
            // An optional item left empty is not treated as abnormal, so the abnormal-only photo
            // rule skips it: require_fill 0, an empty value, is_abnormal 1 and require_photo 2
            // give no block.
            Boolean require_photo_flag = (!record.isRequire_fill() && StringUtils.isEmpty(value)); //不是必填 并且空
            if (require_photo_flag){
                //未填值时不按异常处理
                is_abnormal = false;
            }
            boolean not_null_flag = (is_abnormal && record.isRequire_photo_abnormal()); //异常时需拍照

            // A photo is needed when require_photo is 1, or when it is 2 and the item still counts
            // as abnormal.
            boolean attachment_flag = (record.isRequire_photo() || not_null_flag);

            // Photos from either source count: local paths from getAttachments or photo atms.
            // require_photo 1 with an empty path and an empty atm list returns true. The atm list
            // is reached only when a photo is needed and no path exists, so it must be non-null in
            // that case.
            if ((attachment_flag && record.getAttachments().isEmpty() && record.getRequire_photo_atms().isEmpty()) || require_fill_flag)
                return true;
        }

        return false;
    }

    /**
     * Null-safe: only 1 turns auto fill on.
     */
    public Boolean isAutoFill() {
        if (auto_fill == null)
            return false;

        return auto_fill == 1;
    }

    /**
     * Starts as false but is a boxed Boolean, so the setter can make it null.
     */
    public Boolean getIsdownloadatm() {
        return isdownloadatm;
    }

    public void setIsdownloadatm(Boolean isdownloadatm) {
        this.isdownloadatm = isdownloadatm;
    }
}
