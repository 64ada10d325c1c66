/*
 * Carries one task record: identity and timing fields, item details such as name, category, brand,
 * warehouse, unit and quantity, in and out types, a state, and a selection flag. fill copies each
 * key only when it is present and stores the whole source object last, so keys that have no field
 * here can still be read through getObject. Fields that start as "" stay "" when their key is
 * missing, while type, alert_value, opetime, operator_name, is_operator and time_to_run stay null.
 * sn is the only field whose setter filters its input.
 */
package cn.valdafen.edm2.bean.projectInformation;

import net.sf.json.JSONObject;

public class JsProjct {
    private int approvalstate;//任务状态
    private String sn = "";//任务编号
    private String createtime = "";//任务制定时间或者任务创建时间
    /**
     * Task key read from "id" as an int; it is 0 when the key is absent.
     */
    private int id;
    private String creator_name = "";//任务的创建者
    private String type;//类型
    /**
     * name, cate_cn, brand_cn, standard, warehouse_name and unit_cn start as "", so a task without
     * these keys gives empty text rather than null.
     */
    private String name = "";
    private String cate_cn = "";
    private String brand_cn = "";
    private String standard = "";
    private String warehouse_name = "";
    private String unit_cn = "";
    /**
     * Read with getDouble, so a fractional quantity such as 2.5 is kept.
     */
    private double qty;
    /**
     * Read as text rather than as a number, even when the JSON holds a number.
     */
    private String alert_value;
    private String opetime;//执行时间
    private String operator_name;//执行者
    /**
     * outtype, intype and state are plain ints that default to 0 when fill finds no key for them.
     */
    private int outtype;
    private int intype;
    private int state;
    private String is_operator;//是否是执行者(0,1)
    private String time_to_run;//任务开始执行的时间
    /**
     * The JSONObject that fill was given, kept as the same instance and not as a copy.
     */
    private JSONObject object;

    /**
     * Boxed so it can be unset; a null value reads as false through getSelect.
     */
    private Boolean select;

    /**
     * Maps the unset state to false, so callers never get null here.
     */
    public Boolean getSelect() {
        return select==null?false:select;
    }

    public void setSelect(Boolean select) {
        this.select = select;
    }

    /**
     * Builds a fresh task on every call. A missing key keeps the field default, but a key with a
     * value that cannot be converted, such as "id":"abc", makes json-lib throw.
     */
    public static JsProjct fill(JSONObject json) {
        JsProjct jsProjct = new JsProjct();
        if (json.containsKey("approvalstate")) {
            jsProjct.setApprovalstate(json.getInt("approvalstate"));
        }
        if (json.containsKey("id")) {
            jsProjct.setId(json.getInt("id"));
        }
        if (json.containsKey("sn")) {
            jsProjct.setSn(json.getString("sn"));
        }
        if (json.containsKey("createtime")) {
            jsProjct.setCreatetime(json.getString("createtime"));
        }
        if (json.containsKey("creator_name")) {
            jsProjct.setCreator_name(json.getString("creator_name"));
        }
        if (json.containsKey("type")) {
            jsProjct.setType(json.getString("type"));
        }
        if (json.containsKey("name")) {
            jsProjct.setName(json.getString("name"));
        }
        if (json.containsKey("cate_cn")) {
            jsProjct.setCate_cn(json.getString("cate_cn"));
        }
        if (json.containsKey("brand_cn")) {
            jsProjct.setBrand_cn(json.getString("brand_cn"));
        }
        if (json.containsKey("standard")) {
            jsProjct.setStandard(json.getString("standard"));
        }
        if (json.containsKey("warehouse_name")) {
            jsProjct.setWarehouse_name(json.getString("warehouse_name"));
        }
        if (json.containsKey("unit_cn")) {
            jsProjct.setUnit_cn(json.getString("unit_cn"));
        }
        if (json.containsKey("qty")) {
            jsProjct.setQty(json.getDouble("qty"));
        }
        if (json.containsKey("alert_value")) {

            jsProjct.setAlert_value(json.getString("alert_value"));
        }
        if (json.containsKey("opetime")) {
            jsProjct.setOpetime(json.getString("opetime"));
        }
        if (json.containsKey("operator_name")) {
            jsProjct.setOperator_name(json.getString("operator_name"));
        }
        if (json.containsKey("outtype")) {
            jsProjct.setOuttype(json.getInt("outtype"));
        }
        if (json.containsKey("intype")) {
            jsProjct.setIntype(json.getInt("intype"));
        }
        if (json.containsKey("state")) {
            jsProjct.setState(json.getInt("state"));
        }
        if (json.containsKey("time_to_run")) {
            jsProjct.setTime_to_run(json.getString("time_to_run"));
        }
        if (json.containsKey("is_operator")) {
            jsProjct.setIs_operator(json.getString("is_operator"));
        }
        // Stored last so the task keeps a handle on the full source object; later changes to that
        // object show through getObject.
        jsProjct.setObject(json);
        return jsProjct;
    }

    public JSONObject getObject() {
        return object;
    }

    public void setObject(JSONObject object) {
        this.object = object;
    }

    public void setApprovalstate(int approvalstate) {
        this.approvalstate = approvalstate;
    }

    public int getApprovalstate() {
        return approvalstate;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Ignores the text "null" in any letter case, so {"sn":"NULL"} leaves sn at its previous value
     * ("" for a new task), while {"sn":"A12"} sets "A12". The argument must be non-null because
     * equalsIgnoreCase is called on it.
     */
    public void setSn(String sn) {
        if (!sn.equalsIgnoreCase("null")) {
            this.sn = sn;
        }
    }

    public String getSn() {
        return sn;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getCreator_name() {
        return creator_name;
    }

    public void setCreator_name(String creator_name) {
        this.creator_name = creator_name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCate_cn() {
        return cate_cn;
    }

    public void setCate_cn(String cate_cn) {
        this.cate_cn = cate_cn;
    }

    public String getBrand_cn() {
        return brand_cn;
    }

    public void setBrand_cn(String brand_cn) {
        this.brand_cn = brand_cn;
    }

    public String getStandard() {
        return standard;
    }

    public void setStandard(String standard) {
        this.standard = standard;
    }

    public String getWarehouse_name() {
        return warehouse_name;
    }

    public void setWarehouse_name(String warehouse_name) {
        this.warehouse_name = warehouse_name;
    }

    public String getUnit_cn() {
        return unit_cn;
    }

    public void setUnit_cn(String unit_cn) {
        this.unit_cn = unit_cn;
    }

    public double getQty() {
        return qty;
    }

    public void setQty(double qty) {
        this.qty = qty;
    }

    public String getAlert_value() {
        return alert_value;
    }

    public void setAlert_value(String alert_value) {
        this.alert_value = alert_value;
    }

    public String getOpetime() {
        return opetime;
    }

    public void setOpetime(String opetime) {
        this.opetime = opetime;
    }

    public String getOperator_name() {
        return operator_name;
    }

    public void setOperator_name(String operator_name) {
        this.operator_name = operator_name;
    }

    public int getOuttype() {
        return outtype;
    }

    public void setOuttype(int outtype) {
        this.outtype = outtype;
    }

    public int getIntype() {
        return intype;
    }

    public void setIntype(int intype) {
        this.intype = intype;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getIs_operator() {
        return is_operator;
    }

    public void setIs_operator(String is_operator) {
        this.is_operator = is_operator;
    }

    public String getTime_to_run() {
        return time_to_run;
    }

    public void setTime_to_run(String time_to_run) {
        this.time_to_run = time_to_run;
    }
}
