/*
 * Stores and reads pet profiles, sport samples and sleep samples in a local SQLite database
 * reached through DataBaseHelper, behind one shared instance returned by getInstance. Nearly every
 * method sets the shared mDb field, either through open() or straight from the helper's readable
 * or writable database, runs its query or write, and then calls close(), which sets isClose and
 * drops mDb. Readers turn cursor rows into ObjectsportInfo, ObjectSleepInfo or ObjectPetInfo and
 * often return lists of small HashMaps. Writers upsert: they look for a row with the same key,
 * then update or insert inside a transaction. The PetState column marks the current pet through
 * clearCurrentPet, setCurrentPet and getCurrentPetId.
 */
package com.lorbelia.databean;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.lorbelia.adapter.LossDev;
import com.lorbelia.tools.Utils.DateUtils;
import com.lorbelia.tools.Utils.SpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Every method reassigns the single mDb field and most end by calling close(), so one call closing
 * or replacing the handle changes what any other call running at the same moment on this instance
 * sees; several methods lock on the instance for this reason.
 */
public class DataBaseManager {
    private static final String TAG = "DataBaseManager";

    /**
     * Taken once from DataBaseHelper.getInstance in the constructor. It supplies the readable and
     * writable handles and is closed by close(); isDBDelete recreates it if it is null.
     */
    private DataBaseHelper mDbHelper;
    /**
     * Current database handle. open() and many methods assign it directly, and close() sets it to
     * null, so each method fetches it again before use.
     */
    private SQLiteDatabase mDb;
    private static DataBaseManager instance = null;
    /**
     * Context from the first getInstance call. It is kept for recreating the helper in isDBDelete
     * and for reading the stored "userid" preference in updatePetDateImageUrl.
     */
    private Context mContext;
    /**
     * Set true by close() and false by a successful open(); setOpen reads it to decide whether to
     * reopen.
     */
    private boolean isClose = false;
    /**
     * Date being queried in the current loop step of getForeDaySleepData. It is a field, so it
     * keeps the last date after the call returns.
     */
    private String date;
    /**
     * Date being queried in the current loop step of getThreeDaySleepData; like date, it keeps its
     * last value after the call.
     */
    private String mDate;

