/*
 * Holds the list of operations for a menu and answers lookups by operation type. Types are
 * compared ignoring case, so "Scan" matches "scan". Single lookups return the first match in list
 * order, while GetOperationsByType collects every match. fill builds the list from a JSON
 * "operation" array, keeping the array order.
 */
package cn.valdafen.edm2.bean.menu;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class JsMenuOperation {
    private List<MenuOperation> Operations=null;

    public  JsMenuOperation()
    {
        Operations=new ArrayList<>();
    }

    public  void setOperations(List<MenuOperation> operations)
    {
        this.Operations=operations;
    }

    public List<MenuOperation> GetOperations()
    {
        return Operations;
    }


    public  boolean hadAddMenu()
    {
        // True when at least one operation has the type "add".
        return GetOperationByType("add")!=null;
    }

    public  String getAddAddr()
    {
        MenuOperation operation=GetOperationByType("add");
        if(operation==null)
        {
            return "";
        }
        else
        {
            return operation.getAddr();
        }
    }
    public boolean hadScanMenu()
    {
        return GetOperationByType("scan")!=null;
    }

    /**
     * Depends on GetOperationsByType returning null, not an empty list, when no "batch" operation
     * exists.
     */
    public  boolean hadBatchMenu()
    {
        return GetOperationsByType("batch")!=null;
    }

    /**
     * Returns null, not an empty list, when there are no batch operations.
     */
    public List<MenuOperation> getBatchOperations()
    {
        return GetOperationsByType("batch");
    }

    public String getScanAddr()
    {
        MenuOperation operation=GetOperationByType("scan");
        if(operation==null)
        {
            return "";
        }
        else
        {
            return operation.getAddr();
        }
    }

    public String getScanParamName()
    {
        MenuOperation operation=GetOperationByType("scan");
        if(operation==null)
        {
            return "";
        }
        else
        {
            return operation.getParam();
        }
    }

    /**
     * Returns the first operation whose type equals operationType ignoring case, or null. With
     * duplicate types, only the earliest one in the list is ever returned. getType() is
     * dereferenced, so every stored operation needs a non-null type.
     */
    public  MenuOperation GetOperationByType(String operationType)
    {
       if(Operations==null)
       {
           return null;
       }
        for(int i=0;i<Operations.size();i++)
        {
            if(Operations.get(i).getType().compareToIgnoreCase(operationType)==0)
            {
                return  Operations.get(i);
            }
        }
        return  null;
    }

    /**
     * Collects every matching operation in list order. For example, two "batch" entries give a
     * two-element list, and zero matches give null. The result is null, not an empty list, so
     * hadBatchMenu can test it against null.
     */
    public List<MenuOperation> GetOperationsByType(String operationType)
    {
    if(Operations==null)
    {
        return null;
    }
        List<MenuOperation> result=new ArrayList<>();
        for(int i=0;i<Operations.size();i++)
        {
            if(Operations.get(i).getType().compareToIgnoreCase(operationType)==0)
            {
                result.add(Operations.get(i));
            }
        }
        if(result.size()>0)
        {
            return  result;
        }
        else
        {
             return  null;
        }
    }




    /**
     * The caller must make sure "operation" exists. JsFunctionText checks containsKey first,
     * because getJSONArray is called here unchecked. Each item's keys are optional. process_method
     * and icon are read as ints, so a non-numeric value throws out of this method.
     */
    public  static JsMenuOperation  fill(JSONObject object)
    {
        JsMenuOperation result=new JsMenuOperation();
        JSONArray array= object.getJSONArray("operation");
        for(int i=0;i<array.size();i++)
        {
            MenuOperation op=new MenuOperation();

            JSONObject  item=array.getJSONObject(i);

            if(item.containsKey("type"))
            {
                op.setType(item.getString("type"));
            }

            if(item.containsKey("addr"))
            {
                op.setAddr(item.getString("addr"));
            }

            if(item.containsKey("param"))
            {
                op.setParam(item.getString("param"));
            }

            if(item.containsKey("name"))
            {
                op.setName(item.getString("name"));
            }

            if(item.containsKey("process_method"))
            {
                op.setProcess_method(item.getInt("process_method"));
            }

            if(item.containsKey("icon"))
            {
                op.setIcon(item.getInt("icon"));
            }
            result.GetOperations().add(op);
        }
        return result;
    }

}
