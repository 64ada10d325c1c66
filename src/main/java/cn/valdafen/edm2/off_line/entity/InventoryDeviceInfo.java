/*
 * Maps the device list of one inventory task: a status code and a DataBean whose list holds one
 * ListBean per device. ListBean is a plain bean with getters and setters for every field; unlike
 * DeviceInventoryTask's rows it is not Parcelable, so it cannot be put into an Intent as it
 * stands. The outer code, data and list reference have no setters, so after construction only the
 * list's contents and the ListBean fields can change.
 */
package cn.valdafen.edm2.off_line.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 盘点任务的设备清单应答（mApi/downloadDeviceInventory）：{code, data{list[...]}}。
 * inventory 为 1 表示已盘到；orderid 为所属盘点任务 id（本地库使用）。
 */
public class InventoryDeviceInfo {
    /**
     * Reads 0 when nothing has set it, being a primitive int.
     */
    private int code;
    /**
     * Null until set; check it before calling getList.
     */
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Begins as an empty list, so an empty DataBean yields no devices rather than null.
         */
        private List<ListBean> list = new ArrayList<>();

        public List<ListBean> getList() {
            return list;
        }

        /**
         * One device row; int fields default to 0 and string fields to null when nothing sets
         * them, and inventory alone can tell null from 0.
         */
        public static class ListBean {
            private int id;
            private int devid;
            private int orderid;
            private int dept;
            private int location_id;
            /**
             * Boxed, so it can be null as well as 0 or 1; compare with equals or check for null,
             * since unboxing null throws NullPointerException.
             */
            private Integer inventory;
            private String name;
            private String sn;
            private String tid;
            private String remark;
            private String brand_cn;
            private String cate_cn;
            private String departname;
            private String manager_name;
            private String location_name;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public int getDevid() {
                return devid;
            }

            public void setDevid(int devid) {
                this.devid = devid;
            }

            public int getOrderid() {
                return orderid;
            }

            public void setOrderid(int orderid) {
                this.orderid = orderid;
            }

            public int getDept() {
                return dept;
            }

            public void setDept(int dept) {
                this.dept = dept;
            }

            public int getLocation_id() {
                return location_id;
            }

            public void setLocation_id(int location_id) {
                this.location_id = location_id;
            }

            public Integer getInventory() {
                return inventory;
            }

            /**
             * Accepts null, which is kept as null and is not the same as 0.
             */
            public void setInventory(Integer inventory) {
                this.inventory = inventory;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getSn() {
                return sn;
            }

            public void setSn(String sn) {
                this.sn = sn;
            }

            public String getTid() {
                return tid;
            }

            public void setTid(String tid) {
                this.tid = tid;
            }

            public String getRemark() {
                return remark;
            }

            public void setRemark(String remark) {
                this.remark = remark;
            }

            public String getBrand_cn() {
                return brand_cn;
            }

            public void setBrand_cn(String brand_cn) {
                this.brand_cn = brand_cn;
            }

            public String getCate_cn() {
                return cate_cn;
            }

            public void setCate_cn(String cate_cn) {
                this.cate_cn = cate_cn;
            }

            public String getDepartname() {
                return departname;
            }

            public void setDepartname(String departname) {
                this.departname = departname;
            }

            public String getManager_name() {
                return manager_name;
            }

            public void setManager_name(String manager_name) {
                this.manager_name = manager_name;
            }

            public String getLocation_name() {
                return location_name;
            }

            public void setLocation_name(String location_name) {
                this.location_name = location_name;
            }
        }
    }
}