    /**
     * Creates the helper and asks it to create the database. An IOException from that step is only
     * printed, so the instance is still built.
     */
    private DataBaseManager(Context context) throws SQLException {
        this.mContext = context;
        this.mDbHelper = DataBaseHelper.getInstance(mContext);
        try {
            mDbHelper.createDataBase();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the instance on the first call only. Later calls return the same object and ignore
     * their context argument, because mContext was fixed by the first caller.
     */
    public static DataBaseManager getInstance(Context context) throws SQLException {
        if (instance == null) {
            synchronized (DataBaseManager.class) {
                // Checked again inside the lock so two threads that both saw null outside it do
                // not each construct an instance.
                if (instance == null)
                    instance = new DataBaseManager(context);
            }
        }
        return instance;
    }

    /**
     * Calls the helper's openDataBase, closes the helper, then assigns a fresh readable handle to
     * mDb and clears isClose. An SQLException is printed and not rethrown, so mDb and isClose keep
     * their earlier values and the caller's own catch around open() is not reached.
     */
    public DataBaseManager open() throws SQLException {
        try {
            mDbHelper.openDataBase();
            mDbHelper.close();
            mDb = mDbHelper.getReadableDatabase();
            isClose = false;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Opens the database, hands the handle to the helper's UpdataTable, then closes. The table
     * changes themselves are made inside the helper.
     */
    public void deleteTable() throws Exception {
        try {
            open();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        mDbHelper.UpdataTable(mDb);
        close();
    }

    /**
     * Sets isClose, closes the helper and sets mDb to null. Any method called afterwards must
     * obtain a new handle before touching mDb.
     */
    public void close() {
        this.isClose = true;
        if (mDbHelper != null) {
            mDbHelper.close();
        }
        if (mDb != null) {
            mDb = null;
        }
    }

    public boolean getIsClose() {
        return isClose;
    }

    /**
     * Calls open() only when isClose is true, for example after an earlier close(). Any exception
     * from open() is printed and ignored.
     */
    public void setOpen() {
        if (getIsClose()) {
            try {
                open();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取运动数据
     */
    public List<HashMap<String, String>> getSportData(String petid, String time, boolean type) throws Exception {
        // Returns one map per sportData row for the pet and date, ordered by offset. With type
        // true each map holds stepCount, activeTime, distance, mode and offSet; with type false it
        // holds only calory and mode. Blank column values arrive as null through
        // checkIsStringEmpty.
        mDb = mDbHelper.getReadableDatabase();
        List<HashMap<String, String>> mapList = new ArrayList<>();
        // When petid or time is empty, an empty list is returned without querying.
        if (TextUtils.isEmpty(petid) || TextUtils.isEmpty(time)) {
            return mapList;
        }
        try {
            // open() replaces the readable handle taken at the start of the method and clears
            // isClose before the query.
            open();
        } catch (SQLException e) {
            e.printStackTrace();
            return mapList;
        }
        if (mDb.isOpen()) {
            // The placeholders are bound in order: time is matched against sportDate and petid
            // against PetID.
            Cursor cursor = mDb.query("sportData", null, "sportDate  = ? and  PetID = ?", new String[]{time, petid}, null, null, "offset asc");
            if (cursor == null) {
                // 防止空指针异常
            } else {
                while (cursor.moveToNext()) {
                    ObjectsportInfo result = new ObjectsportInfo();
                    HashMap<String, String> hashMap = new HashMap<>();
                    result.setID(cursor.getLong(cursor.getColumnIndex("ID")));
                    result.setPetID(checkIsStringEmpty(cursor.getString(cursor.getColumnIndex("PetID"))));
                    result.setSportDate(checkIsStringEmpty(cursor.getString(cursor.getColumnIndex("sportDate"))));
                    result.setStepCount(checkIsStringEmpty(cursor.getString(cursor.getColumnIndex("stepCount"))));
                    result.setActiveTime(checkIsStringEmpty(cursor.getString(cursor.getColumnIndex("activeTime"))));
                    result.setCalory(checkIsStringEmpty(cursor.getString(cursor.getColumnIndex("calory"))));
                    result.setDistance(checkIsStringEmpty(cursor.getString(cursor.getColumnIndex("distance"))));
                    result.setMode(checkIsStringEmpty(cursor.getString(cursor.getColumnIndex("mode"))));
                    result.setOffset(checkIsStringEmpty(cursor.getString(cursor.getColumnIndex("offset"))));
                    // Example: a row with stepCount "120", calory "5" and mode "1" gives
                    // {stepCount=120, activeTime=…, distance=…, mode=1, offSet=…} when type is
                    // true, and {calory=5, mode=1} when type is false.
                    if(type){
                        hashMap.put("stepCount",result.getStepCount());
                        hashMap.put("activeTime",result.getActiveTime());
                        hashMap.put("distance",result.getDistance());
                        hashMap.put("mode",result.getMode());
                        // The key is spelled offSet, with a capital S, although the column is
                        // offset; callers must read the map with this exact key.
                        hashMap.put("offSet",result.getOffset());
                    }else {
                        hashMap.put("calory",result.getCalory());
                        hashMap.put("mode",result.getMode());
                    }
                    mapList.add(hashMap);
                }
                cursor.close();
            }
        }
        // Runs whether or not the handle was open, so isClose is true on every path that reaches
        // it.
        close();
        return mapList;
    }


    /**
     * 获取单条睡眠数据
     */
    public List<HashMap<String, String>> getSleepData(String petid, String time) throws Exception {
        // Returns each sleepData row for one pet and date as a map holding only Minutes and Mode,
        // ordered by Minutes. Unlike getSportData there is no check for empty arguments before the
        // query.
        synchronized (this) {
            List<HashMap<String, String>> mapList = new ArrayList<>();
            try {
                open();
            } catch (SQLException e) {
                e.printStackTrace();
                return mapList;
            }
            if (mDb.isOpen()) {
                // String.valueOf turns a null petid into the text "null", which is then bound as
                // an ordinary value.
                Cursor cursor = mDb.query("sleepData", null, "Date =?  and  PetID =?", new String[]{time, String.valueOf(petid)},
                        null, null, "Minutes asc");
                while (cursor.moveToNext()) {
                    HashMap<String, String> hashMap = new HashMap<>();
                    ObjectSleepInfo result = new ObjectSleepInfo();
                    result.setID(cursor.getLong(cursor.getColumnIndex("ID")));
                    result.setPetID(checkIsStringEmpty(cursor.getString(cursor.getColumnIndex("PetID"))));
                    result.setDate(checkIsStringEmpty(cursor.getString(cursor.getColumnIndex("Date"))));
                    result.setMinutes(checkIsStringEmpty(cursor.getString(cursor.getColumnIndex("Minutes"))));
                    result.setMode(checkIsStringEmpty(cursor.getString(cursor.getColumnIndex("Mode"))));
                    hashMap.put("Minutes", result.getMinutes());
                    hashMap.put("Mode", result.getMode());
                    mapList.add(hashMap);
                }
                cursor.close();
            }
            close();
            return mapList;
        }
    }

    /**
     * 获取前1天到后1天的数据
     */
      public List<List<HashMap<String, String>>> getThreeDaySleepData(String petid, String time) throws Exception {
        // Returns three lists in a fixed order: the day before time, time itself, and the day
        // after. A day with no rows is a list holding a single null element, not an empty list, so
        // callers can test get(0) == null for each day.
        synchronized (this) {
            List<List<HashMap<String, String>>> mList = new ArrayList<>();
            // Takes the readable handle directly without open(), so isClose is left as it was
            // until close() at the end sets it.
            mDb = mDbHelper.getReadableDatabase();
            if (mDb.isOpen()) {
                for (int i = 0; i < 3; i++) {
                    switch (i) {
                        case 0:
                            // The neighbouring dates come from DateUtils, so time must use
                            // whatever format those helpers parse.
                            mDate = DateUtils.getBefferDayDate(time);
                            break;
                        case 1:
                            mDate = time;
                            break;
                        case 2:
                            mDate = DateUtils.getNextDayDate(time);
                            break;
                    }
                    List<HashMap<String, String>> mapList = new ArrayList<>();
                    Cursor cursor = mDb.query("sleepData", null, "Date =?  and  PetID =?", new String[]{mDate, String.valueOf(petid)},
                            null, null, "Minutes asc");
                    // getCount runs the query. Zero rows produce the one-element [null] marker
                    // list, and otherwise each row becomes a Minutes/Mode map.
                    if (cursor.getCount() == 0) {
                        mapList.add(null);
                    } else {
                        while (cursor.moveToNext()) {
                            HashMap<String, String> hashMap = new HashMap<>();
                            ObjectSleepInfo result = new ObjectSleepInfo();
                            result.setID(cursor.getLong(cursor.getColumnIndex("ID")));
                            result.setPetID(checkIsStringEmpty(cursor.getString(cursor.getColumnIndex("PetID"))));
                            result.setDate(checkIsStringEmpty(cursor.getString(cursor.getColumnIndex("Date"))));
                            result.setMinutes(checkIsStringEmpty(cursor.getString(cursor.getColumnIndex("Minutes"))));
                            result.setMode(checkIsStringEmpty(cursor.getString(cursor.getColumnIndex("Mode"))));
                            hashMap.put("Minutes", result.getMinutes());
                            hashMap.put("Mode", result.getMode());
                            mapList.add(hashMap);
                        }
                        cursor.close();
                    }
                    // Each day's list is added even when it holds only the null marker. mList
                    // therefore has three entries whenever the handle is open, and none when it is
                    // not.
                    mList.add(mapList);
                }
            }
            close();
            return mList;
        }
    }
       /**
     * 获取前2天到后1天的数据
     */
      public List<List<HashMap<String, String>>> getForeDaySleepData(String petid, String time) throws Exception {
        // Same shape as getThreeDaySleepData, but with four days in order: two days before time,
        // one day before, time itself, and the day after. Empty days again appear as a single null
        // element.
        synchronized (this) {
            List<List<HashMap<String, String>>> mList = new ArrayList<>();
            try {
                open();
            } catch (SQLException e) {
                e.printStackTrace();
                return mList;
            }
            if (mDb.isOpen()) {
                for (int i = 0; i < 4; i++) {
                    switch (i) {
                        case 0:
                            // Two days back is obtained by applying getBefferDayDate twice to
                            // time.
                            date = DateUtils.getBefferDayDate(DateUtils.getBefferDayDate(time));
                            break;
                        case 1:
                            date = DateUtils.getBefferDayDate(time);
                            break;
                        case 2:
                            date = time;
                            break;
                        case 3:
                            date = DateUtils.getNextDayDate(time);
                            break;
                    }
                    List<HashMap<String, String>> mapList = new ArrayList<>();
                    Cursor cursor = mDb.query("sleepData", null, "Date =?  and  PetID =?", new String[]{date, String.valueOf(petid)},
                            null, null, "Minutes asc");
                    if (cursor.getCount() == 0) {
                        mapList.add(null);
                    } else {
                        while (cursor.moveToNext()) {
                            HashMap<String, String> hashMap = new HashMap<>();
                            ObjectSleepInfo result = new ObjectSleepInfo();
                            result.setID(cursor.getLong(cursor.getColumnIndex("ID")));
                            result.setPetID(checkIsStringEmpty(cursor.getString(cursor.getColumnIndex("PetID"))));
                            result.setDate(checkIsStringEmpty(cursor.getString(cursor.getColumnIndex("Date"))));
                            result.setMinutes(checkIsStringEmpty(cursor.getString(cursor.getColumnIndex("Minutes"))));
                            result.setMode(checkIsStringEmpty(cursor.getString(cursor.getColumnIndex("Mode"))));
                            hashMap.put("Minutes", result.getMinutes());
                            hashMap.put("Mode", result.getMode());
                            mapList.add(hashMap);
                        }
                        cursor.close();
                    }
                    mList.add(mapList);
                }
            }

            close();

            return mList;
        }
    }

    /**
     * 添加宠物成员
     */
    public void addObjectNode(ObjectPetInfo objectinfo) throws Exception {
        // Writes one pet into petData inside a transaction, keyed by PetId. The existence check
        // and the write run in the same transaction, so sending the same pet twice leaves one row.
        // The handle is closed with mDb.close() rather than close(), so isClose and the mDb field
        // are not reset here.
        synchronized (this) {
            mDb = mDbHelper.getWritableDatabase();
            if (mDb.isOpen()) {
                ContentValues values;
                mDb.beginTransaction();

                values = new ContentValues();
                values.put("UserID", objectinfo.getUserID());
                values.put("PetID", objectinfo.getPetID());
                values.put("PetName", objectinfo.getPetName());
                values.put("PetType", objectinfo.getPetType());
                values.put("PetWeight", objectinfo.getPetWeight());
                values.put("PetHeadImg", objectinfo.getPetHeadImg());
                values.put("PetSex", objectinfo.getPetSex());
                values.put("PetBirthday", objectinfo.getPetBirthday());
                values.put("PetDevName", objectinfo.getPetDevName());
                values.put("PetState", objectinfo.getPetState());
                values.put("PetDevAddress", objectinfo.getPetDevAddress());
                //ID号的重复问题
                Cursor cursor = mDb.query("petData", null, "PetId=?",new String[]{objectinfo.getPetID()},null,null,null);
                if (cursor.moveToNext()){
                    mDb.update("petData", values, "PetId=?", new String[]{objectinfo.getPetID()});
                }else {
                    mDb.insert("petData", null, values);
                }
                mDb.setTransactionSuccessful();
                mDb.endTransaction();
                cursor.close();
                mDb.close();
            }
        }
    }

    /**
     * 得到宠物成员
     */
    public Object getObjectNode(String name, String ID) throws Exception {
        // Looks up one petData row whose column name equals ID and returns it as an ObjectPetInfo,
        // or null when nothing matches. The column name is written into the SQL text and only the
        // value is bound. Unlike most readers, this method returns without calling close().
        synchronized (this) {
            Object o = null;
            try {
                open();
            } catch (SQLException e) {
                e.printStackTrace();
                return o + e.toString();
            }
            // Assigns the readable handle again after open(), overwriting mDb before the query.
            mDb = mDbHelper.getReadableDatabase();
            if (mDb.isOpen()) {
                StringBuilder strQuery = new StringBuilder();
                String[] selectionArgs = {String.valueOf(ID)};
                // Example: name "PetDevAddress" produces "select * from petData where
                // PetDevAddress=?" with ID bound to the placeholder.
                strQuery.append("select * from petData where " + name + "=").append("?");
                Cursor cursor = mDb.rawQuery(strQuery.toString(), selectionArgs);
                // Only the first matching row is read; any further matches are ignored.
                if (cursor == null || !cursor.moveToFirst()) {
                } else {
                    ObjectPetInfo result = new ObjectPetInfo();

                    result.setID(cursor.getLong(cursor.getColumnIndex("ID")));
                    result.setPetID(checkIsStringEmpty(cursor.getString(cursor.getColumnIndex("PetID"))));
                    result.setUserID(checkIsStringEmpty(cursor.getString(cursor.getColumnIndex("UserID"))));
                    result.setPetName(checkIsStringEmpty(cursor.getString(cursor.getColumnIndex("PetName"))));
                    result.setPetType(checkIsStringEmpty(cursor.getString(cursor.getColumnIndex("PetType"))));
                    result.setPetWeight(checkIsStringEmpty(cursor.getString(cursor.getColumnIndex("PetWeight"))));
                    result.setPetHeadImg(checkIsStringEmpty(cursor.getString(cursor.getColumnIndex("PetHeadImg"))));
                    result.setPetSex(checkIsStringEmpty(cursor.getString(cursor.getColumnIndex("PetSex"))));
                    result.setPetBirthday(checkIsStringEmpty(cursor.getString(cursor.getColumnIndex("PetBirthday"))));
                    result.setPetDevName(checkIsStringEmpty(cursor.getString(cursor.getColumnIndex("PetDevName"))));
                    result.setPetDevAddress(checkIsStringEmpty(cursor.getString(cursor.getColumnIndex("PetDevAddress"))));
                    result.setPetState(checkIsStringEmpty(cursor.getString(cursor.getColumnIndex("PetState"))));
                    o = result;
                }
                cursor.close();
            }
            return o;
        }
    }

    /**
     * 获取所有宠物数据
     */
    public List<Object> getAllData(int type) throws Exception {
        // Returns every petData row as an ObjectPetInfo, in the order the query yields them. The
        // result is null when the handle is not open and an empty list when the table has no rows.
        synchronized (this) {
            mDb = mDbHelper.getReadableDatabase();
            List<Object> mlist = null;
            if (mDb.isOpen()) {
                mlist = new ArrayList<>();
                Cursor cursor = mDb.query("petData", null, null, null, null, null, null);
                // moveToFirst returns false for an empty table, and then no object is built.
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        ObjectPetInfo result = new ObjectPetInfo();

                        result.setID(cursor.getLong(cursor.getColumnIndex("ID")));
                        result.setPetID(checkIsStringEmpty(cursor.getString(cursor.getColumnIndex("PetID"))));
                        result.setUserID(checkIsStringEmpty(cursor.getString(cursor.getColumnIndex("UserID"))));
                        result.setPetName(checkIsStringEmpty(cursor.getString(cursor.getColumnIndex("PetName"))));
                        result.setPetType(checkIsStringEmpty(cursor.getString(cursor.getColumnIndex("PetType"))));
                        result.setPetWeight(checkIsStringEmpty(cursor.getString(cursor.getColumnIndex("PetWeight"))));
                        result.setPetHeadImg(checkIsStringEmpty(cursor.getString(cursor.getColumnIndex("PetHeadImg"))));
                        result.setPetSex(checkIsStringEmpty(cursor.getString(cursor.getColumnIndex("PetSex"))));
                        result.setPetBirthday(checkIsStringEmpty(cursor.getString(cursor.getColumnIndex("PetBirthday"))));
                        result.setPetDevName(checkIsStringEmpty(cursor.getString(cursor.getColumnIndex("PetDevName"))));
                        result.setPetDevAddress(checkIsStringEmpty(cursor.getString(cursor.getColumnIndex("PetDevAddress"))));
                        result.setPetState(checkIsStringEmpty(cursor.getString(cursor.getColumnIndex("PetState"))));
                        mlist.add(result);
                    }
                    while (cursor.moveToNext());
                    cursor.close();
                }
                // close() runs only inside the open branch, so when the handle was not open
                // isClose keeps its previous value.
                close();
            }
            return mlist;
        }
    }

    /**
     * 获得设备MAC地址及所属宠物的名字
     */
    public List<LossDev> getDevAddress() throws Exception {
        // Lists pets that have a device address, each as a LossDev with that address, the pet's
        // name and isLoss set to true. Rows whose PetDevAddress is the text 'null', 'IsNull' or
        // empty are skipped; the text 'null' is what updateObject stores when the address is null.
        synchronized (this) {
            List<LossDev> mlist = new ArrayList<>();
                try {
                    open();
                } catch (SQLException e) {
                    e.printStackTrace();
                    return mlist;
                }
                StringBuilder strQuery = new StringBuilder();
                String[] selectionArgs = {};
                // A PetDevAddress that is SQL NULL also fails these comparisons, because !=
                // against NULL yields NULL rather than true, so such rows are excluded as well.
                strQuery.append("select * from petData where PetDevAddress != 'null' and  PetDevAddress != '' and  PetDevAddress != 'IsNull'");
                // Right after a successful open() isClose is false, so setOpen does nothing here;
                // it reopens only when an earlier close() left isClose true.
                setOpen();
                Cursor cursor = mDb.rawQuery(strQuery.toString(), selectionArgs);
                if (cursor == null || !cursor.moveToFirst()) {
                } else {
                    do {
                        LossDev lossDev = new LossDev();
                        lossDev.setAddr(checkIsStringEmpty(cursor.getString(cursor.getColumnIndex("PetDevAddress"))));
                        lossDev.setName(checkIsStringEmpty(cursor.getString(cursor.getColumnIndex("PetName"))));
                        lossDev.setIsLoss(true);
                        mlist.add(lossDev);
                    } while (cursor.moveToNext());
                    cursor.close();
                }
                close();
            return mlist;
        }
    }

    /**
     * 根据宠物MAC地址得到宠物NAME
     */
    public String getPetNameForAddr(String addr) throws Exception {
        // Returns the PetName of the row whose PetDevAddress equals the trimmed addr, or "" when
        // no row matches. A blank stored name becomes null through checkIsStringEmpty. addr must
        // not be null, because trim is called on it.
        String petName = "";
        try {
            open();
        } catch (SQLException e) {
            e.printStackTrace();
            return petName;
        }
        StringBuilder strQuery = new StringBuilder();
        String[] selectionArgs = {addr.trim()};
        strQuery.append("select PetName from petData where PetDevAddress=?");
        // Logs the query text at error level on each call.
        Log.e(TAG, strQuery.toString());
        setOpen();
        Cursor cursor = mDb.rawQuery(strQuery.toString(), selectionArgs);
        if (cursor == null) {
            //防止空指针异常
        } else {
            cursor.moveToFirst();
            // Walks every matching row, so when several pets share one address the name from the
            // last row read is returned.
            while (!cursor.isAfterLast()) {
                petName = checkIsStringEmpty(cursor.getString(cursor.getColumnIndex("PetName")));
                cursor.moveToNext();
            }
            cursor.close();
            close();
        }

        return petName;
    }

    /**
     * Fetches the sportData row for one date, pet and offset. It returns null only when open()
     * throws. Otherwise it returns an ObjectsportInfo, which stays freshly constructed with no
     * setters called when nothing matches, so callers cannot use null to detect a missing row.
     */
    public ObjectsportInfo getSportForTime(String offset, String data, String petid) throws Exception {
        try {
            open();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
        StringBuilder strQuery = new StringBuilder();
        // The bind order matches the placeholders: date, then pet, then offset. data and petid are
        // trimmed and must be non-null, while a null offset becomes the text "null" through
        // String.valueOf.
        String[] selectionArgs = {data.trim(), petid.trim(), String.valueOf(offset)};
        ObjectsportInfo info = new ObjectsportInfo();
        strQuery.append("select * from sportData where  sportDate=?");
        strQuery.append(" and PetID = ?").append(" and offset=?");
        setOpen();
        Cursor cursor = mDb.rawQuery(strQuery.toString(), selectionArgs);
        if (cursor == null) {
        } else {
            if (cursor.moveToFirst()) {
                info.setID(cursor.getLong(cursor.getColumnIndex("ID")));
                info.setPetID(checkIsStringEmpty(cursor.getString(cursor.getColumnIndex("PetID"))));
                info.setSportDate(checkIsStringEmpty(cursor.getString(cursor.getColumnIndex("sportDate"))));
                info.setStepCount(checkIsStringEmpty(cursor.getString(cursor.getColumnIndex("stepCount"))));
                info.setActiveTime(checkIsStringEmpty(cursor.getString(cursor.getColumnIndex("activeTime"))));
                info.setCalory(checkIsStringEmpty(cursor.getString(cursor.getColumnIndex("calory"))));
                info.setDistance(checkIsStringEmpty(cursor.getString(cursor.getColumnIndex("distance"))));
                info.setMode(checkIsStringEmpty(cursor.getString(cursor.getColumnIndex("mode"))));
                cursor.close();
            }
        }
        close();
        return info;
    }

    /**
     * 更新宠物数据
     */
    public ResultCode updateObject(Object object, String petid) throws Exception {
        // Builds one UPDATE for the petData row with PetID petid from an ObjectPetInfo; a
        // different type causes a ClassCastException at the cast. Optional fields with empty text
        // keep their stored values. Returns ERROR_DB_ACTION when execSQL throws and SUCCESS
        // otherwise, which includes the cases where the handle was not open or no row matched.
        try {
            open();
        } catch (SQLException e) {
            e.printStackTrace();
            return ResultCode.ERROR_DB_OPEN;
        }
        mDb = mDbHelper.getWritableDatabase();
        if (mDb.isOpen()) {
            StringBuilder strQueryUpdate = new StringBuilder();
            strQueryUpdate.append("update petData set ");
            ObjectPetInfo petInfo = (ObjectPetInfo) object;
            // 值通过绑定参数传入，为 null 的字段按字符串 "null" 写入
            List<Object> bindArgs = new ArrayList<>();
            // 根据不同的对象构建需要更改的内容
            if (!TextUtils.isEmpty(petInfo.getUserID())) {
                strQueryUpdate.append("UserID=?");
                bindArgs.add(petInfo.getUserID());
            } else {
                // Keeps the stored owner, so the fields below can each start with a comma.
                strQueryUpdate.append("UserID=UserID");
            }

            if (!TextUtils.isEmpty(petInfo.getPetName())) {
                strQueryUpdate.append(",PetName=?");
                bindArgs.add(petInfo.getPetName());
            }

            if (!TextUtils.isEmpty(petInfo.getPetType())) {
                strQueryUpdate.append(",PetType=?");
                bindArgs.add(petInfo.getPetType());
            }

            if (!TextUtils.isEmpty(petInfo.getPetWeight())) {
                strQueryUpdate.append(",PetWeight=?");
                bindArgs.add(petInfo.getPetWeight());
            }


            // PetHeadImg, PetDevName and PetDevAddress are always set. Example: with only PetName
            // "Max" filled in, the SQL is "update petData set
            // UserID=UserID,PetName=?,PetHeadImg=?,PetDevName=?,PetDevAddress=? where PetID=?"
            // with five bound values.
            strQueryUpdate.append(",PetHeadImg=?");
            bindArgs.add(String.valueOf(petInfo.getPetHeadImg()));

            if (!TextUtils.isEmpty(petInfo.getPetSex())) {
                strQueryUpdate.append(",PetSex=?");
                bindArgs.add(petInfo.getPetSex());
            }
            if (!TextUtils.isEmpty(petInfo.getPetBirthday())) {
                strQueryUpdate.append(",PetBirthday=?");
                bindArgs.add(petInfo.getPetBirthday());
            }

            strQueryUpdate.append(",PetDevName=?");
            bindArgs.add(String.valueOf(petInfo.getPetDevName()));

            strQueryUpdate.append(",PetDevAddress=?");
            bindArgs.add(String.valueOf(petInfo.getPetDevAddress()));
            // bindArgs must stay in the same order as the placeholders appended above; the petid
            // for the where clause is added last.
            strQueryUpdate.append(" where PetID=?");
            bindArgs.add(String.valueOf(petid));
            boolean isHaveException = false;
            setOpen();
            // The update runs in a transaction, so on an exception the finally block ends it
            // without success and nothing is applied.
            mDb.beginTransaction();
            try {
                mDb.execSQL(strQueryUpdate.toString(), bindArgs.toArray());
                mDb.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
                e.printStackTrace();
                isHaveException = true;
            } finally {
                mDb.endTransaction();
            }
            close();

            if (isHaveException) {
                return ResultCode.ERROR_DB_ACTION;
            }
        }
        return ResultCode.SUCCESS;
    }


    /**
     * 删除对应的一条数据
     */
    public ResultCode deleteALine(String tableName, String petid) throws Exception {

        // Deletes every row of tableName whose PetID equals petid; the table name goes into the
        // SQL text. Example: ("sleepData", "7") runs "delete from sleepData where PetID = ?;" with
        // "7" bound. On an SQLException it returns INVALID_PARAMS from inside the try, the finally
        // still ends the transaction, and close() below is not reached.
        try {
            open();
        } catch (SQLException e) {
            e.printStackTrace();
            return ResultCode.ERROR_DB_OPEN;
        }
        mDb = mDbHelper.getWritableDatabase();
        if (mDb.isOpen()) {
            StringBuffer strQuery = new StringBuffer();
            strQuery.append("delete from ").append(tableName).append(" where PetID = ?;");

            setOpen();
            mDb.beginTransaction();
            // 执行原生sql语句，没有返回值
            try {
                mDb.execSQL(strQuery.toString(), new Object[]{String.valueOf(petid)});
                mDb.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
                return ResultCode.INVALID_PARAMS;
            } finally {
                mDb.endTransaction();
            }
            close();
        }
        return ResultCode.SUCCESS;
    }


    /**
     * 定义返回码的类型
     */
    public enum ResultCode {
        /**
         * Each constant carries a numeric code and a short English description. The codes run from
         * 0 for SUCCESS to 7 for ERROR_DB_ACTION.
         */
        SUCCESS(0, "Success"),
        INVALID_ID(1, "Invalid ID"),
        INVALID_PARAMS(2, "Invalid Params"),
        INVALID_OBJECT(3, "Invalid OBJECT"),
        ID_NOT_EXIST(4, "ID not exist"),
        ERROR_DB_NOT_OPEN(5, "Database not open"),
        ERROR_DB_OPEN(6, "Database open error"),
        ERROR_DB_ACTION(7, "Database action error");

        private int mCode;
        private String mCodeDesc;

        ResultCode(int code, String codeDesc) {
            mCode = code;
            mCodeDesc = codeDesc;
        }

        public int getResultCode() {
            return mCode;
        }

        public String getCodeDesc() {
            return mCodeDesc;
        }

        /**
         * Returns the numeric code rather than the constant name, so logging or concatenating
         * ERROR_DB_ACTION shows "7".
         */
        @Override
        public String toString() {
            return String.valueOf(mCode);
        }
    }

    /**
     * 过滤掉不必要的字符串
     */
    private String checkIsStringEmpty(String str) {
        // Maps null, empty and whitespace-only strings to null and returns every other string
        // unchanged, without trimming. Example: "  " becomes null, while " a " stays " a ".
        if (str == null || str.trim().equals("")) {
            return null;
        }

        return str;
    }

    /**
     * 把所有 PetState 为1的宠物改为0
     */
    public void clearCurrentPet() throws Exception {
        // Sets PetState to 0 on every row where it is 1 and leaves rows with other values
        // untouched. It runs without a transaction and then closes.
        synchronized (this) {
            mDb = mDbHelper.getWritableDatabase();
            if (mDb.isOpen()) {
                String sql = "update petData set PetState=0 where PetState=1";
                mDb.execSQL(sql);
                close();
            }
        }
    }


    /**
     * 把指定宠物的 PetState 改为1
     */
    public void setCurrentPet(String petid) throws Exception {
        // Sets PetState to 1 on the row with this PetID without changing other pets, so other rows
        // that are already at 1 stay that way.
        synchronized (this) {
            mDb = mDbHelper.getWritableDatabase();
            if (mDb.isOpen()) {
                String sql = "update petData set PetState=1 where PetID=?";
                mDb.execSQL(sql, new Object[]{String.valueOf(petid)});
                close();
            }
        }
    }

    /**
     * 查询 PetState 为1的宠物ID
     */
    public String getCurrentPetId() throws Exception {
        // Returns the PetId of a pet whose PetState is 1, or null when none is marked.
        synchronized (this) {
            mDb = mDbHelper.getReadableDatabase();
            String petid = null;
            if (mDb.isOpen()) {
                // When isClose is still true from an earlier close(), setOpen calls open(), which
                // replaces the readable handle taken above.
                setOpen();
                String sql = "SELECT PetId from petData where PetState=1";
                Cursor cursor = mDb.rawQuery(sql, null);
                // Only the first row is read. If more than one pet has PetState 1, the query has
                // no ORDER BY, so which one is returned is not defined. Calling
                // clearCurrentPet before setCurrentPet leaves a single pet at
                // state 1.
                if (cursor.moveToNext()) {
                    petid = cursor.getString(0);
                }
                cursor.close();
            }
            close();
            return petid;
        }
    }

    /**
     * 添加运动数据
     */
    public void addSportDate(List<ActiveSumBean> mList) throws Exception {
        // Upserts sport samples. Each ActiveSumBean supplies a pet id and a date, and each entry
        // of its sportList becomes one sportData row keyed by PetId, offset and sportDate. All
        // rows share one transaction that the finally block ends, so an exception on any row
        // undoes the whole batch. A null or empty list writes nothing but still closes.
        synchronized (this) {

            mDb = mDbHelper.getWritableDatabase();
            if (mDb.isOpen() && mList != null && mList.size() > 0) {
                mDb.beginTransaction();
                try {
                    ContentValues values;
                    int size = mList.size();
                    for (int i = 0; i < size; i++) {
                        //运动数据
                        List<ActiveSumBean.SportListBean> sportList = mList.get(i).sportList;
                        if (sportList != null && sportList.size() > 0) {
                            int listSize = sportList.size();
                            for (int j = 0; j < listSize; j++) {
                                values = new ContentValues();
                                values.put("PetId", mList.get(i).getPetid());
                                values.put("sportDate", mList.get(i).getActiveATime());
                                values.put("offset", sportList.get(j).offset);
                                values.put("stepCount", sportList.get(j).stepCount);
                                values.put("activeTime", sportList.get(j).activeTime);
                                values.put("calory", sportList.get(j).calory);
                                values.put("distance", sportList.get(j).distance);
                                // mode is stored as an integer. A null or non-numeric mode throws
                                // NumberFormatException out of the loop, and the transaction is
                                // rolled back.
                                values.put("mode", Integer.parseInt(sportList.get(j).mode));
                                //注意ID的更新
                                Cursor cursor = mDb.query("sportData", null, "PetId=? and offset =? and sportDate=?", new String[]{mList.get(i).getPetid(), sportList.get(j).offset, mList.get(i).getActiveATime()}, null, null, null);
                                if (cursor.moveToNext()) {
                                    mDb.update("sportData", values, "PetId=? and offset =? and sportDate=?", new String[]{mList.get(i).getPetid(), sportList.get(j).offset, mList.get(i).getActiveATime()});
                                } else {
                                    mDb.insert("sportData", null, values);
                                }
                                cursor.close();
                            }
                        }
                    }
                    mDb.setTransactionSuccessful();
                } finally {
                    mDb.endTransaction();
                }
            }
            close();
        }
    }


    /**
     * 添加睡眠运动数据
     */
    public void addSleeptDate(List<SleepSumBean> mList) throws Exception {
        // Sleep counterpart of addSportDate. Each SleepSumBean supplies the pet id and date, and
        // each sleepList entry becomes one sleepData row keyed by PetId, Minutes and Date, all
        // inside one transaction.
        synchronized (this) {
            mDb = mDbHelper.getWritableDatabase();
            if (mDb.isOpen() && mList != null && mList.size() > 0) {
                int size = mList.size();
                mDb.beginTransaction();
                try {
                    for (int i = 0; i < size; i++) {
                        List<SleepSumBean.SleepList> sleepList = mList.get(i).sleepList;
                        if (sleepList != null && sleepList.size() > 0) {
                            int listSize = sleepList.size();
                            for (int j = 0; j < listSize; j++) {
                                ContentValues values = new ContentValues();
                                values.put("PetId", mList.get(i).getPetId());
                                values.put("Date", mList.get(i).getSleepTime());
                                values.put("Minutes", sleepList.get(j).sleepTime);
                                // sleepState is stored as an integer Mode. A null or non-numeric
                                // value throws NumberFormatException, and the finally block ends
                                // the transaction without success.
                                values.put("Mode", Integer.parseInt(sleepList.get(j).sleepState));

                                Cursor cursor = mDb.query("sleepData", null, "PetId=? and Minutes =? and Date=?", new String[]{mList.get(i).getPetId(), sleepList.get(j).sleepTime, mList.get(i).getSleepTime()}, null, null, null);
                                if (cursor.moveToNext()) {
                                    mDb.update("sleepData", values, "PetId=? and Minutes =? and Date=?", new String[]{mList.get(i).getPetId(), sleepList.get(j).sleepTime, mList.get(i).getSleepTime()});
                                } else {
                                    mDb.insert("sleepData", null, values);
                                }
                                cursor.close();
                            }
                        }
                    }
                    mDb.setTransactionSuccessful();
                } finally {
                    mDb.endTransaction();
                }
            }
            close();

        }

    }

    /**
     * 添加运动数据
     */
    public void addSportDate2(List<ObjectsportInfo> mList) throws Exception {
        // Upserts already-built ObjectsportInfo rows with the same key as addSportDate: PetId,
        // offset and sportDate. Mode is parsed to an integer, and the transaction is marked
        // successful only after the whole loop finishes.
        synchronized (this) {
            mDb = mDbHelper.getWritableDatabase();
            if (mDb.isOpen()) {
                if (mList != null && mList.size() > 0) {
                    mDb.beginTransaction();
                    int size = mList.size();
                    for (int i = 0; i < size; i++) {
                        ObjectsportInfo objectsportInfo = mList.get(i);

                        ContentValues values = new ContentValues();
                        values.put("PetId", objectsportInfo.getPetID());
                        values.put("sportDate", objectsportInfo.getSportDate());
                        values.put("offset", objectsportInfo.getOffset());
                        values.put("stepCount", objectsportInfo.getStepCount());
                        values.put("activeTime", objectsportInfo.getActiveTime());
                        values.put("calory", objectsportInfo.getCalory());
                        values.put("distance", objectsportInfo.getDistance());
                        values.put("mode", Integer.parseInt(objectsportInfo.getMode()));

                        Cursor cursor = mDb.query("sportData", null, "PetId=? and offset =? and sportDate=?", new String[]{objectsportInfo.getPetID(), objectsportInfo.getOffset(), objectsportInfo.getSportDate()}, null, null, null);
                        if (cursor.moveToNext()) {
                            mDb.update("sportData", values, "PetId=? and offset =? and sportDate=?", new String[]{objectsportInfo.getPetID(), objectsportInfo.getOffset(), objectsportInfo.getSportDate()});
                        } else {
                            mDb.insert("sportData", null, values);
                        }
                    }
                    mDb.setTransactionSuccessful();
                    mDb.endTransaction();
                }
            }
        }
        // Called after the synchronized block, so it runs outside the lock.
        close();

    }

    /**
     * 添加睡眠运动数据
     */
    public void addSleeptDate2(List<ObjectSleepInfo> mList) throws Exception {
        // Sleep counterpart of addSportDate2, keyed by PetId, Minutes and Date. The cursor
        // variable holds only the latest lookup, and that one is closed after the loop.
        Cursor cursor = null;
        synchronized (this) {
            mDb = mDbHelper.getWritableDatabase();
            if (mDb.isOpen() && mList != null && mList.size() > 0) {
                int size = mList.size();
                mDb.beginTransaction();
                for (int i = 0; i < size; i++) {
                    ObjectSleepInfo objectSleepInfo = mList.get(i);

                    ContentValues values = new ContentValues();
                    values.put("PetId", objectSleepInfo.getPetID());
                    values.put("Date", objectSleepInfo.getDate());
                    values.put("Minutes", objectSleepInfo.getMinutes());
                    values.put("Mode", Integer.parseInt(objectSleepInfo.getMode()));

                    cursor = mDb.query("sleepData", null, "PetId=? and Minutes =? and Date=?", new String[]{objectSleepInfo.getPetID(), objectSleepInfo.getMinutes(), objectSleepInfo.getDate()}, null, null, null);
                    if (cursor.moveToNext()) {
                        mDb.update("sleepData", values, "PetId=? and Minutes =? and Date=?", new String[]{objectSleepInfo.getPetID(), objectSleepInfo.getMinutes(), objectSleepInfo.getDate()});
                    } else {
                        mDb.insert("sleepData", null, values);
                    }
                }
                mDb.setTransactionSuccessful();
                mDb.endTransaction();
                if (cursor != null) {
                    cursor.close();
                }
            }
            close();
        }
    }

    /**
     * 返回数据库是否被删除，并重置该标记
     */
    public boolean isDBDelete() {
        // Returns the helper's isDbDelete flag and clears it in the helper. Only the first call
        // after the flag is set sees true, and later calls see false until the helper sets it
        // again.
        if (mDbHelper == null) {
            mDbHelper = DataBaseHelper.getInstance(mContext);
        }
        boolean isDbDelete = mDbHelper.isDbDelete;
        mDbHelper.setisDbDeleteisFalse();
        return isDbDelete;
    }



    /**
     * 根据用户ID获取宠物昵称
     */
    public String getPetDateWithUserid(String userid) {
        // Returns the value in column index 3 of the petData rows with this UserId, or null when
        // there are none.
        synchronized (this) {
            mDb = mDbHelper.getReadableDatabase();
            String petNick = null;
            if (mDb.isOpen()) {
                String sql = "select  * from petData  where UserId= ?";
                Cursor cursor = mDb.rawQuery(sql, new String[]{String.valueOf(userid)});
                // Each row overwrites petNick, so the last row read is the one returned.
                while (cursor.moveToNext()) {
                    petNick = cursor.getString(3);
                }
            }
            close();
            return petNick;
        }
    }

    /**
     * 当登录后，如果图片有更新则在此实现更新
     */
    public void updatePetDateImageUrl(PetListBean petListBean) {
        // Merges a pet list into petData. For an id that already exists, only PetHeadImg and
        // UserId are updated. A new id gets a full row, with "" for missing text, a fixed device
        // name and PetState "0". The whole loop runs in one transaction, and the handle is closed
        // with mDb.close() rather than close().
        synchronized (this) {
            if (petListBean != null && petListBean.petList != null && petListBean.petList.size() > 0) {
                mDb = mDbHelper.getWritableDatabase();
                if (mDb.isOpen()) {
                    mDb.beginTransaction();
                    ContentValues values;
                    Cursor cursor = null;
                    int size = petListBean.petList.size();
                    for (int i = 0; i < size; i++) {
                        values = new ContentValues();
                        values.put("PetHeadImg", petListBean.petList.get(i).getHeadImg());
                        // UserId comes from the stored "userid" preference and not from the bean,
                        // so every pet in the list is given the same owner.
                        values.put("UserId", SpUtils.getString(mContext, "userid"));
                        //注意ID的更新 如果添加 则不执行
                        cursor = mDb.query("petData", null, "PetId=?", new String[]{petListBean.petList.get(i).getId() + ""}, null, null, null);
                        if (cursor.moveToNext()) {
                            mDb.update("petData", values, "PetId=?", new String[]{petListBean.petList.get(i).getId() + ""});
                        } else {
                            values.put("PetID", petListBean.petList.get(i).getId() + "");
                            values.put("PetName", petListBean.petList.get(i).getNickName() == null ? "" : petListBean.petList.get(i).getNickName());
                            values.put("PetType", petListBean.petList.get(i).getCateId() == null ? "" : petListBean.petList.get(i).getCateId());
                            values.put("PetWeight", petListBean.petList.get(i).getWeight() == null ? "" : petListBean.petList.get(i).getWeight());
                            values.put("PetSex", petListBean.petList.get(i).getSex());
                            values.put("PetBirthday", petListBean.petList.get(i).getBirthday() == null ? "" : petListBean.petList.get(i).getBirthday());
                            values.put("PetDevName", "PetKollar");
                            values.put("PetDevAddress", petListBean.petList.get(i).getMacAddress() == null ? "" : petListBean.petList.get(i).getMacAddress());
                            // New pets start with PetState "0", so a pet added here becomes
                            // current only after setCurrentPet.
                            values.put("PetState", "0");

                            mDb.insert("petData", null, values);
                        }
                    }

                    mDb.setTransactionSuccessful();
                    mDb.endTransaction();
                    if (cursor != null) {
                        cursor.close();
                    }
                    mDb.close();
                }

            }
        }
    }

    /**
     * 用于判断数据库中petId的数量
     */
    public int getPetCountFromDatabase() {
        // Counts every petData row through the cursor's getCount. Returns 0 when the handle is not
        // open or the cursor is null.
        synchronized (this) {
            int count = 0;
            mDb = mDbHelper.getReadableDatabase();
            if (mDb.isOpen()) {
                Cursor cursor = mDb.query("petData", null, null, null, null, null, null, null);
                if (cursor != null) {
                    count = cursor.getCount();
                    cursor.close();
                }
            }
            close();
            return count;
        }
    }

}
