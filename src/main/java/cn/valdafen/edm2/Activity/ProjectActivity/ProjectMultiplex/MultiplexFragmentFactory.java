/*
 * Turns a numeric screen id into the list Fragment for that kind of record and hands it the query
 * settings it needs. The single static method first picks a fragment class from the id with a
 * switch. It then lets listType 6 replace that choice with the dynamic list fragment. Finally,
 * only if a fragment was chosen, it attaches one argument Bundle carrying all six inputs. Callers
 * get null back for an id the switch does not know, unless listType is 6.
 */
package cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.Device.DeviceAcceptanceFragment;
import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.Device.DeviceAllocationFragment;
import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.Device.DeviceInventoryFragment;
import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.Device.DeviceInventoryPlanFragment;
import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.Device.DeviceLedgerFragment;
import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.Device.DevicePurchaseFragment;
import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.Device.DeviceScrapFragment;
import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.Device.DeviceSoldFragment;
import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.Device.EquipmentBorrowing;
import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.Device.EquipmentReturn;
import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.Device.PatrolTaskFragment;
import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.Device.PurchasePlanFragment;
import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.Device.SpecialEqpAccountFragment;
import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.Device.SpecialEqpInspectionFrament;
import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.Device.SpotTaskFragment;
import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.DynamicList.DynamicListFragment;
import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.Maintain.FaultManagementFragment;
import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.Maintain.MaintainPlanFragment;
import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.Maintain.MaintainTaskFragment;
import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.Maintain.MeasureAccountFragment;
import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.Maintain.MeasurePlanFragment;
import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.Maintain.MeasureRecordFragment;
import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.Maintain.MeasureRemindFragment;
import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.Maintain.MeasureTaskFragment;
import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.Maintain.OutRepairingListFragment;
import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.Maintain.OverHaulListFragment;
import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.Maintain.OverHaulPlanFragment;
import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.Maintain.PatrolPlanFragment;
import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.Maintain.RepairPlanListFragment;
import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.Maintain.RepairingListFragment;
import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.Maintain.SpotPlanFragment;
import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.SparePart.InuseSparepartFragment;
import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.SparePart.InventoryCountFragment;
import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.SparePart.MaterialLedgerFragment;
import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.SparePart.MaterialStockInFragment;
import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.SparePart.MaterialStockOutFragment;
import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.SparePart.MaterialsBillFragment;
import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.SparePart.PartNoApplicationFragment;
import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.SparePart.PartScrapFragment;
import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.SparePart.PickingRequestFragment;
import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.SparePart.SparepartWarnningFragment;
import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.SparePart.StockAlertFragment;
import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.SparePart.StockAllocationFragment;

/**
 * Holds no state; all work happens in the static createFragment, so no instance is needed to build
 * fragments.
 */
public class MultiplexFragmentFactory {
    /**
     * Empty public constructor; there are no fields for it to set.
     */
    public MultiplexFragmentFactory(){

    }

