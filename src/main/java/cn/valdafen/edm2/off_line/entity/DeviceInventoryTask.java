/*
 * Maps an inventory task list response: a status code, and a DataBean whose list holds one
 * ListBean per task. ListBean mixes server fields with local flags and implements Parcelable, so a
 * task row can be put into an Intent or Bundle and rebuilt elsewhere. Its Parcel constructor and
 * writeToParcel must handle the same fields in the same order, because a Parcel carries no field
 * names.
 */
package cn.valdafen.edm2.off_line.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备盘点任务列表应答（mApi/queryDeviceInventory）：{code, data{list[...]}}。
 * downlodState 为本地同步状态（已下载为 1），select/showCheckbox 为界面勾选状态。
 */
public class DeviceInventoryTask {
    /**
     * A primitive, so it reads 0 when nothing has set it.
     */
    private int code;
    /**
     * Stays null until set, so code reading getData().getList() needs a null check first.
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
         * Starts as an empty list, so a DataBean built without data returns an empty list rather
         * than null.
         */
        private List<ListBean> list = new ArrayList<>();

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean implements Parcelable {
            private int id;
            private String sn;
            private int state;
            private int totalnum;
            private int invnum;
            private String creator_name;
            private String create_time;
            private int scope;
            private String scope_name;
            private String plan_time_start;
            private String plan_time_end;
            private String operator_name;
            private int time_to_run;
            private int is_operator;
            /**
             * Boxed so that null is kept apart from 0; it is parcelled with writeValue and
             * readValue, which carry that null across.
             */
            private Integer downlodState;
            /**
             * select and showCheckbox are screen state, yet they are parcelled too, so a row keeps
             * its checkbox state when it is passed on.
             */
            private boolean select;
            private boolean showCheckbox;
            private String opetime;
            private String mark;

            /**
             * Declaring the Parcel constructor removes Java's default constructor, so this empty
             * one keeps new ListBean() available.
             */
            public ListBean() {
            }

            /**
             * Reads in exactly the order writeToParcel writes; adding a field means adding it at
             * the same position in both, or every later value is read into the wrong field.
             */
            protected ListBean(Parcel in) {
                id = in.readInt();
                sn = in.readString();
                state = in.readInt();
                totalnum = in.readInt();
                invnum = in.readInt();
                creator_name = in.readString();
                create_time = in.readString();
                scope = in.readInt();
                scope_name = in.readString();
                plan_time_start = in.readString();
                plan_time_end = in.readString();
                operator_name = in.readString();
                time_to_run = in.readInt();
                is_operator = in.readInt();
                // readValue returns null when null was written, so a missing downlodState survives
                // the round trip instead of turning into 0.
                downlodState = (Integer) in.readValue(Integer.class.getClassLoader());
                // Booleans travel as ints: writeToParcel sends 1 or 0, and any non-zero int reads
                // back as true.
                select = in.readInt() != 0;
                showCheckbox = in.readInt() != 0;
                opetime = in.readString();
                mark = in.readString();
            }

            /**
             * flags is not consulted; every field is always written.
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeInt(id);
                dest.writeString(sn);
                dest.writeInt(state);
                dest.writeInt(totalnum);
                dest.writeInt(invnum);
                dest.writeString(creator_name);
                dest.writeString(create_time);
                dest.writeInt(scope);
                dest.writeString(scope_name);
                dest.writeString(plan_time_start);
                dest.writeString(plan_time_end);
                dest.writeString(operator_name);
                dest.writeInt(time_to_run);
                dest.writeInt(is_operator);
                dest.writeValue(downlodState);
                dest.writeInt(select ? 1 : 0);
                dest.writeInt(showCheckbox ? 1 : 0);
                dest.writeString(opetime);
                dest.writeString(mark);
            }

            /**
             * 0 means the parcel holds no file descriptors.
             */
            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * The Parcelable mechanism looks up this static CREATOR to rebuild rows;
             * createFromParcel hands the Parcel to the protected constructor.
             */
            public static final Creator<ListBean> CREATOR = new Creator<ListBean>() {
                @Override
                public ListBean createFromParcel(Parcel in) {
                    return new ListBean(in);
                }

                @Override
                public ListBean[] newArray(int size) {
                    // Used for arrays of rows; the slots start null.
                    return new ListBean[size];
                }
            };

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getSn() {
                return sn;
            }

            public void setSn(String sn) {
                this.sn = sn;
            }

            public int getState() {
                return state;
            }

            public void setState(int state) {
                this.state = state;
            }

            public int getTotalnum() {
                return totalnum;
            }

            public void setTotalnum(int totalnum) {
                this.totalnum = totalnum;
            }

            public int getInvnum() {
                return invnum;
            }

            public void setInvnum(int invnum) {
                this.invnum = invnum;
            }

            public String getCreator_name() {
                return creator_name;
            }

            public void setCreator_name(String creator_name) {
                this.creator_name = creator_name;
            }

            public String getCreate_time() {
                return create_time;
            }

            public void setCreate_time(String create_time) {
                this.create_time = create_time;
            }

            public int getScope() {
                return scope;
            }

            public void setScope(int scope) {
                this.scope = scope;
            }

            public String getScope_name() {
                return scope_name;
            }

            public void setScope_name(String scope_name) {
                this.scope_name = scope_name;
            }

            public String getPlan_time_start() {
                return plan_time_start;
            }

            public void setPlan_time_start(String plan_time_start) {
                this.plan_time_start = plan_time_start;
            }

            public String getPlan_time_end() {
                return plan_time_end;
            }

            public void setPlan_time_end(String plan_time_end) {
                this.plan_time_end = plan_time_end;
            }

            public String getOperator_name() {
                return operator_name;
            }

            public void setOperator_name(String operator_name) {
                this.operator_name = operator_name;
            }

            public int getTime_to_run() {
                return time_to_run;
            }

            public void setTime_to_run(int time_to_run) {
                this.time_to_run = time_to_run;
            }

            public int getIs_operator() {
                return is_operator;
            }

            public void setIs_operator(int is_operator) {
                this.is_operator = is_operator;
            }

            /**
             * May return null; unboxing it into an int without a check throws
             * NullPointerException.
             */
            public Integer getDownlodState() {
                return downlodState;
            }

            public void setDownlodState(Integer downlodState) {
                this.downlodState = downlodState;
            }

            public boolean isSelect() {
                return select;
            }

            public void setSelect(boolean select) {
                this.select = select;
            }

            public boolean isShowCheckbox() {
                return showCheckbox;
            }

            public void setShowCheckbox(boolean showCheckbox) {
                this.showCheckbox = showCheckbox;
            }

            /**
             * opetime and mark have no setters; inside this class they are assigned only by the
             * Parcel constructor.
             */
            public String getOpetime() {
                return opetime;
            }

            public String getMark() {
                return mark;
            }
        }
    }
}
