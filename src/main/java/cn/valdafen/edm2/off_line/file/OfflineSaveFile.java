/*
 * Keeps offline patrol tasks in the app's private file storage. Each task is one JSON file named
 * by its id, and an index file lists every stored task id under the key "all". One shared instance
 * caches both the id list and the parsed tasks. The id list is filled from the index only when it
 * is empty, and the task cache is rebuilt from the files whenever it is empty. Inserts and deletes
 * first run queryPatrolTask so the id list matches the index; they then change the task file and
 * the list and rewrite the index, which clears the task cache on success. Updates rewrite one task
 * file and clear the cache. Skip reasons and options share one JSON file that is parsed again on
 * each lookup.
 */
package cn.valdafen.edm2.off_line.file;

import android.content.Context;

import cn.jacky.watermarkcameralib.util.StringUtils;
import cn.valdafen.edm2.MyApplication;
import cn.valdafen.edm2.off_line.entity.patrolTask.PatrolItem;
import cn.valdafen.edm2.off_line.entity.patrolTask.PatrolLines;
import cn.valdafen.edm2.off_line.entity.patrolTask.PatrolOptions;
import cn.valdafen.edm2.off_line.entity.patrolTask.PatrolParams;
import cn.valdafen.edm2.off_line.entity.patrolTask.PatrolSkipReasons;
import cn.valdafen.edm2.off_line.entity.patrolTask.PatrolTask;

