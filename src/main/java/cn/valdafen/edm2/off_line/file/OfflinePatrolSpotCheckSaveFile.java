/*
 * Keeps offline spot-check records in the app's private file storage. Each record is one JSON file
 * named by its record id, and an index file lists every stored id under the key "all". One shared
 * instance holds two caches: the id list and the records parsed from their files. Writes go
 * through saveFile and then rewrite the index, and a successful index rewrite empties the record
 * cache so the next query rebuilds it from disk. Skip reasons live in a separate JSON file that is
 * parsed again on each lookup.
 */
package cn.valdafen.edm2.off_line.file;

import android.content.Context;

import cn.jacky.watermarkcameralib.util.StringUtils;
import cn.valdafen.edm2.MyApplication;
import cn.valdafen.edm2.off_line.entity.patrolTask.PatrolItem;
import cn.valdafen.edm2.off_line.entity.patrolTask.PatrolParams;
import cn.valdafen.edm2.off_line.entity.patrolTask.PatrolSkipReasons;
import cn.valdafen.edm2.off_line.entity.patrolTask.PatrolSpotCheck;

import com.google.gson.Gson;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class OfflinePatrolSpotCheckSaveFile {

    /**
     * Record ids mirrored to the index file. They are read from disk only when this list is empty
     * at query time.
     */
    private List<Long> allTaskIDs;
    /**
     * Records parsed from their files. An empty list marks the cache as stale, so
     * queryPatrolSpotCheck reloads it.
     */
    private List<PatrolSpotCheck> allTasks;

    public final String skipReasonsFile = "PatrolSpotCheckskipReasons.json";
    public final String PatrolSpotCheckInfo = "PatrolSpotCheckInfo.json";
    /**
     * Format pattern for a record file, filled with the record id: id 42 gives
     * PatrolSpotCheck42.json.
     */
    public final String PatrolSpotCheckFile = "PatrolSpotCheck%d.json";

    public OfflinePatrolSpotCheckSaveFile(){
        allTaskIDs = new ArrayList<>();
        allTasks = new ArrayList<>();
    }

    /**
     * Creates the shared instance on the first call. Later calls return the same object together
     * with its caches.
     */
    public static OfflinePatrolSpotCheckSaveFile getInstance(){
        if (_instance == null){
            _instance = new OfflinePatrolSpotCheckSaveFile();
        }
        return _instance;
    }

    private static OfflinePatrolSpotCheckSaveFile _instance;

    /**
     * Drops the shared instance, so the next getInstance starts with empty caches and reloads
     * everything from the files.
     */
    public static void destroyInstance(){
        _instance = null;
    }

    /**
     * Returns true unless the delete throws. The boolean from Context.deleteFile is ignored, so a
     * file that does not exist still gives true.
     */
    public boolean deleteFile(String fileName){
        boolean flag = false;
        Context ctx = MyApplication.getApplication().getApplicationContext();
        try{
            ctx.deleteFile(fileName);
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Replaces the whole file with the string's bytes in the platform default charset. Returns
     * false if opening or writing throws, and also if close fails after a full write.
     */
    public boolean saveFile(String fileName,String json){
        boolean flag = false;
        Context ctx = MyApplication.getApplication().getApplicationContext();
        FileOutputStream fos = null;
        try {
            ctx.deleteFile(fileName);
            fos = ctx.openFileOutput(fileName,Context.MODE_PRIVATE);
            fos.write(json.getBytes());
            flag = true;
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(fos != null){
                try {
                    fos.close();
                } catch (IOException e) {
                    flag = false;
                    e.printStackTrace();
                }
            }
        }
        return flag;
    }

    /**
     * Returns the file content. If the file is missing or any read step throws, it returns an
     * empty string, which callers treat as no data.
     */
    public String readFile(String fileName){
        Context ctx = MyApplication.getApplication().getApplicationContext();
        String json = "";
        FileInputStream fis = null;
        try {
            fis = ctx.openFileInput(fileName);
            // The buffer is sized from available(), which is the number of bytes the stream
            // reports as readable without blocking.
            byte[] buffer = new byte[fis.available()];
            // The length check keeps an empty file from looping forever here: reading into a
            // zero-length array returns 0 and never -1.
            while (buffer.length > 0 && fis.read(buffer) != -1) {/*空循环，循环读buffer字节数组*/}
            json = new String(buffer);
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(fis != null){
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return json;
    }


    /**
     * The string is stored as given, without parsing. It must be JSON that PatrolParams can read,
     * or queryAllSeasons will not work.
     */
    public boolean saveSkipReasons(String skipReasons){
        return saveFile(skipReasonsFile,skipReasons);
    }

    /**
     * Searches a freshly parsed reason list in order. Returns null when the file is empty or
     * missing, or when no id matches.
     */
    public PatrolSkipReasons querySeasonById(long id){
        List<PatrolSkipReasons> reasons = queryAllSeasons();
        if(reasons != null){
            for (PatrolSkipReasons reason:reasons){
                if(reason.getId() == id){
                    return reason;
                }
            }
        }
        return null;
    }

    /**
     * Parses the skip-reason file again on every call, with no caching. When the file has no
     * content it returns null, not an empty list.
     */
    public List<PatrolSkipReasons> queryAllSeasons(){
        List<PatrolSkipReasons> reasons = null;
        String json = readFile(skipReasonsFile);
        if(!StringUtils.isEmpty(json)){
            Gson gson = new Gson();
            PatrolParams params = gson.fromJson(json,PatrolParams.class);
            reasons = params.getReasons();
        }
        return reasons;
    }

    /**
     * 删除巡检记录
     * @param spotChecks 记录集合
     * @return
     */
    public boolean deletePatrolSpotCheck(List<PatrolSpotCheck> spotChecks){
        // A null list counts as failure. An empty list succeeds without touching any file.
        if (spotChecks == null){
            return false;
        }
        else if (spotChecks.isEmpty()){
            return true;
        }
        // Each record file and its id are removed first. The index is then written once for the
        // whole batch.
        for (PatrolSpotCheck spotCheck:spotChecks){
            deleteFile(String.format(PatrolSpotCheckFile,spotCheck.getRecord_id()));
            removePatrolSpotCheckID(spotCheck.getRecord_id());
        }
        updatePatrolSpotCheckInfo();
        return true;
    }

    /**
     * 删除巡检记录
     * @param spotCheck 记录
     * @return
     */
    public boolean deletePatrolSpotCheck(PatrolSpotCheck spotCheck){
        if (spotCheck == null){
            return false;
        }
        deleteFile(String.format(PatrolSpotCheckFile,spotCheck.getRecord_id()));
        removePatrolSpotCheckID(spotCheck.getRecord_id());
        updatePatrolSpotCheckInfo();
        return true;
    }

    /**
     * Skips ids that are already listed, so the index holds each id at most once. Always returns
     * true.
     */
    private boolean addPatrolSpotCheckID(Long recordID){
        if (allTaskIDs.contains(recordID)){
            return true;
        }
        allTaskIDs.add(recordID);
        return true;
    }
    private boolean removePatrolSpotCheckID(Long record_id){
        if (!allTaskIDs.contains(record_id)){
            return true;
        }
        // The argument is a Long, so this calls List.remove(Object) and removes the matching
        // value, not the element at that index.
        allTaskIDs.remove(record_id);
        return true;
    }

    /**
     * Writes the id list to the index file as {"all":[...]}. The record cache is cleared only on
     * success, which makes the next query reread every record file; on failure the cache is kept.
     */
    private boolean updatePatrolSpotCheckInfo(){
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("all",allTaskIDs);
        boolean success = saveFile(PatrolSpotCheckInfo,jsonObject.toString());
        if (success){
            allTasks.clear();
        }
        return success;
    }

    /**
     * 插入一条任务
     * @param spotCheck 巡检任务
     * @return result
     */
    public boolean insertPatrolSpotCheck(PatrolSpotCheck spotCheck){
        if (spotCheck == null){
            return false;
        }
        // Inserting an id that already exists overwrites that record's file, and
        // addPatrolSpotCheckID stops the id from being listed twice.
        String fileName = String.format(PatrolSpotCheckFile,spotCheck.getRecord_id());
        deleteFile(fileName);
        saveFile(fileName,new Gson().toJson(spotCheck));
        addPatrolSpotCheckID(spotCheck.getRecord_id());
        updatePatrolSpotCheckInfo();
        return true;
    }

    /**
     * 更新任务 （任务存在）
     * @param spotCheck 指定特殊巡检
     * @return 是否成功
     */
    public boolean updatePatrolSpotCheck(PatrolSpotCheck spotCheck){
        if (spotCheck == null){
            return false;
        }
        // Rewrites only the record file. The index and the id list are left alone, so the record
        // must already be listed to be found by later queries.
        String fileName = String.format(PatrolSpotCheckFile,spotCheck.getRecord_id());
        deleteFile(fileName);
        saveFile(fileName,new Gson().toJson(spotCheck));
        return true;
    }

    /**
     * 更新特殊巡检点
     * @param spotId 任务id
     * @param item 指定item
     * @return 是否成功
     */
    public boolean updatePatrolItem(Long spotId, PatrolItem item){
        if (item == null){
            return false;
        }
        // The record is taken from the shared cache, given the item through updateOneItem, and
        // written back to its own file. If the record is not found, nothing is written and true is
        // still returned.
        PatrolSpotCheck spotCheck = queryPatrolSpotCheckByID(spotId);
        if (spotCheck != null){
            spotCheck.updateOneItem(item);
            updatePatrolSpotCheck(spotCheck);
        }
        return true;
    }


    /**
     * Rebuilds the cache only when it is empty. The index file is read only if no ids are held in
     * memory. Each id's file is then parsed; an id whose file reads as empty is skipped but stays
     * in the id list. The cached list itself is returned, so callers share it with this object.
     */
    public List<PatrolSpotCheck> queryPatrolSpotCheck(){
        if (allTasks.isEmpty()){
            if (allTaskIDs.isEmpty()){
                String json = readFile(PatrolSpotCheckInfo);
                if (!json.isEmpty()){
                    JSONObject jsonObject = JSONObject.fromObject(json);
                    JSONArray jsonArray = jsonObject.getJSONArray("all");
                    for (int i = 0 ;i < jsonArray.size();i++){
                        allTaskIDs.add(jsonArray.getLong(i));
                    }
                }
            }
            for (Long id : allTaskIDs){
                String fileName = String.format(PatrolSpotCheckFile,id);
                String taskJson = readFile(fileName);
                if (!StringUtils.isEmpty(taskJson)){
                    Gson gson = new Gson();
                    PatrolSpotCheck spotCheck = gson.fromJson(taskJson,PatrolSpotCheck.class);
                    // The select flag is reset on every load, so no record comes back selected.
                    spotCheck.setSelect(false);
                    allTasks.add(spotCheck);
                }
            }
        }
        return allTasks;
    }

    public List<PatrolSpotCheck> queryIMPLEMENTATIONandFINISHEDPatrolSpotCheck(){
        List<PatrolSpotCheck> spotChecks = queryPatrolSpotCheck();
        List<PatrolSpotCheck> backChecks = new ArrayList<>();
        // Copies matching cached records into a new list. The objects are still the cached ones,
        // and each has its select flag cleared.
        for (PatrolSpotCheck spotCheck:spotChecks){
            // 1: implementation, 3: finished
            if (spotCheck.getState() == 1 || spotCheck.getState() == 3){
                spotCheck.setSelect(false);
                backChecks.add(spotCheck);
            }
        }
        return backChecks;
    }

    /**
     * 基于record id查询
     * @param spotId recordID
     * @return
     */
    public PatrolSpotCheck queryPatrolSpotCheckByID(Long spotId){
        // Compares ids by value with Long.equals, so a null spotId matches nothing and the method
        // returns null.
        List<PatrolSpotCheck> spotChecks = queryPatrolSpotCheck();
        for (PatrolSpotCheck check : spotChecks){
            if (check.getRecord_id().equals(spotId)){
                check.setSelect(false);
                return check;
            }
        }
        return null;
    }

    /**
     * 查询特殊巡检点列表
     * @param spotId 任务id
     * @return 指定列表
     */
    public List<PatrolItem> queryPatrolItems(Long spotId){
        // Returns the item list of the first record whose id matches, or null if none matches.
        List<PatrolSpotCheck> spotChecks = queryPatrolSpotCheck();
        for(PatrolSpotCheck spotCheck:spotChecks){
            if (spotCheck.getRecord_id().equals(spotId)){
                return spotCheck.getItems();
            }
        }
        return null;
    }

    /**
     * 查询指定特殊巡检点
     * @param spotId 特殊巡检记录Id
     * @param pointID 特殊巡检ID
     * @return
     */
    public PatrolItem queryPatrolItem(Long spotId,Long pointID){
        // Looks only inside records whose id matches spotId, then compares item ids by value.
        // Returns null when no record or no item matches.
        List<PatrolSpotCheck> spotChecks = queryPatrolSpotCheck();
        for(PatrolSpotCheck spotCheck:spotChecks){
            if (spotCheck.getRecord_id().equals(spotId)){
                for (PatrolItem item:spotCheck.getItems()){
                    if (pointID.equals(item.getId())){
                        return item;
                    }
                }
            }
        }
        return null;
    }

}
