/*
 * Persists download tasks in one SQLite table, with each row tagged by user ID so each user's
 * queue can be saved and restored separately. SetApplicationContext must run before any instance
 * is built, because the constructor hands the static context to SQLiteOpenHelper. Tasks are
 * written one at a time, in a single transaction, or updated by task ID. LoadAllTaskInfo rebuilds
 * TKDownloadTask objects oldest first and decodes each userObject column as TKAppInfo through
 * DecodeSavedUserObject.
 */
package dalmeno.download.newdownload;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

public class TKDownloadDB extends SQLiteOpenHelper {

    public static void SetApplicationContext(Context context){
        // Static, so one context serves every TKDownloadDB created afterwards.
        _context = context;
    }

    public TKDownloadDB() {
        // Opens the database "file_downloader" at schema version 1. onCreate builds the table on
        // first open, and onUpgrade has no steps.
        super(_context, "file_downloader", null, 1);
    }

    public static final String DownloadInfoTableName = "downloadinfo";

    //= == =================== 操作 =============================

    /// 删除用户的所有记录
    public void RemoveAllTaskInfo(String userId){
        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes every row whose userID matches, while other users' rows stay. TKDownloadManager
        // calls this before re-inserting a user's whole queue.
        db.delete(DownloadInfoTableName, "userID = ? ", new String[]{userId});
    }

    /// 删除表中的一条
    public void RemoveTaskInfo(Object taskId, String userId){
        SQLiteDatabase db = this.getWritableDatabase();
        // The task ID is passed through toString to match the text taskID column. A row goes only
        // when both the user and the task match.
        db.delete(DownloadInfoTableName, "userID = ? AND taskID = ? ", new String[]{userId, taskId.toString()});
    }

    public void InsertTask(TKDownloadTask task, String userId){
        String taskID = task.Id.toString();
        String taskUrl = task.getUrl();
        String taskSavePath = task.getSavePath();
        long taskTotalSize = task.getTotalSize();
        long completedSize = task.getCompletedSize();
        TKDownloadTaskState taskState = task.getState();
        long taskAddTime = task.addTime;
        // The user object is stored as its serialized string. For TKAppInfo, that is the six
        // comma-joined fields.
        String userObjectSerialized = task.getUserObject().TKSerializeToString();

        ContentValues values = new ContentValues();
        values.put("userID", userId);
        values.put("taskID", taskID);
        values.put("url", taskUrl);
        values.put("savePath", taskSavePath);
        values.put("totalLength", taskTotalSize);
        values.put("completedLength", completedSize);
        values.put("state", taskState.value());
        values.put("addTime", taskAddTime);
        values.put("userObject", userObjectSerialized);

        // Any exception from opening the database or inserting is caught and dropped, so the
        // caller gets no signal either way.
        try{
            SQLiteDatabase db = this.getWritableDatabase();
            db.insert(DownloadInfoTableName, null, values);

        }
        catch ( Exception e ){
        }
    }

    /**
     * 在一个事务中批量插入任务
     */
    public void InsertTasks(ArrayList<TKDownloadTask> tasks, String userId){
        // An empty list returns before the database is opened or a transaction started.
        if ( tasks.size() == 0 ){
            return;
        }

        SQLiteDatabase db = this.getWritableDatabase();

        // The statement is compiled once and rebound for each task. Bind positions 1 to 9 follow
        // the column list in this order.
        SQLiteStatement stat =
        db.compileStatement("insert into " + DownloadInfoTableName + "(userID,taskID,url,savePath,totalLength,completedLength,state,addTime,userObject) " + " values(?,?,?,?,?,?,?,?,?)");

        // Inside the transaction, setTransactionSuccessful is reached only after every insert ran,
        // so endTransaction commits the whole batch or none of it.
        db.beginTransaction();

        try{
            for ( TKDownloadTask task : tasks ){

                stat.bindString(1, userId);
                stat.bindString(2, task.Id.toString());
                stat.bindString(3, task.getUrl());
                stat.bindString(4, task.getSavePath());
                stat.bindLong(5, task.getTotalSize());
                stat.bindLong(6, task.getCompletedSize());
                stat.bindLong(7, task.getState().value());
                stat.bindLong(8, task.addTime);
                stat.bindString(9, task.getUserObject().TKSerializeToString());

                stat.executeInsert();
            }

            db.setTransactionSuccessful();
        }
        finally{
            // Ended even when an insert throws, so the database is not left locked.
            db.endTransaction();
        }
    }

