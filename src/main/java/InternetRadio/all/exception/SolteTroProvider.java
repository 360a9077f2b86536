/*
 * Records exceptions in a local SQLite table and serves them through a content provider on the
 * ExcInfo path. onCreate opens the database once into static fields, so saveExcInfo, writeExcInDB
 * and clearExcInfo work only after the provider has been created. saveExcInfo hands the entry to
 * writeExcInDB, which stamps it with the current time and trims the table toward 500 rows before
 * inserting. Only query and delete act; insert, update and getType do nothing.
 */
package InternetRadio.all.exception;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import cn.soltetro.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SolteTroProvider extends ContentProvider {

	/**
	 * URIs must carry this authority plus the path ExcInfo to reach the table.
	 */
	private final static String AUTHSTR = "InternetRadio.all.exception.SolteTroProvider";
    private final static int EXCINFO = 1;

    private UriMatcher urima;

    private static final String PDB_NAME = "Provider_DB";		//数据库名称
    private static final String PDB_EXC_TABLE = "Exc_Table";	//表名称
    private static final String PDB_EXC_KEY_ID = "_id";			//表主键
    private static final String PDB_EXC_KEY_TIME = "time";		//时间日期
    private static final String PDB_EXC_KEY_NAME = "name";		//异常名称或关键字
    private static final String PDB_EXC_KEY_CONTENT = "content";//异常内容
    /**
     * The check is strictly greater than this value, so the table can hold 501 rows after an
     * insert.
     */
    private static final int PDB_EXC_MAXLINE = 500;	//数据库异常表最大保存条数
    /**
     * Static so the open database is shared with the static write methods.
     */
    private static pDatabaseHelper phelp = null;
    private static SQLiteDatabase pDb = null;

    @Override
    public boolean onCreate() {
    	if(phelp == null){
    		// Version 2 makes the helper create the table on a fresh install and call onUpgrade on
    		// a version 1 database.
    		phelp = new pDatabaseHelper(getContext(), PDB_NAME, null, 2);
    	}
    	if(pDb == null){
    		pDb = phelp.getWritableDatabase();
    	}    	
    	//ExcInfo路径设置
        urima = new UriMatcher(UriMatcher.NO_MATCH);
        urima.addURI(AUTHSTR, "ExcInfo", EXCINFO);
        return true;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // A matched delete uses the caller's selection, but 0 is returned in every case.
        switch (urima.match(uri)) {
            case EXCINFO:
                if(pDb != null){
                	pDb.delete(PDB_EXC_TABLE, selection, selectionArgs);
                }
            default:
        }
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    /**
     * ExcInfo路径对应数据库PDB_EXC_TABLE表Cursor获取查询	
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
    	Cursor cur = null;
    	LogUtils.DebugLog("query " + uri.toString() + " pDb: " + pDb);
        switch (urima.match(uri)) {
            case EXCINFO:
                if(pDb != null){
                	// Returns every row and column, ignoring projection, selection and sort order;
                	// an unmatched URI or a missing database gives null.
                	cur = pDb.query(PDB_EXC_TABLE, null, null, null, null, null, null);
                }
            default:
                break;
        }
        return cur;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        return 0;
    }
    
    //获取当前时间
    public static synchronized String getCurrentTime(){
    	Date date = new Date();
    	SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss" );    	
    	String time = sdf.format(date);
    	return time;
    }
    
    /**
     * 将异常信息写到数据库
     * @param exc：
     * pairs(PDB_EXC_KEY_NAME, String)
     * pairs(PDB_EXC_KEY_CONTENT, String)
     * @return
     */
    public static synchronized int writeExcInDB(ContentValues exc){
    	LogUtils.DebugLog("writeExcInDB in ");
    	if(pDb == null)
    		{return -1;}
    	
    	//当前插入前，判断数据库中是否超过上限，超过上限删除旧的信息，保持500条上限
    	Cursor cursor = pDb.query(PDB_EXC_TABLE, null, null, null, null, null, null);
    	LogUtils.DebugLog("cursor.getCount() " + cursor.getCount());
    	int rowCount = cursor.getCount();
    	// Starting at the cursor's first row, each step deletes every row with that row's time,
    	// once per excess row. Example: 501 rows gives one step, then the insert brings the count
    	// back to at most 501. Rows logged in the same second are deleted together.
    	if(rowCount > PDB_EXC_MAXLINE){
    		//查找从第一个开始，需删除的数据
    		cursor.moveToFirst();
    		int reduce = rowCount;
    		while(reduce > PDB_EXC_MAXLINE){
    			String str = cursor.getString(cursor.getColumnIndex(PDB_EXC_KEY_TIME));
    			pDb.delete(PDB_EXC_TABLE, PDB_EXC_KEY_TIME + "=" + "'" + str + "'", null);
    			cursor.moveToNext();
    			reduce--;
    		}
    	}
    	cursor.close();
    	
    	//数据库添加数据 
		String time = getCurrentTime();		
		exc.put(PDB_EXC_KEY_TIME, time);
		long ret = pDb.insert(PDB_EXC_TABLE, null, exc);
		LogUtils.DebugLog("writeExcInDB pDb.insert " + ret);
		// Returns 0 whenever the database is open, even if insert returned -1.
		return 0;
    }
    
    /**
     * 保存异常信息
     * @param name
     * @param exc
     * @return
     */
    public static synchronized int saveExcInfo(String name, String exc){
    	ContentValues value = new ContentValues();
    	value.put(PDB_EXC_KEY_NAME, name);
    	value.put(PDB_EXC_KEY_CONTENT, exc);
    	
    	// The -1 that writeExcInDB returns for a missing database is dropped.
    	writeExcInDB(value);
    	return 0;
    }
    
    /**
     * 清空异常信息
     * @return
     */
    public static int clearExcInfo(){
    	// Returns the number of rows removed; pDb must already have been opened by onCreate.
    	return pDb.delete(PDB_EXC_TABLE, null, null);
    }
    
    /**
     * 检查数据库中是否存在指定的表格
     * @param db
     * @param tableName
     * @return
     */
    public static boolean tableExist(SQLiteDatabase db, String tableName)
	{
		boolean result = false;
		if (tableName == null)
		{
			return false;
		}
		Cursor cursor = null;
		try
		{
			// A null name or any exception gives false.
			String sql = "select count(*) as c from Sqlite_master  where type ='table' and name =? ";
			cursor = db.rawQuery(sql, new String[] { tableName.trim() });
			if (cursor != null)
			{
				if (cursor.moveToNext())
				{
					int count = cursor.getInt(0);
					if (count > 0)
					{
						result = true;
					}
				}
				cursor.close();
			}
		}
		catch (Exception e)
		{
		}
		return result;
	}

    private static final String PDB_EXC_CREATE_TABLE = "CREATE TABLE " + PDB_EXC_TABLE + " (" +
            PDB_EXC_KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            PDB_EXC_KEY_TIME + " TEXT," +
            PDB_EXC_KEY_NAME + " TEXT," +
            PDB_EXC_KEY_CONTENT + " TEXT)";
    
    public static void nqExecSql(SQLiteDatabase db, String sql)
	{
		try
		{
			db.execSQL(sql);
		}
		catch (SQLException e)
		{
			// The error is logged and not rethrown, so callers cannot tell the statement failed.
			LogUtils.PST(e);
		}
	}

    // Helper to construct our database
    private class pDatabaseHelper extends SQLiteOpenHelper {

        public pDatabaseHelper(Context context, String name,
                SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        	nqExecSql(db, PDB_EXC_CREATE_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldversion, int newversion) {
            // Only an upgrade from exactly 1 to 2 creates the table; any other version pair
            // changes nothing.
            if(oldversion == 1 && newversion == 2){
            	nqExecSql(db, PDB_EXC_CREATE_TABLE);
            }
        }
    }


}