    //根据计划 类型，创建不同的fragment列表
    public static Fragment createFragment(int id, int listType, int secondary_type, String queryCondition, String queryAddr, int stateToNav){
        // Starts as null so that an id matched by no case, with a listType other than 6, falls
        // through every step and returns null with no Bundle built.
        Fragment fragment = null;

        // Each case creates a new fragment with no arguments; the id is not lost, because it is
        // written into the Bundle below. Several ids map to the same class: 59 and 10002 both give
        // the overhaul list, 342 and 343 both give fault management, and 53 and 10004 both give
        // the maintain task list. For those pairs, the ID argument is the only thing passed here
        // that tells them apart. A new mapping needs an id not already listed, since Java rejects
        // duplicate case labels.
        switch (id){
            case 32: //设备台账
                fragment = new DeviceLedgerFragment();
                break;
            case 34: //设备领用单
                fragment = new DeviceAllocationFragment();
                break;
            case 35: //设备报废单
                fragment = new DeviceScrapFragment();
                break;
            case 38: //设备出售单
                fragment = new DeviceSoldFragment();
                break;
            case 39: //设备借用单列表
                fragment = new EquipmentBorrowing();
                break;
            // 405 is out of numeric order among the device entries; switch cases match by value,
            // so where a case sits in the list has no effect.
            case 405: //设备返还单
                fragment = new EquipmentReturn();
                break;
            case 40: //设备盘点单
                fragment = new DeviceInventoryFragment();
                break;
            case 42: //正在维修单
                fragment = new RepairingListFragment();
                break;
            case 45: //外修单
                fragment = new OutRepairingListFragment();
                break;
            case 72://MES物料入库
                fragment = new MaterialStockInFragment();
                break;
            case 73: //MES物料出库
                fragment = new MaterialStockOutFragment();
                break;
            case 74: //库存盘点
                fragment = new InventoryCountFragment();
                break;
            case 75: // MES物料清单
                fragment = new MaterialLedgerFragment();
                break;
            case 77: //MES物料领料单
                fragment = new PickingRequestFragment();
                break;
            case 79: //MES物料账单
                fragment = new MaterialsBillFragment();
                break;
            case 80: //MES预警物料
                fragment = new StockAlertFragment();
                break;
            case 82: //设备采购单
                fragment = new DevicePurchaseFragment();
                break;
            case 84: //采购计划
                fragment = new PurchasePlanFragment();
                break;
            case 401: //特殊设备基本信息
                fragment = new SpecialEqpAccountFragment();
                break;
            case 404: //特殊设备年检计划
                fragment = new SpecialEqpInspectionFrament();
                break;
            case 103: //巡检计划
                fragment = new PatrolPlanFragment();
                break;
            case 104: //巡检任务
                fragment = new PatrolTaskFragment();
                break;
            case 107: //点检任务
                fragment = new SpotTaskFragment();
                break;
            case 2024000: //点检计划
                fragment = new SpotPlanFragment();
                break;
            case 108: //库存调拨单
                fragment = new StockAllocationFragment();
                break;
            case 109: //设备备件申请单
                fragment = new PartNoApplicationFragment();
                break;
            case 110: //设备备件报废单
                fragment = new PartScrapFragment();
                break;
            case 711: //在用备件
                fragment = new InuseSparepartFragment();
                break;
            case 712: //库存预警备件
                fragment = new SparepartWarnningFragment();
                break;
            case 312: //设备验收
                fragment = new DeviceAcceptanceFragment();
                break;
            case 8041: //设备盘点计划
                fragment = new DeviceInventoryPlanFragment();
                break;
            // 59 has no label of its own and reaches the overhaul list fragment by falling through
            // to the 10002 case.
            case 59:
            case 10002: //大修保养单
                fragment = new OverHaulListFragment();
                break;
            // 342 falls through into 343, so both ids open the same fault management fragment
            // class.
            case 342://故障管理
            case 343: //故障维修
                fragment = new FaultManagementFragment();
                break;
            case 1411: //量检具计量计划
                fragment = new MeasurePlanFragment();
                break;
            case 1413: //量检具台账
                fragment = new MeasureAccountFragment();
                break;
            case 1412: //量检具计量任务
                fragment = new MeasureTaskFragment();
                break;
            case 1414: //量检具提醒通知单
                fragment = new MeasureRemindFragment();
                break;
            case 1415://量检具历史记录单
                fragment = new MeasureRecordFragment();
                break;
            case 170://检修计划
                fragment = new RepairPlanListFragment();
                break;
            case 56: //大修保养计划
                fragment = new OverHaulPlanFragment();
                break;
            case 52://保养计划
                fragment = new MaintainPlanFragment();
                break;
            // 53 falls through into 10004, so both share the maintain task fragment and differ
            // only in the ID argument.
            case 53: //保养任务
            case 10004: //自由点检
                fragment = new MaintainTaskFragment();
                break;
            // Unknown ids leave fragment as null here; the listType check that follows is the only
            // way they still get a fragment.
            default:
                break;
        }
        //动态列表类型
        if (listType == 6)
            fragment = new DynamicListFragment();

        // By this point listType 6 has already replaced any pick made from the id. For example, id
        // 32 with listType 6 yields the dynamic list fragment, while the Bundle still records ID
        // 32. Arguments are attached only when a fragment exists, so setArguments is never called
        // on null.
        if (fragment != null) {
            // A new Bundle on every call keeps the arguments of fragments from separate calls
            // apart.
            Bundle args = new Bundle();
            // These key names are the contract with the receiving fragments, which must read
            // exactly these strings; note that the stateToNav parameter is stored under
            // state_to_jump.
            args.putInt("ID", id);
            args.putInt("listType", listType);
            args.putInt("secondary_type", secondary_type);
            args.putInt("state_to_jump", stateToNav);
            // Bundle accepts null strings, so a null queryCondition or queryAddr is stored as null
            // rather than rejected, and readers get null back for these keys.
            args.putString("query_condition", queryCondition);
            args.putString("query_addr", queryAddr);
            // Arguments are set before the fragment is returned and attached, which is when the
            // framework permits it, and they are kept if the fragment is recreated.
            fragment.setArguments(args);
        }
        // Returns null when the id is unknown and listType is not 6, so callers must check the
        // result before adding it to a transaction.
        return fragment;
    }
}