    /// 更新表中的一条
    public void UpdateTask(TKDownloadTask task){
        String taskID = task.Id.toString();
        String taskUrl = task.getUrl();
        String taskSavePath = task.getSavePath();
        long taskTotalSize = task.getTotalSize();
        long completedSize = task.getCompletedSize();
        TKDownloadTaskState taskState = task.getState();
        long taskAddTime = task.addTime;
        String userObjectSerialized = task.getUserObject().TKSerializeToString();

        ContentValues values = new ContentValues();
        values.put("url", taskUrl);
        values.put("savePath", taskSavePath);
        values.put("totalLength", taskTotalSize);
        values.put("completedLength", completedSize);
        values.put("state", taskState.value());
        values.put("addTime", taskAddTime);
        values.put("userObject", userObjectSerialized);

        try{
            SQLiteDatabase db = this.getWritableDatabase();
            // Rows are matched on taskID alone. userID and taskID are not in values, so they keep
            // their stored contents.
            db.update(DownloadInfoTableName, values, "taskID = ?", new String[]{taskID});

        }
        catch ( Exception e ){
        }
    }

    /// 读取用户的所有记录
    public ArrayList<TKDownloadTask> LoadAllTaskInfo(String userId){
        SQLiteDatabase db = this.getWritableDatabase();
        ArrayList<TKDownloadTask> results = new ArrayList<TKDownloadTask>();
        // Any exception while reading or decoding a row stops the loop. The method then returns
        // the tasks gathered before it.
        try{

            // The userID is bound as a parameter. Rows come back by ascending add time, so the
            // oldest task comes first.
            Cursor cursor =
            db.rawQuery("SELECT * from " + DownloadInfoTableName + " WHERE userID = ? order by addTime asc", new String[]{userId});

            while( cursor.moveToNext() ){

                TKDownloadTask task = TKDownloadTaskFromDBContent(cursor);

                if ( task != null ){
                    results.add(task);
                }
            }

            cursor.close();

        }
        catch ( Exception e ){
            // 不处理;
        }

        return results;
    }

    private TKDownloadTask TKDownloadTaskFromDBContent(Cursor cursor){

        String taskID = cursor.getString(cursor.getColumnIndex("taskID"));
        String taskUrl = cursor.getString(cursor.getColumnIndex("url"));
        String taskSavePath = cursor.getString(cursor.getColumnIndex("savePath"));
        long taskTotalSize = cursor.getLong(cursor.getColumnIndex("totalLength"));
        long completedSize = cursor.getLong(cursor.getColumnIndex("completedLength"));
        int taskState = cursor.getInt(cursor.getColumnIndex("state"));
        long taskAddTime = cursor.getLong(cursor.getColumnIndex("addTime"));
        String userObjectString = cursor.getString(cursor.getColumnIndex("userObject"));

        TKDownloadTask task = new TKDownloadTask(taskID, taskUrl, taskSavePath, taskTotalSize, completedSize, DecodeSavedUserObject(userObjectString));
        // The stored add time and the state integer written from value() are put back on the new
        // task through the setRaw methods.
        task.setRawAddTime(taskAddTime).setRawState(TKDownloadTaskState.valueOf(taskState));

        return task;
    }

    /**
     * Always decodes the string as a TKAppInfo, whatever object type the task carried when it was
     * saved.
     */
    public static TKSerializableObject DecodeSavedUserObject(String serialized){
        TKAppInfo appInfo = new TKAppInfo();

        appInfo.TKSerializeDecode(serialized);

        return appInfo;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){

    }

    @Override
    public void onCreate(SQLiteDatabase db){

        // The autoincrement id is the only key. userID and taskID, which the other methods look
        // rows up by, carry no unique constraint.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + DownloadInfoTableName + " (id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL ," + "userID VARCHAR(20), " + "taskID VARCHAR(40), " + "url VARCHAR(200), " + "savePath VARCHAR(200), " + "totalLength INTEGER, " + "completedLength INTEGER," + "state INTEGER," + "addTime INTEGER," + "userObject TEXT)");
    }

    //= == =================== 属性 =============================
    private static Context _context;

}
