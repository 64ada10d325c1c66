/*
 * Groups integer codes for stock operations in nested classes: inbound types numbered 1 to 6,
 * outbound types 0 to 2, and purchase types 0 and 1. Values repeat across groups, so a code only
 * has meaning together with its group.
 */
package cn.valdafen.edm2.Activity.StockActivity;

public class StockType {

    public class StockInType {
        public static final int SC_RK = 1;
        public static final int CG_RK = 2;
        public static final int DB_RK = 3;
        public static final int YL_RK = 4;
        public static final int JJ_FK = 5;
        public static final int PY_RK = 6;
    }

    /*出库类型*/
    public class StockOutType {
        public static final int SC_CK = 0;
        public static final int PT_CK = 1;
        public static final int PK_CK = 2;
    }

    /*采购入库类型*/
    public class CGType {
        public static final int PT_CG = 0;
        public static final int SC_CG = 1;
    }

}
