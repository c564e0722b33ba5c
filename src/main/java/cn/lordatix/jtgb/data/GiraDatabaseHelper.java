/*
 * Builds the app's SQLite schema through Android's SQLiteOpenHelper. When the named database is
 * first opened, onCreate runs createDbBySQL, which issues twenty CREATE TABLE statements. These
 * cover journeys, days, items, locations, users, ads, tracks, maps, polylines, media, regions,
 * guide info and hand-drawn maps, plus link tables between them. A second path copies a prebuilt
 * gira.db from the app's assets into the app's databases folder. In that path createDbFromAsset
 * must run before copyDatabase, because it sets the shared fileName field that the copy writes to.
 * Upgrades only log the old and new version numbers.
 */
package cn.lordatix.jtgb.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**@功能:数据库的帮助类
 * 1.初始化数据库
 * 2.当数据库升级时调用此类的方法
 */
public class GiraDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Used as the tag for every Log call in this class.
     */
    private static final String TAG = "GiraDatabaseHelper";                     //日志文件的 TAG
    /**
     * Full path of the copy target; it stays null until createDbFromAsset sets it, and
     * copyDatabase reads it.
     */
    private String fileName;                                                    //文件名
    /**
     * Passed to the superclass, which compares it with the version stored in the file to decide
     * whether onCreate or onUpgrade runs.
     */
    private static final int DATABASE_VERSION = 1;                              //当前数据库的版本
    /**
     * Used only by the asset-copy path, as both the asset name and the target file name; the
     * constructor opens whatever name the caller passes instead.
     */
    private static final String DATABASE_NAME = "gira.db";                       //数据库名
    /**
     * Kept so the asset-copy path can read the package name and open assets.
     */
    private Context context = null;                                             //上下文

    /**初始化 GiraDatabaseHelper
     * @param context 上下文
     * 功能: 获得当前的上下文的环境
     */
    public GiraDatabaseHelper(Context context, String name) {
        // The caller's name picks the database file, and SQLiteOpenHelper opens an in-memory
        // database when it is null; the null factory means default cursors are used.
        super(context, name,null, DATABASE_VERSION);
        this.context = context;
    }

    /** 创建所需的数据库表<br>
     * 功    能:创建数据库表<br>
     * 参数说明: db 数据库
     * <br>
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    	// SQLiteOpenHelper calls onCreate only when the database has no stored version yet, so
    	// these statements run once per database file. Later edits to createDbBySQL never reach a
    	// file that already exists, because onUpgrade does not change tables. None of the tables
    	// declares foreign keys, so link columns such as DAY_JOURNEY_ID are plain integers that
    	// SQLite does not check.
    	createDbBySQL(db);

    }

    /** 复制数据库表
     * 
     * 功    能:从一个存在的数据库（.db）文件中创建相应的数据库
     * <br>
     */
    private void createDbFromAsset(){
        // Builds the app's private databases folder from the package name, so the path changes
        // with the package.
        String DB_PATH = "/data/data/" + context.getPackageName() + "/databases/";
        File file = new File(DB_PATH);
        // mkdirs also creates any missing parent folders; its boolean result is not checked.
        if (!file.exists()) {
            file.mkdirs();
        }
        // Must be set before copyDatabase runs, since the copy opens its output stream on this
        // path.
        fileName = DB_PATH + DATABASE_NAME;
        File file2=new File(fileName);
        // The copy runs only when the file is missing, so an existing database is never
        // overwritten and a second call does nothing.
        if (!file2.exists()){
            copyDatabase();
        }
    }

    /**复制已经创建好的数据库表
     * <br>
     */
    private void copyDatabase() {
        try {
            // Opening an asset that does not exist throws an IOException, which the catch below
            // turns into an error.
            InputStream myInput = context.getAssets().open(DATABASE_NAME);
            // FileOutputStream creates the file or truncates it; it throws if fileName is still
            // null or the folder cannot be written.
            OutputStream myOutput = new FileOutputStream(fileName);
            //transfer bytes from the inputfile to the outputfile
            if (myInput != null) {
                // Copies in 4096-byte chunks and writes only the count each read returns, because
                // the last chunk is usually short. For example, a 10000-byte asset is read as
                // 4096, 4096 and 1808 bytes, and then read returns -1, which ends the loop.
                byte[] buffer = new byte[4096];
                int length = myInput.read(buffer);
                while (length != -1) {
                    myOutput.write(buffer, 0, length);
                    length = myInput.read(buffer);
                }
                // Flushing before close pushes any buffered bytes to the file before the stream is
                // released.
                myOutput.flush();
                //Close the output stream
                myOutput.close();
            }

        } catch (Exception e) {
            // Any failure while opening or copying, including a null fileName, lands here.
            Log.e(TAG, "cannot initialize the database");
            e.printStackTrace();
            // Rethrows as an Error rather than a checked exception, so callers need no throws
            // clause but the failure still stops the caller.
            throw new IllegalAccessError("Intenal Error");
        }


    }

    /**通过 SQL 语句创建相应的数据库
     * 功    能:创建所需的相应的数据库表
     */
    private void createDbBySQL(SQLiteDatabase db) {
        //1jurney表，行程信息
        db.execSQL(
                "CREATE TABLE JOURNEY (JOURNEY_ID INTEGER PRIMARY KEY,JOURNEY_NAME TEXT," +//JOURNEY_ID,行程标识
                        "JOURNEY_PROPS TEXT,JOURNEY_COMMENTS TEXT,JOURNEY_TAG TEXT,"+//行程描述信息
                        "JOURNEY_STATUS INTEGER,JOURNEY_DESCRIPTION TEXT,"+      //行程的状态与行程的描述
                        "JOURNEY_TIPS TEXT,"+                           //行程的注意事项
                        "JOURNEY_DEPARTURE_REGION_ID INTEGER,"+							//出发地区的ID
                        "JOURNEY_TRAVEL_DATE INTEGER," +                          // 出发的日期
                        "JOURNEY_USER_ID INTEGER," +                             //某个用户的标识
                        "JOURNEY_USERGROUP_ID INTEGER," +   //用户所在组的标识
                        "JOURNEY_TYPE INTEGER," +                      //行程的类型
                        "JOURNEY_UPDATE_TIMESTAMP INTEGER);");

        //2.day表，某日的安排
        db.execSQL(
                "CREATE TABLE DAY (DAY_ID INTEGER PRIMARY KEY,DAY_NAME TEXT," +//DAY_ID,行程中天数的标识
                        "DAY_PROPS TEXT,DAY_COMMENTS TEXT,DAY_TAG TEXT,"+       //一天的工作信息
                        "DAY_STATUS INTEGER,DAY_INDEX INTEGER,"+				 //第几天第几次
                        "DAY_TRAVEL_DATE INTEGER,"+								 //在哪天
                        "DAY_TIPS TEXT,"+										//旅行的提示
                        "DAY_TOURINGROUTE TEXT,DAY_SCHEDULE TEXT,"+				//游览路线与日程安排
                        "DAY_UPDATE_TIMESTAMP INTEGER,DAY_JOURNEY_ID INTEGER);");//所属行程的ID

        //3.item表，旅行中的某一项
        db.execSQL(
                "CREATE TABLE ITEM (ITEM_ID INTEGER PRIMARY KEY,ITEM_NAME TEXT," +//ITEM_ID,一天的日程中的项次
                        "ITEM_PROPS TEXT,ITEM_COMMENTS TEXT,ITEM_TYPE INTEGER,ITEM_TAG TEXT,"+
                        "ITEM_STATUS INTEGER,ITEM_TRAVEL_DATE INTEGER,"+
                        "ITEM_STARTTIME INTEGER,ITEM_ENDTIME INTEGER,"+
                        "ITEM_DESCRIPTION TEXT,ITEM_REMIND_MINUTES INTEGER,"+	 //描述与提醒时间
                        "ITEM_UPDATE_TIMESTAMP INTEGER,ITEM_DAY_ID INTEGER);");

        //4.location表，位置数据
        db.execSQL(
                "CREATE TABLE LOCATION (LOCATION_ID INTEGER PRIMARY KEY,LOCATION_NAME TEXT," +
                        "LOCATION_PROPS TEXT,LOCATION_COMMENTS TEXT,LOCATION_TAG TEXT,"+
                        "LOCATION_STATUS INTEGER,LOCATION_TYPE INTEGER,"+
                        "LOCATION_LATITUDE REAL,LOCATION_LONGITUDE REAL,"+
                        "LOCATION_OFFSET_LATITUDE REAL,LOCATION_OFFSET_LONGITUDE REAL,"+//偏移经维度
                        "LOCATION_DESCRIPTION TEXT,"+                      //位置的描述信息
                        "LOCATION_ZIPCODE TEXT,LOCATION_CITY TEXT,"+			 //城市信息
                        "LOCATION_STREET TEXT,"+								 //大街信息
                        "LOCATION_MAP_ID INTEGER,LOCATION_REGION_ID INTEGER," +  //地图ID与地区ID
                        "LOCATION_GUIDEINFO_ID INTEGER," +                      //导游信息
                        "LOCATION_CLIENT_STATUS INTEGER," +           //客户端状态
                        "LOCATION_UPDATE_TIMESTAMP INTEGER);");

        //5.items_locations表，旅行位置数据表
        db.execSQL(
                "CREATE TABLE ITEMS_LOCATIONS (ITEM_ID INTEGER,LOCATION_ID INTEGER);");

        //6.user表，用户信息
        db.execSQL(
                "CREATE TABLE USER (USER_ID INTEGER PRIMARY KEY,USER_NAME TEXT," +//USER_ID，用户的标识
                        "USER_NICKNAME TEXT,USER_SEX INTEGER,"+ 			//用户昵称与性别
                        "USER_PROPS TEXT,USER_COMMENTS TEXT,USER_TAG TEXT,"+
                        "USER_STATUS INTEGER," +
                        "USER_ZIPCODE TEXT,USER_CITY TEXT,USER_STREET TEXT);");//用户地址

        //7.advertisement表，广告信息
        db.execSQL(
                "CREATE TABLE ADVERTISEMENT (ADVERTISEMENT_ID INTEGER PRIMARY KEY,ADVERTISEMENT_NAME TEXT," +
                        "ADVERTISEMENT_PROPS TEXT,ADVERTISEMENT_COMMENTS TEXT,ADVERTISEMENT_TAG TEXT,"+
                        "ADVERTISEMENT_STATUS INTEGER,ADVERTISEMENT_TITLE TEXT,"+
                        "ADVERTISEMENT_CONTENT TEXT,ADVERTISEMENT_RADIUS REAL,"+
                        "ADVERTISEMENT_STARTDATE INTEGER,"+
                        "ADVERTISEMENT_LOCATION_ID INTEGER);");


        //8.track表，路径信息表
        db.execSQL(
                "CREATE TABLE TRACK (TRACK_UUID TEXT PRIMARY KEY,TRACK_ID INTEGER," +
                        "TRACK_NAME TEXT,TRACK_PROPS TEXT,TRACK_COMMENTS TEXT,TRACK_TAG TEXT,"+
                        "TRACK_STATUS INTEGER,TRACK_CREATE_TIMESTAMP INTEGER,"+
                        "TRACK_USER_ID INTEGER," +
                        "TRACK_UPDATE_TIMESTAMP INTEGER);");


        //9.tracksegment表，路径分割信息表
        db.execSQL(
                "CREATE TABLE TRACKSEGMENT (TRACKSEGMENT_UUID TEXT PRIMARY KEY,TRACKSEGMENT_ID INTEGER," +
                        "TRACKSEGMENT_NAME TEXT,TRACKSEGMENT_PROPS TEXT,"+//路径描述
                        "TRACKSEGMENT_COMMENTS TEXT,TRACKSEGMENT_TAG TEXT,"+//标志
                        "TRACKSEGMENT_STATUS INTEGER,TRACKSEGMENT_TRACK_UUID TEXT,"+//路径编码
                        "TRACKSEGMENT_UPDATE_TIMESTAMP INTEGER);");

        //10.trackpoint表，路径节点信息表
        db.execSQL(
                "CREATE TABLE TRACKPOINT (TRACKPOINT_UUID TEXT PRIMARY KEY,TRACKPOINT_ID INTEGER," +
                        "TRACKPOINT_NAME TEXT,TRACKPOINT_PROPS TEXT,"+//路径描述
                        "TRACKPOINT_COMMENTS TEXT,TRACKPOINT_TAG REAL,"+//标志
                        "TRACKPOINT_STATUS INTEGER,TRACKPOINT_TIMESTAMP INTEGER,"+//状态与时间戳
                        "TRACKPOINT_SPEED REAL,TRACKPOINT_ACCURACY REAL,"+//速度与精度
                        "TRACKPOINT_BEARING REAL," +
                        "TRACKPOINT_LATITUDE REAL,TRACKPOINT_LONGITUDE REAL,"+
                        "TRACKPOINT_ALTITUDE REAL,"+
                        "TRACKPOINT_SEGMENT_UUID TEXT,"+
                        "TRACKPOINT_UPDATE_TIMESTAMP INTEGER);");
        
        
        //11.地图 
        db.execSQL(
                "CREATE TABLE MAP (MAP_ID INTEGER PRIMARY KEY,MAP_NAME TEXT,"+//地图描述信息
                        "MAP_PROPS TEXT,MAP_COMMENTS TEXT,MAP_TAG TEXT,"+
                        "MAP_STATUS INTEGER,MAP_ZOOM INTEGER,"+//缩放数据
                        "MAP_CENTER_LATITUDE REAL,MAP_CENTER_LONGITUDE REAL,"+
                        "MAP_OFFSET_LATITUDE REAL,MAP_OFFSET_LONGITUDE REAL," +
                        "MAP_CLIENT_STATUS INTEGER);");        

        //12.折线
        db.execSQL(
                "CREATE TABLE POLYLINE (POLYLINE_ID INTEGER PRIMARY KEY,POLYLINE_NAME TEXT,"+//线的描述信息
                        "POLYLINE_PROPS TEXT,POLYLINE_COMMENTS TEXT,POLYLINE_TAG TEXT,"+//参数信息
                        "POLYLINE_STATUS INTEGER,POLYLINE_COLOR INTEGER,"+//状态与颜色
                        "POLYLINE_WEIGHT INTEGER,POLYLINE_OPACITY REAL,"+//线的属性，宽度与不透明度
                        "POLYLINE_MAP_ID INTEGER);");

        //13.折线点信息
        db.execSQL(
                "CREATE TABLE LATLNG (LATLNG_ID INTEGER PRIMARY KEY,LATLNG_NAME TEXT,"+
                        "LATLNG_PROPS TEXT,LATLNG_COMMENTS TEXT,LATLNG_TAG TEXT,"+
                        "LATLNG_STATUS INTEGER,LATLNG_LATITUDE REAL," +
                        "LATLNG_LONGITUDE REAL,"+
                        "LATLNG_POLYLINE_ID INTEGER);");

        //14.mediafile表, 媒体信息
        db.execSQL(
                "CREATE TABLE MEDIAFILE (MEDIAFILE_ID INTEGER PRIMARY KEY,MEDIAFILE_NAME TEXT," +
                        "MEDIAFILE_PROPS TEXT,MEDIAFILE_COMMENTS TEXT,MEDIAFILE_TAG TEXT,"+
                        "MEDIAFILE_STATUS INTEGER,MEDIAFILE_TITLE TEXT," +
                        "MEDIAFILE_FILENAME TEXT,MEDIAFILE_DESCRIPTION TEXT,"+
                        "MEDIAFILE_MIME_TYPE TEXT,MEDIAFILE_SIZE TEXT,"+
                        "MEDIAFILE_PATH TEXT,MEDIAFILE_URL TEXT,"+
                        "MEDIAFILE_LIBRARY_ID INTEGER,MEDIAFILE_UPDATE_TIMESTAMP INTEGER," +
                        "MEDIAFILE_CLIENT_STATUS INTEGER);");

        //15. location與mediafile表
        db.execSQL(
                "CREATE TABLE LOCATIONS_MEDIAFILES (LOCATION_ID INTEGER,MEDIAFILE_ID INTEGER);");
        
        
        // Region rows hold a zoom level, a centre point, a code and REGION_PARENT_ID, an integer
        // column that SQLite does not check against any other row. As with the other tables,
        // REGION_ID is an INTEGER PRIMARY KEY, so SQLite assigns a value when an insert leaves it
        // out.
        db.execSQL(
                "CREATE TABLE REGION (REGION_ID INTEGER PRIMARY KEY,REGION_NAME TEXT," +
                        "REGION_PROPS TEXT,REGION_COMMENTS TEXT,REGION_TAG TEXT,"+
                        "REGION_STATUS INTEGER,REGION_TYPE INTEGER," +
                        "REGION_ZOOMLEVEL INTEGER," +
                        "REGION_LATITUDE REAL,REGION_LONGITUDE REAL," +
                        "REGION_CODE TEXT,REGION_PARENT_ID INTEGER);");        
        
        //导游信息
        db.execSQL(
                "CREATE TABLE GUIDEINFO (GUIDEINFO_ID INTEGER PRIMARY KEY,GUIDEINFO_NAME TEXT," +
                        "GUIDEINFO_PROPS TEXT,GUIDEINFO_COMMENTS TEXT,GUIDEINFO_TAG TEXT,"+
                        "GUIDEINFO_STATUS INTEGER,GUIDEINFO_SCRIPT TEXT," +
                        "GUIDEINFO_MEDIAFILE_ID INTEGER);");                

        //手绘地图表
        db.execSQL(
                "CREATE TABLE HANDDRAWINGMAP (HANDDRAWINGMAP_ID INTEGER PRIMARY KEY,HANDDRAWINGMAP_NAME TEXT," +
                        "HANDDRAWINGMAP_PROPS TEXT,HANDDRAWINGMAP_COMMENTS TEXT,HANDDRAWINGMAP_TAG TEXT,"+
                        "HANDDRAWINGMAP_STATUS INTEGER,HANDDRAWINGMAP_TYPE INTEGER," +
                        "HANDDRAWINGMAP_SEGMENT_X INTEGER,HANDDRAWINGMAP_SEGMENT_Y INTEGER," +
                        "HANDDRAWINGMAP_IMAGE TEXT,HANDDRAWINGMAP_PATH TEXT,"+
                        "HANDDRAWINGMAP_URL TEXT,HANDDRAWINGMAP_TOPLEFT_LATITUDE REAL," +
                        "HANDDRAWINGMAP_TOPLEFT_LONGITUDE REAL,HANDDRAWINGMAP_BOTTOMRIGHT_LATITUDE REAL," +
                        "HANDDRAWINGMAP_BOTTOMRIGHT_LONGITUDE REAL,HANDDRAWINGMAP_MAP_ID INTEGER);");        
        
        //手绘地图控件
        db.execSQL(
                "CREATE TABLE HANDDRAWINGWIDGET (HANDDRAWINGWIDGET_ID INTEGER PRIMARY KEY,HANDDRAWINGWIDGET_NAME TEXT," +
                        "HANDDRAWINGWIDGET_PROPS TEXT,HANDDRAWINGWIDGET_COMMENTS TEXT,HANDDRAWINGWIDGET_TAG TEXT,"+
                        "HANDDRAWINGWIDGET_STATUS INTEGER,HANDDRAWINGWIDGET_TYPE INTEGER," +
                        "HANDDRAWINGWIDGET_X INTEGER,HANDDRAWINGWIDGET_Y INTEGER," +
                        "HANDDRAWINGWIDGET_CAPTION TEXT,HANDDRAWINGWIDGET_INNER_X INTEGER,"+
                        "HANDDRAWINGWIDGET_INNER_Y INTEGER,HANDDRAWINGWIDGET_HANDDRAWINGMAP_ID INTEGER," +
                        "HANDDRAWINGWIDGET_LOCATION_ID INTEGER);");                
                
        //JOURNEY_REGION, jurney与region关联表
        db.execSQL("CREATE TABLE JOURNEY_REGION (JOURNEY_REGION_ID INTEGER,JOURNEY_ID INTEGER,REGION_ID INTEGER,JOURNEY_REGION_INDEX INTEGER);");        
    }

    /**升级数据库表
     * 功    能:当数据库升级时  相应的更新数据库
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Nothing is altered on upgrade: when DATABASE_VERSION is raised, the helper calls this,
        // logs the pair, and the schema stays as it was created.
        Log.d(TAG, "onUpgrade" + " oldVersion=" + oldVersion + ";newVersion=" + newVersion);
    }
}
