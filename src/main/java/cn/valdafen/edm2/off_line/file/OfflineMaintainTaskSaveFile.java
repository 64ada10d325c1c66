/*
 * Persists maintain tasks offline in app-private files through a lazily created singleton. Each
 * task is stored as Gson JSON in a file named from MaintainTaskFile and its id, an index file
 * keeps the id list under the key all, and a separate file holds skip reasons. Two caches back the
 * queries: allTaskIDs, filled from the index, and allTasks, rebuilt from the task files whenever
 * it is empty. Insert and delete load the caches first, change allTaskIDs, then rewrite the index
 * through updateMaintainTaskInfo, which clears allTasks so the next query reloads from disk.
 */
package cn.valdafen.edm2.off_line.file;

import android.content.Context;

import cn.jacky.watermarkcameralib.util.StringUtils;
import cn.valdafen.edm2.MyApplication;
import cn.valdafen.edm2.off_line.entity.maintainTask.MaintainItem;
import cn.valdafen.edm2.off_line.entity.maintainTask.MaintainTask;
import cn.valdafen.edm2.off_line.entity.patrolTask.PatrolParams;
import cn.valdafen.edm2.off_line.entity.patrolTask.PatrolSkipReasons;

import com.google.gson.Gson;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class OfflineMaintainTaskSaveFile {

    /**
     * Created by getInstance on first use. destroyInstance drops it together with both caches, so
     * the next getInstance starts empty and rereads the files.
     */
    private static OfflineMaintainTaskSaveFile _instance;
    public final String skipReasonsFile="MaintainTaskskipReasons.json";
    public final String MaintainTaskInfo="MaintainTaskInfo.json";
    /**
     * Per-task file name pattern, so id 42 yields MaintainTask42.json.
     */
    public final String MaintainTaskFile="MaintainTask%d.json";

    /**
     * Task ids in index order, which drives queryMaintainTask, paging and
     * queryLocalMaintainTaskIds. Empty means the index has not been read yet or holds no ids.
     */
    private List<Long> allTaskIDs = new ArrayList<>();
    /**
     * Empty means not loaded. queryMaintainTask fills it, and updateMaintainTaskInfo clears it
     * after each successful index write.
     */
    private List<MaintainTask> allTasks = new ArrayList<>();

    public static OfflineMaintainTaskSaveFile getInstance() {
        if (_instance==null){
            _instance = new OfflineMaintainTaskSaveFile();
        }

        return _instance;
    }

    public static void destroyInstance() {
        _instance = null;
    }

    /**
     * True only reports that no exception was thrown. The boolean from Context.deleteFile is not
     * consulted, so a missing file still gives true.
     */
    public boolean deleteFile(String fileName){

        Context context = MyApplication.getApplication().getApplicationContext();
        try{
            context.deleteFile(fileName);
            return true;
        }catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Replaces the whole file with content encoded in the platform default charset. Returns true
     * only when both writing and closing succeed, and a failed close turns an earlier success into
     * false.
     */
    public boolean saveFile(String filename, String content){

        Context context = MyApplication.getApplication().getApplicationContext();
        FileOutputStream fos = null;
        boolean result = false;
        try {
            context.deleteFile(filename);
            fos = context.openFileOutput(filename, Context.MODE_PRIVATE);

            fos.write(content.getBytes()); //byte[]
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                result = false;
            }
        }

        return result;
    }

    /**
     * Returns the whole file as a string in the default charset, or an empty string on any
     * exception such as a missing file, so callers cannot tell an empty file from a failed read.
     */
    public String readFile(String filename){

        Context context = MyApplication.getApplication().getApplicationContext();
        String result = "";
        FileInputStream fis = null;
        try {

            fis = context.openFileInput(filename);

            byte[] buffer = new byte[fis.available()];

            // an empty buffer would make read() return 0 forever
            while (buffer.length > 0 && fis.read(buffer) != -1);

            result = new String(buffer);

            return result;
        }catch (Exception e) {
            e.printStackTrace();
        }finally {

            try {
                if (fis != null){
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    /**
     * Stores the text as is. queryAllSeasons later parses it as a PatrolParams object, so the text
     * must have that object's shape rather than be a bare list.
     */
    public  boolean saveSkipReasons(String buffer) {

        return saveFile(skipReasonsFile, buffer);
    }

    /**
     * Linear search over a fresh parse of the skip-reason file. Returns null when the file is
     * absent or empty, or when no reason has this id.
     */
    public PatrolSkipReasons querySeasonById(long id){

        List<PatrolSkipReasons> skipReasons = queryAllSeasons();

        if(skipReasons!=null){

            for(PatrolSkipReasons reasons : skipReasons){

                if (reasons.getId() == id){

                    return reasons;
                }
            }
        }

        return null;
    }

    /**
     * Rereads and parses the file on every call without caching, and returns null when readFile
     * yields an empty string.
     */
    public  List<PatrolSkipReasons> queryAllSeasons(){

        List<PatrolSkipReasons> skipReasons = null;

        String buffer = readFile(skipReasonsFile);
        if (!StringUtils.isEmpty(buffer)) {

            Gson gson = new Gson();
            skipReasons = gson.fromJson(buffer, PatrolParams.class).getReasons();
            return skipReasons;
        }

        return null;
    }

    /**
     * A null list is refused with false, and an empty list returns true without touching any file.
     */
    public boolean deleteMaintainTask(List<MaintainTask> tasks){

        if (tasks == null){
            return false;
        }

        if(tasks.isEmpty()){
            return true;
        }

        // Loads allTaskIDs from the index first, because otherwise the list could still be empty
        // and the rewrite below would overwrite the index with it.
        queryMaintainTask();

        for(MaintainTask task : tasks) {
            String filename = String.format(MaintainTaskFile, task.getId());
            deleteFile(filename);
            removeMaintainTaskID(task.getId());
        }

        // The index is rewritten once after all deletions, which also clears allTasks.
        updateMaintainTaskInfo();

        return true;
    }

    /**
     * Single-task variant with the same order of steps: load the ids, delete the file, drop the
     * id, then rewrite the index.
     */
    public boolean deleteMaintainTask(MaintainTask task){

        if (task == null){
            return false;
        }

        queryMaintainTask();

        String filename = String.format(MaintainTaskFile, task.getId());
        deleteFile(filename);
        removeMaintainTaskID(task.getId());

        updateMaintainTaskInfo();

        return true;
    }

    /**
     * Keeps the id list free of duplicates and always returns true.
     */
    private boolean addMaintainTaskID(Long id){

        if (allTaskIDs.contains(id)){
            return true;
        }

        allTaskIDs.add(id);

        return true;
    }

    private boolean removeMaintainTaskID(Long id){

        if (allTaskIDs.contains(id) == false){
            return true;
        }

        // Because id is a Long, this resolves to List.remove(Object) and removes by value, not by
        // index.
        allTaskIDs.remove(id);

        return true;
    }

    /**
     * Serializes the ids as {"all":[...]}, so ids 5 and 7 give {"all":[5,7]}. Only a successful
     * write clears allTasks; after a failed write the cache stays as is.
     */
    private boolean updateMaintainTaskInfo(){

        JSONObject jsonInfo = new JSONObject();

        jsonInfo.put("all", allTaskIDs);

        boolean result = saveFile(MaintainTaskInfo, jsonInfo.toString());

        if (result){
            allTasks.clear();
        }

        return result;
    }

    public boolean insertMaintainTask(MaintainTask task) {

        if (task == null){
            return false;
        }

        String filename = String.format(MaintainTaskFile, task.getId());
        deleteFile(filename);

        Gson gson = new Gson();
        String json = gson.toJson(task);
        if (!saveFile(filename, json)){
            return false;
        }

        // Example: with an index holding 5 and 7, inserting task 9 writes MaintainTask9.json
        // first, then the index becomes [5,7,9] and allTasks is cleared.
        queryMaintainTask();
        addMaintainTaskID(task.getId());

        updateMaintainTaskInfo();

        return true;
    }

    /**
     * Rewrites only the task file, leaving both the index and allTasks unchanged, so until the
     * cache reloads, queries see the edit only if task is the cached instance itself. Returns true
     * even if the save fails.
     */
    public boolean updateMaintainTask(MaintainTask task) {

        if (task == null){
            return false;
        }

        String filename = String.format(MaintainTaskFile, task.getId());

        deleteFile(filename);

        Gson gson = new Gson();
        String json = gson.toJson(task);
        saveFile(filename, json);

        return true;
    }

    /**
     * Edits the cached task in place through queryMaintainTaskByID, then writes it out. Returns
     * false only for a null item, and true even when no task has taskId.
     */
    public boolean updateMaintainItem(Long taskId, MaintainItem item){

        if (item == null){
            return false;
        }

        MaintainTask task = queryMaintainTaskByID(taskId);
        if (task != null) {
            task.updateOneItem(item);
            updateMaintainTask(task);
        }

        return true;
    }

    /**
     * Reads the index only while allTaskIDs is empty, then parses one file per id. When the cache
     * is already filled it returns at once without disk access, and the returned list is the cache
     * itself.
     */
    public List<MaintainTask> queryMaintainTask(){

        if (allTasks.isEmpty()){
            if (allTaskIDs.isEmpty()){
                String json = readFile(MaintainTaskInfo);
                if (!json.isEmpty()){
                    JSONObject jsonInfo = JSONObject.fromObject(json);
                    JSONArray jsonList = jsonInfo.getJSONArray("all");
                    for(int i = 0; i < jsonList.size(); ++i){
                        allTaskIDs.add(jsonList.getLong(i));
                    }
                }
            }

            for(Long id : allTaskIDs){
                String filename = String.format(MaintainTaskFile, id);
                String json = readFile(filename);
                Gson gson = new Gson();
                MaintainTask task = gson.fromJson(json, MaintainTask.class);
                // Selection is reset on every load so that parsed tasks start unselected.
                task.setSelect(false);
                allTasks.add(task);
            }
        }

        return allTasks;
    }

    /**
     * Joins the ids with commas in index order, so ids 5, 7 and 9 give "5,7,9", and no ids give an
     * empty string.
     */
    public String queryLocalMaintainTaskIds(){

        String result = "";
        queryMaintainTask();

        if (!allTaskIDs.isEmpty()){

            for(Long id : allTaskIDs){

                result += id+"";
                result += ",";
            }

            // Drops the trailing comma left by the loop.
            if(result.endsWith(",")){
                result = result.substring(0, result.length()-1);
            }
        }

        return result;
    }

    /**
     * Returns the pageNo-th page (counting from 1) of the tasks that pass the filters. title,
     * timeStart and timeEnd must be non-null, and an empty one disables its filter. A title
     * matches as a substring of any of six text fields. timeStart and timeEnd bound the task's
     * end_time inclusively, and a date that fails to parse excludes the task.
     */
    public List<MaintainTask> queryMaintainTask(int pageNo, int pageSize,
                                            String title, String timeStart, String timeEnd){
        int startItem = (pageNo-1)*pageSize;
        // A pageNo below 1 with a positive pageSize gives a negative start, which is answered with
        // null rather than an empty list.
        if (startItem < 0){
            return null;
        }

        List<MaintainTask> allTasks = queryMaintainTask();
        Boolean isCanAdd = false;

        List<MaintainTask> thisTasks = new ArrayList<>();
        int cmpIndex = 0;
        // Example: pageNo 2 with pageSize 10 gives startItem 10 and cmpIndexMax 19, so the 11th
        // through 20th matching tasks are returned.
        int cmpIndexMax = startItem+pageSize-1;
        for(MaintainTask task : allTasks){
            isCanAdd = false;

            if (title.isEmpty() && timeStart.isEmpty() && timeEnd.isEmpty()){
                isCanAdd = true;
            }else {
                Boolean isOk1 = false;
                Boolean isOk2 = false;
                Boolean isOk3 = false;

                if (!title.isEmpty()){
                    if (task.getSn().contains(title) || task.getDevsn().contains(title)||task.getDevname().contains(title)||
                            task.getGen_source_text().contains(title) || task.getNickname().contains(title) ||
                            task.getLocation().contains(title)){
                        isOk1 = true;
                    }
                }else {
                    isOk1 = true;
                }

                if (!timeStart.isEmpty()){
                    // Both strings are parsed as yyyy-MM-dd. DateFormat.parse(String) ignores
                    // trailing text, so an end_time that only starts with such a date still
                    // parses.
                    SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd");
                    SimpleDateFormat d1 = new SimpleDateFormat("yyyy-MM-dd");
                    try{
                        Date date1 = d1.parse(timeStart);
                        Date date2 = d.parse(task.getEnd_time());
                        if (date2.getTime() >= date1.getTime()){
                            isOk2 = true;
                        }
                    }catch (ParseException e){
                        e.printStackTrace();
                    }
                }else {
                    isOk2 = true;
                }

                if (!timeEnd.isEmpty()){
                    SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd");
                    SimpleDateFormat d1 = new SimpleDateFormat("yyyy-MM-dd");
                    try{
                        Date date1 = d1.parse(timeEnd);
                        Date date2 = d.parse(task.getEnd_time());
                        if (date2.getTime() <= date1.getTime()){
                            isOk3 = true;
                        }
                    }catch (ParseException e){
                        e.printStackTrace();
                    }
                }else {
                    isOk3 = true;
                }

                if (isOk1 && isOk2 && isOk3){
                    isCanAdd = true;
                }

            }

            if (isCanAdd){

                // cmpIndex counts matching tasks only, not all tasks, and the loop stops at the
                // first match past the page.
                if (cmpIndex>=startItem && cmpIndex<=cmpIndexMax){
                    task.setSelect(false);
                    thisTasks.add(task);
                }else if (cmpIndex > cmpIndexMax){
                    break;
                }
                ++cmpIndex;
            }
        }

        return thisTasks;
    }

    /**
     * Returns every cached task whose state is 1 or 3, in index order, and resets each one's
     * selection.
     */
    public List<MaintainTask> queryIMPLEMENTATIONandFINISHEDMaintainTask(int pageNo, int pageSize){
        List<MaintainTask> allTasks = queryMaintainTask();

        List<MaintainTask> thisTasks = new ArrayList<>();
        for(MaintainTask task : allTasks){

            if (task.getState() == 1 || task.getState() == 3){
                task.setSelect(false);
                thisTasks.add(task);
            }
        }

        return thisTasks;
    }

    /**
     * Returns the cached instance itself with its selection reset, or null when no task has this
     * id.
     */
    public MaintainTask queryMaintainTaskByID(Long id) {
        for(MaintainTask task : queryMaintainTask()){
            if (task.getId().equals(id)){
                task.setSelect(false);
                return task;
            }
        }

        return null;
    }

    public List<MaintainItem> queryMaintainItems(Long taskId){
        for(MaintainTask task : queryMaintainTask()){
            if (task.getId().equals(taskId)){
                return task.getItems();
            }
        }

        return null;
    }

    /**
     * itemId must be non-null because equals is called on it. Returns null when either the task or
     * the item is absent.
     */
    public MaintainItem queryMaintainItem(Long taskId, Long itemId){
        for(MaintainTask task : queryMaintainTask()){
            if (task.getId().equals(taskId)){
                for(MaintainItem item : task.getItems()){
                    if (itemId.equals(item.getId())){
                        return item;
                    }
                }
            }
        }

        return null;
    }
}