import com.google.gson.Gson;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class OfflineSaveFile {

    /**
     * Both caches start empty, and the first query fills them from disk.
     */
    public OfflineSaveFile(){
        allTaskIDs = new ArrayList<>();
        allTasks = new ArrayList<>();
    }

    /**
     * Creates the shared instance on first use. It is not created again until destroyInstance
     * clears it.
     */
    public static OfflineSaveFile getInstance(){
        if (_instance == null){
            _instance = new OfflineSaveFile();
        }
        return _instance;
    }

    private static OfflineSaveFile _instance;

    /**
     * Dropping the instance discards both caches, so the next getInstance reloads the index and
     * every task file.
     */
    public static void destroyInstance(){
        _instance = null;
    }

    /**
     * Returns true unless the delete throws. The result of Context.deleteFile is ignored, so
     * deleting a file that does not exist also gives true.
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
     * Replaces the file's whole content with the string's bytes in the default charset. Returns
     * false when opening or writing throws, or when close fails.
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
     * Returns the file content, or an empty string when the file is missing or reading throws.
     * Every query here treats empty as no data.
     */
    public String readFile(String fileName){
        Context ctx = MyApplication.getApplication().getApplicationContext();
        String json = "";
        FileInputStream fis = null;
        try {
            fis = ctx.openFileInput(fileName);
            // The buffer size comes from available(), the byte count the stream reports as
            // readable without blocking.
            byte[] buffer = new byte[fis.available()];
            // The length check stops an empty file from looping forever: a read into a zero-length
            // array returns 0, never -1.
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
     * These names differ from those of the spot-check store, so both stores can sit in the same
     * private directory without clashing.
     */
    public final String skipReasonsFile = "skipReasons.json";
    public final String PatrolTaskInfo = "patrolTaskInfo.json";
    /**
     * Format pattern for a task file, filled with the task id: id 7 gives patrolTask7.json.
     */
    public final String PatrolTaskFile = "patrolTask%d.json";

    /**
     * Stores the raw JSON unparsed. Skip reasons and options are later read from this same file
     * through PatrolParams.
     */
    public boolean saveSkipReasons(String skipReasons){
        return saveFile(skipReasonsFile,skipReasons);
    }

    /**
     * Searches a freshly parsed reason list in order. Returns null when the file has no content or
     * no id matches.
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
     * Parses the file again on every call. When the file is empty or missing it returns null, not
     * an empty list.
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
     * Reads the options from the same file as the skip reasons. Returns null when that file has no
     * content.
     */
    public List<PatrolOptions> queryAllOptions(){
        List<PatrolOptions> options = null;
        String json = readFile(skipReasonsFile);
        if(!StringUtils.isEmpty(json)){
            Gson gson = new Gson();
            PatrolParams params = gson.fromJson(json,PatrolParams.class);
            options = params.getOptions();
        }
        return options;
    }

    /**
     * Leaves the name match to PatrolParams.getOptionsByName, run on a freshly parsed copy of the
     * file each time.
     */
    public PatrolOptions queryOptionsByName(String name){
        PatrolOptions options = null;
        String json = readFile(skipReasonsFile);
        if(!StringUtils.isEmpty(json)){
            Gson gson = new Gson();
            PatrolParams params = gson.fromJson(json,PatrolParams.class);
            options = params.getOptionsByName(name);
        }
        return options;
    }


    /**
     * Task ids mirrored to the index file. They are read from disk only when this list is empty.
     */
    private List<Long> allTaskIDs;
    /**
     * Parsed tasks. An empty list tells queryPatrolTask to reload every listed task file.
     */
    private List<PatrolTask> allTasks;


    public boolean deletePatrolTask(List<PatrolTask> tasks){
        // A null list counts as failure. An empty list succeeds without touching disk.
        if (tasks == null){
            return false;
        }
        else if (tasks.isEmpty()){
            return true;
        }
        // Loading first fills the id list from the index, so after the removals the rewritten
        // index still lists the tasks that were kept.
        queryPatrolTask();
        for (PatrolTask task:tasks){
            deleteFile(String.format(PatrolTaskFile,task.getId()));
            removePatrolTaskID(task.getId());
        }
        // The index is written once for the whole batch, after every file and id has been removed.
        updatePatrolTaskInfo();
        return true;
    }

    public boolean deletePatrolTask(PatrolTask task){
        if (task == null){
            return false;
        }
        // Same loading step as the batch delete, so that rewriting the index does not drop the
        // other listed tasks.
        queryPatrolTask();
        deleteFile(String.format(PatrolTaskFile,task.getId()));
        removePatrolTaskID(task.getId());
        updatePatrolTaskInfo();
        return true;
    }

    /**
     * Skips ids that are already listed, so each id is in the index at most once. Always returns
     * true.
     */
    private boolean addPatrolTaskID(Long taskID){
        if (allTaskIDs.contains(taskID)){
            return true;
        }
        allTaskIDs.add(taskID);
        return true;
    }
    private boolean removePatrolTaskID(Long taskID){
        if (!allTaskIDs.contains(taskID)){
            return true;
        }
        // Because the argument is a Long, this is List.remove(Object), which removes the matching
        // value rather than the element at an index.
        allTaskIDs.remove(taskID);
        return true;
    }


    /**
     * Writes the id list to the index file as {"all":[...]}. The task cache is cleared only when
     * the write succeeds; otherwise the old cache stays in use.
     */
    private boolean updatePatrolTaskInfo(){
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("all",allTaskIDs);
        boolean success = saveFile(PatrolTaskInfo,jsonObject.toString());
        if (success){
            allTasks.clear();
        }
        return success;
    }

    /**
     * 插入一条任务
     * @param task 巡检任务
     * @return result
     */
    public boolean insertPatrolTask(PatrolTask task){
        if (task == null){
            return false;
        }
        // Loads the id list before adding to it, so the rewritten index keeps the tasks already
        // stored.
        queryPatrolTask();
        // An existing id gets its file overwritten, and addPatrolTaskID stops the id from being
        // listed twice.
        String fileName = String.format(PatrolTaskFile,task.getId());
        deleteFile(fileName);
        saveFile(fileName,new Gson().toJson(task));
        addPatrolTaskID(task.getId());
        updatePatrolTaskInfo();
        return true;
    }

    /**
     * 更新任务 （任务存在）
     * @param task 指定巡检
     * @return 是否成功
     */
    public boolean updatePatrolTask(PatrolTask task){
        if (task == null){
            return false;
        }
        // Changes only the task file and leaves the index alone, so a task whose id is not listed
        // stays invisible to queries. Clearing the cache makes the next query reread every file,
        // including this one.
        String fileName = String.format(PatrolTaskFile,task.getId());
        deleteFile(fileName);
        saveFile(fileName,new Gson().toJson(task));
        allTasks.clear();
        return true;
    }

    /**
     * 更新巡检任务中的指定巡检线路
     * @param id 任务Id
     * @param line 指定线路
     * @return 是否成功
     */
    public boolean updatePatrolLine(Long id,PatrolLines line){
        // The task is taken from the cache, given the line through updateOneLine, and written back
        // by updatePatrolTask, which also clears the cache. If the task is not found, nothing is
        // written and true is still returned.
        PatrolTask task = queryPatrolTaskByID(id);
        if (task != null){
            task.updateOneLine(line);
            updatePatrolTask(task);
        }
        return true;
    }

    /**
     * 更新巡检点
     * @param linesID 任务id
     * @param item 指定item
     * @return 是否成功
     */
    public boolean updatePatrolItem(Long linesID, PatrolItem item){
        // linesID is looked up as a task id, the same way updatePatrolLine uses its id. The item
        // goes in through updateOneItem and the task is written back.
        PatrolTask task = queryPatrolTaskByID(linesID);
        if (task != null){
            task.updateOneItem(item);
            updatePatrolTask(task);
        }
        return true;
    }


    /**
     * Rebuilds the cache only when it is empty. The index is read only if no ids are in memory.
     * Ids whose file reads as empty are skipped but stay listed. The cached list itself is
     * returned, so callers share it with this object.
     */
    public List<PatrolTask> queryPatrolTask(){
        if (allTasks.isEmpty()){
            if (allTaskIDs.isEmpty()){
                String json = readFile(PatrolTaskInfo);
                if (!json.isEmpty()){
                    JSONObject jsonObject = JSONObject.fromObject(json);
                    JSONArray jsonArray = jsonObject.getJSONArray("all");
                    for (int i = 0 ;i < jsonArray.size();i++){
                        allTaskIDs.add(jsonArray.getLong(i));
                    }
                }
            }
            for (Long id : allTaskIDs){
                String fileName = String.format(PatrolTaskFile,id);
                String taskJson = readFile(fileName);
                if (!StringUtils.isEmpty(taskJson)){
                    Gson gson = new Gson();
                    PatrolTask patrolTask = gson.fromJson(taskJson,PatrolTask.class);
                    // The select flag is cleared on every load, so reloaded tasks never come back
                    // selected.
                    patrolTask.setSelect(false);
                    allTasks.add(patrolTask);
                }
            }
        }
        return allTasks;
    }

    /**
     * Returns a new list, but it holds the cached task objects themselves, each with its select
     * flag cleared.
     */
    public List<PatrolTask> queryIMPLEMENTATIONandFINISHEDPatrolTask(){
        List<PatrolTask> tasks = queryPatrolTask();
        List<PatrolTask> backTasks = new ArrayList<>();
        for (PatrolTask task : tasks){
            // 1: implementation, 3: finished
            if (task.getState() == 1 || task.getState() == 3){
                task.setSelect(false);
                backTasks.add(task);
            }
        }
        return backTasks;
    }

    /**
     * 基于taskID查询
     * @param taskID TaskID
     * @return
     */
    public PatrolTask queryPatrolTaskByID(Long taskID){
        // Compares ids by value with Long.equals. A null taskID matches nothing, so the method
        // returns null.
        List<PatrolTask> tasks = queryPatrolTask();
        for (PatrolTask task : tasks){
            if (task.getId().equals(taskID)){
                task.setSelect(false);
                return task;
            }
        }
        return null;
    }


    /**
     * 查询巡检记录
     * @param taskID 任务Id
     * @return 指定巡检记录
     */
    public List<PatrolLines> queryPatrolLines(Long taskID){
        // Returns the records list of the first task whose id matches, or null when no task
        // matches.
        List<PatrolTask> tasks = queryPatrolTask();
        for (PatrolTask task : tasks){
            if (task.getId().equals(taskID)){
                return task.getRecords();
            }
        }
        return null;
    }

    /**
     * 查询指定巡检记录
     * @param taskID 指定任务
     * @param lineID 记录id
     * @return 指定记录
     */
    public PatrolLines queryPatrolLine(Long taskID,Long lineID){
        // Looks for the line only inside tasks whose id matches. Returns the first line whose id
        // equals lineID, or null.
        List<PatrolTask> tasks = queryPatrolTask();
        for (PatrolTask task : tasks){
            if (task.getId().equals(taskID)){
                for (PatrolLines lines:task.getRecords()){
                    if (lineID.equals(lines.getId())){
                        return lines;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 查询指定巡检点
     * @param taskID 指定任务Id
     * @param linesID 指定线路Id
     * @return 指定巡检点
     */
    public List<PatrolItem> queryPatrolItems(Long taskID,Long linesID){
        // Finds the task, then the line, and returns that line's item list. Returns null when
        // either id is not found.
        List<PatrolTask> tasks = queryPatrolTask();
        for (PatrolTask task : tasks){
            if (task.getId().equals(taskID)){
                for (PatrolLines lines:task.getRecords()){
                    if (linesID.equals(lines.getId())){
                        return lines.getItems();
                    }
                }
            }
        }
        return null;
    }

    /**
     * 查询指定巡检点
     * @param taskID 指定任务Id
     * @param linesID 指定线路Id
     * @param pointID 巡检ID
     * @return 指定巡检点详细
     */
    public PatrolItem queryPatrolItem(Long taskID,Long linesID,Long pointID){
        // Walks task, then line, then item, matching each id by value. Returns the first item
        // found, or null otherwise.
        List<PatrolTask> tasks = queryPatrolTask();
        for (PatrolTask task : tasks){
            if (task.getId().equals(taskID)){
                for (PatrolLines lines:task.getRecords()){
                    if (linesID.equals(lines.getId())){
                        for (PatrolItem item:lines.getItems()){
                            if (pointID.equals(item.getId())){
                                return item;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }
}
