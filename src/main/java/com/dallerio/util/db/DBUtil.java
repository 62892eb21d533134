/*
 * Stores chat data for the signed-in user in a per-user SQLite file: message records, one history
 * row per contact with its last message and unread count, personal notification settings, pending
 * add-friend requests and friend application entries. Every method opens the database through
 * getDataBase, runs its queries or writes, and releases the database and any cursor through
 * closeDb before returning, so no connection is kept between calls. insertInfo first refreshes the
 * contact's history row through insertHis and then appends the message to chat_record.
 * getPsersonInfo persists default settings through insertPersonInfo when none exist, and
 * getApplicationByUserId deletes the request it has just read.
 */
package com.dallerio.util.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dallerio.chat.bean.ApplyBean;
import com.dallerio.chat.bean.HisChat;
import com.dallerio.chat.bean.MsgInfo;
import com.dallerio.chat.bean.PersonalBean;
import com.dallerio.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class DBUtil {
    /**
     * The file name is the userName string from the "chartroon" preferences plus ".db", so each
     * user name gets its own database; with no stored name the concatenation gives "null.db". All
     * five CREATE TABLE IF NOT EXISTS statements run on every call, so any table can be queried
     * right after opening, and repeated calls leave existing rows untouched.
     */
    public static SQLiteDatabase getDataBase(Context mContext) {
        String userName = mContext.getSharedPreferences("chartroon", Context.MODE_PRIVATE).getString("userName", null);
        userName = userName + ".db";
        SQLiteDatabase db = mContext.openOrCreateDatabase(userName,
                Context.MODE_PRIVATE, null);
        String sql = "CREATE TABLE IF NOT EXISTS chat_record" +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT,userid VARCHAR ,name VARCHAR," +
                " content VARCHAR,imagepath VARCHAR,audiopath VARCHAR,audio_state INTEGER)";
        db.execSQL(sql);
        sql = "CREATE TABLE IF NOT EXISTS chat_record_his" +
                "(id integer primary key autoincrement, userId varchar(100)," +
                "userName varchar(100),create_date varchar(100)," +
                "the_last_one varchar(100),un_read_count integer)";
        db.execSQL(sql);
        String sql_personl = "CREATE TABLE IF NOT EXISTS chat_personal" +
                "(id integer primary key autoincrement,userid varchar(100),reiceve_image integer," +
                "status varchar(100),ring_tip integer,vibrate integer)";
        db.execSQL(sql_personl);
        String sql_addfriend_apply = "CREATE TABLE IF NOT EXISTS chat_addfriend_apply"
                + "(userid varchar(100) PRIMARY KEY,nickname varchar(100),groupname varchar(100))";
        db.execSQL(sql_addfriend_apply);
        String sql_applicaton = "CREATE TABLE IF NOT EXISTS chat_application(" +
                "id integer primary key,userid varchar(100),content varchar)";
        db.execSQL(sql_applicaton);
        return db;
    }

    /**
     * Closes the cursor before the database; either argument may be null and is then skipped.
     */
    public static void closeDb(SQLiteDatabase db, Cursor c) {
        if (c != null) {
            c.close();
        }
        if (db != null) {
            db.close();
        }
    }

    /**
     * 获取离线消息的条数
     *
     * @param mContext
     * @return
     */
    public static int getOffLineMsgTotalCount(Context mContext) {
        // SUM over an empty table yields one NULL row, which getInt reads as 0, so the result is 0
        // both with no history and with nothing unread.
        int count = 0;
        String sql = "SELECT SUM(un_read_count) from chat_record_his";
        SQLiteDatabase db = getDataBase(mContext);
        Cursor c = db.rawQuery(sql, null);
        if (c.moveToNext()) {
            count = c.getInt(0);
        }
        closeDb(db, c);
        return count;
    }

    /* 消息人 */
    public static String getOffLineFrom(Context mContext) {
        String userId = null;
        // Only the first matching row is read and there is no ORDER BY, so with several unread
        // contacts the one returned is whichever SQLite yields first; null when no contact has
        // unread messages.
        String sql = "SELECT t.userid from chat_record_his t where t.un_read_count > 0";
        SQLiteDatabase db = getDataBase(mContext);
        Cursor c = db.rawQuery(sql, null);
        if (c.moveToNext()) {
            userId = c.getString(0);
        }
        closeDb(db, c);
        return userId;
    }

    public static void updateMsgInfo(MsgInfo msgInfo, Context context) {
        SQLiteDatabase db = DBUtil.getDataBase(context);
        ContentValues cv = new ContentValues();
        // audio_state is stored as 1 for true and -1 for false, and loadMsgInfo treats only values
        // above 0 as true; the row is chosen by its audio path together with the userid column.
        cv.put("audio_state", msgInfo.getAudio_state() ? 1 : -1);
        String whereClause = "audiopath=? and userid=?";
        String[] whereArgs = {msgInfo.getAudioPath(), msgInfo.getUser()};
        db.update("chat_record", cv, whereClause, whereArgs);
        Log.e("updateMsgInfo", msgInfo.toString());
        DBUtil.closeDb(db, null);
    }

    @SuppressLint("SimpleDateFormat")
    public static void insertInfo(MsgInfo msgInfo, Context mContext) {
        HisChat his = new HisChat();
        // The text before the first "@" of the tab name is the contact key, e.g. "alice@host/res"
        // becomes "alice".
        his.setUserId(msgInfo.getTabName().split("@")[0]);
        String content = msgInfo.getContent();
        // Empty content marks a media message, so the history shows "[图片]" for an image and "[语音]"
        // for anything else.
        if (StringUtil.isEmpty(content)) {
            if (msgInfo.isImage()) {
                content = "[图片]";
            } else {
                content = "[语音]";
            }
        }
        his.setTheLastInfo(content);
        // A count above 0 makes insertHis add one to the stored unread count, or start a new row
        // at 1, rather than reset it.
        his.setUnReadCount(1);
        // The history row is written first through its own open and close; its boolean result is
        // ignored, so the message row below is inserted even if that update fails.
        DBUtil.insertHis(his, mContext);
        SQLiteDatabase db = DBUtil.getDataBase(mContext);
        String sql = "INSERT INTO chat_record VALUES (NULL, ?,?,?,?,?,?)";
        // Values follow chat_record's column order: userid gets the full tab name and name gets
        // the sender; null text becomes "" so the empty checks in loadMsgInfo and getImagePath
        // work, and audio_state becomes 0 when unknown, 1 for true and -1 for false.
        db.execSQL(sql, new Object[]{msgInfo.getTabName(), msgInfo.getUser(),
                msgInfo.getContent() == null ? "" : msgInfo.getContent(),
                msgInfo.getImagePath() == null ? "" : msgInfo.getImagePath(),
                msgInfo.getAudioPath() == null ? "" : msgInfo.getAudioPath(),
                msgInfo.getAudio_state() == null ? 0 : msgInfo.getAudio_state() ? 1 : -1});
        DBUtil.closeDb(db, null);

    }

    /**
     * Upserts the history row for the user id cut at "@". For an existing row it refreshes the
     * date, replaces the last message only when the new one is non-empty, and either adds one to
     * the stored unread count or sets it to 0 when the caller's count is 0 or less; e.g. stored 3
     * with a caller count of 1 becomes 4. A new row starts at 1 or 0. Returns false when any
     * exception is caught, true otherwise.
     */
    public static boolean insertHis(HisChat his, Context mContext) {
        SQLiteDatabase db = DBUtil.getDataBase(mContext);
        String sqlstr = "select * from chat_record_his c where c.userId =?";
        Cursor c = db.rawQuery(sqlstr, new String[]{his.getUserId().split("@")[0].trim()});
        try {
            if (c.moveToNext()) {
                // The fixed-width "yyyy-MM-dd HH:mm:ss" text sorts alphabetically in time order,
                // which the ORDER BY create_date desc in getHisChat relies on.
                SimpleDateFormat sdf = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
                String date = sdf.format(new Date());
                ContentValues cv = new ContentValues();
                cv.put("create_date", date);
                if (!StringUtil.isEmpty(his.getTheLastInfo())) {
                    cv.put("the_last_one", his.getTheLastInfo());
                }
                cv.put("un_read_count", his.getUnReadCount() > 0 ? (c.getInt(c.getColumnIndex("un_read_count")) + 1)
                        : 0);
                db.update("chat_record_his", cv, "userId=?",
                        new String[]{his.getUserId().split("@")[0].trim()});
            } else {
                sqlstr = "INSERT INTO chat_record_his VALUES (NULL,?,?,?,?,?)";
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String date = sdf.format(new Date());
                db.execSQL(
                        sqlstr,
                        new Object[]{his.getUserId().split("@")[0],
                                        his.getUserName(), date, his.getTheLastInfo(),
                                        his.getUnReadCount() > 0 ? 1 : 0});
            }
        } catch (Exception e) {
            // Any failure during lookup or write is reported to the caller only through the false
            // result; the finally block releases the cursor and database on both paths.
            e.printStackTrace();
            DBUtil.closeDb(db, c);
            return false;
        } finally {
            DBUtil.closeDb(db, c);
        }
        return true;
    }

    /**
     * Returns every history row newest first by create_date; an empty list when there are none.
     */
    public static LinkedList<HisChat> getHisChat(Context mContext) {
        LinkedList<HisChat> list = new LinkedList<HisChat>();
        SQLiteDatabase db = getDataBase(mContext);
        String sql = "select * from chat_record_his order by create_date desc";
        Cursor c = db.rawQuery(sql, null);
        while (c.moveToNext()) {
            HisChat hc = new HisChat();
            hc.setId(c.getInt(c.getColumnIndex("id")));
            hc.setUserId(c.getString(c.getColumnIndex("userId")));
            hc.setUserName(c.getString(c.getColumnIndex("userName")));
            hc.setCreateDate(c.getString(c.getColumnIndex("create_date")));
            hc.setTheLastInfo(c.getString(c.getColumnIndex("the_last_one")));
            hc.setUnReadCount(c.getInt(c.getColumnIndex("un_read_count")));
            list.add(hc);
        }
        closeDb(db, c);
        return list;
    }

    /**
     * The LIKE pattern is the tab name followed by "%", so stored userid values that extend it
     * match; e.g. "alice" matches a row stored under "alice@host/res".
     */
    public static LinkedList<MsgInfo> loadMsgInfo(String tabName, Context mContext) {
        LinkedList<MsgInfo> chat_records = new LinkedList<MsgInfo>();
        SQLiteDatabase db = DBUtil.getDataBase(mContext);
        String sql = "SELECT * FROM chat_record where userid like ?";
        Cursor c = db.rawQuery(sql, new String[]{tabName + "%"});
        MsgInfo msg;
        while (c.moveToNext()) {
            msg = new MsgInfo();
            msg.setId(c.getInt(c.getColumnIndex("_id")));
            msg.setUser(c.getString(c.getColumnIndex("name")));
            msg.setContent(c.getString(c.getColumnIndex("content")));
            msg.setImagePath(c.getString(c.getColumnIndex("imagepath")));
            msg.setAudioPath(c.getString(c.getColumnIndex("audiopath")));
            // A non-empty image path takes precedence over audio, and image rows are always
            // flagged as received; audio_state is read only for audio rows, where only a stored 1
            // gives true and both 0 and -1 give false.
            if (msg.getImagePath() != null && !msg.getImagePath().equalsIgnoreCase("")) {
                msg.setImage(true);
                msg.setReceived(true);
            } else if (msg.getAudioPath() != null && !msg.getAudioPath().equalsIgnoreCase("")) {
                msg.setAudio(true);
                msg.setAudio_state(c.getInt(c.getColumnIndex("audio_state")) > 0);
            }
            chat_records.add(msg);
        }
        closeDb(db, c);
        return chat_records;
    }

    /**
     * Uses the same prefix match as loadMsgInfo and keeps only non-empty image paths, in the order
     * the query returns them.
     */
    public static List<String> getImagePath(String userId, Context mContext) {
        SQLiteDatabase db = getDataBase(mContext);
        String sql = "SELECT * FROM chat_record where userid like ?";
        Cursor cursor = db.rawQuery(sql, new String[]{userId + "%"});
        List<String> list = new ArrayList<String>();
        while (cursor.moveToNext()) {
            String imagePath = cursor.getString(cursor.getColumnIndex("imagepath"));
            if (!StringUtil.isEmpty(imagePath)) {
                list.add(imagePath);
            }
        }
        closeDb(db, cursor);
        return list;
    }

    /**
     * 根据UserId检索个人设置
     *
     * @param mContext
     * @param userId   用户的ID
     * @return
     */
    public static PersonalBean getPsersonInfo(Context mContext, String userId) {
        // Settings flags are stored as integers and read back as true when above 0. The id goes
        // through String.valueOf, so a null id is looked up as the text "null".
        PersonalBean person = null;
        SQLiteDatabase db = getDataBase(mContext);
        String sql = "select * from chat_personal where userid = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userId)});
        if (cursor.moveToNext()) {
            person = new PersonalBean();
            person.setUserId(userId);
            person.setReceiveIamge(cursor.getInt(cursor
                    .getColumnIndex("reiceve_image")) > 0);
            person.setRing(cursor.getInt(cursor.getColumnIndex("ring_tip")) > 0);
            person.setVibrate(cursor.getInt(cursor.getColumnIndex("vibrate")) > 0);
            person.setStatus(cursor.getString(cursor.getColumnIndex("status")));
        }
        // With no stored row the defaults are status "在线" and all three flags on, and they are
        // written back at once so later calls read the stored row.
        if (person == null) {
            person = new PersonalBean();
            person.setUserId(userId);
            person.setStatus("在线");
            person.setReceiveIamge(true);
            person.setRing(true);
            person.setVibrate(true);
            insertPersonInfo(mContext, person);
        }
        closeDb(db, cursor);
        return person;
    }

    /**
     * 插入个人界面设置
     *
     * @param mContext
     * @param person
     */
    public static void insertPersonInfo(Context mContext, PersonalBean person) {
        // Updates the existing row for this user or inserts a new one, writing each flag as 1 or
        // 0. The update's "userId" matches the userid column because SQLite column names are
        // case-insensitive.
        SQLiteDatabase db = getDataBase(mContext);
        String sql = "select * from chat_personal where userid = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(person.getUserId())});
        if (cursor.moveToNext()) {
            ContentValues cv = new ContentValues();
            cv.put("reiceve_image", person.isReceiveIamge() ? 1 : 0);
            cv.put("ring_tip", person.isRing() ? 1 : 0);
            cv.put("vibrate", person.isVibrate() ? 1 : 0);
            cv.put("status", person.getStatus());
            db.update(
                    "chat_personal",
                    cv,
                    "userId=?",
                    new String[]{String.valueOf(person.getUserId())});

        } else {
            // Values follow chat_personal's column order: userid, reiceve_image, status, ring_tip,
            // vibrate.
            String sql_insert = "INSERT INTO chat_personal VALUES (NULL,?,?,?,?,?)";
            db.execSQL(
                    sql_insert,
                    new Object[]{person.getUserId(),
                            person.isReceiveIamge() ? 1 : 0,
                            person.getStatus(), person.isRing() ? 1 : 0,
                            person.isVibrate() ? 1 : 0});

        }
        closeDb(db, cursor);
    }

    /**
     * 根据userid获取申请的消息
     *
     * @param userId
     * @param mContext
     * @return
     */
    public static ApplyBean getApplicationByUserId(String userId, Context mContext) {
        // Reading consumes the request: when a row is found it is returned and then deleted, so a
        // second call for the same user returns null.
        ApplyBean applyBean = null;
        SQLiteDatabase db = getDataBase(mContext);
        String sql = "select * from chat_addfriend_apply where userid = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userId)});
        if (cursor.moveToNext()) {
            applyBean = new ApplyBean();
            applyBean.setUserId(userId);
            applyBean.setNickName(cursor.getString(cursor
                    .getColumnIndex("nickname")));
            applyBean.setGroupName(cursor.getString(cursor
                    .getColumnIndex("groupname")));
            // This connection is closed before deleteApplicationByUserId opens its own.
            closeDb(db, cursor);
            // 如果本地有就直接删除这条数据
            deleteApplicationByUserId(userId, mContext);
        } else {
            closeDb(db, cursor);
        }
        return applyBean;
    }

    /**
     * 根据userId 删除数据
     *
     * @param userId
     * @param mContext
     */
    public static void deleteApplicationByUserId(String userId, Context mContext) {
        SQLiteDatabase db = getDataBase(mContext);
        String sql = "delete from chat_addfriend_apply where userid = ?";
        db.execSQL(sql, new Object[]{String.valueOf(userId)});
        closeDb(db, null);
    }

    /**
     * 插入应用的信息
     *
     * @param applyBean
     * @param mContext
     */
    public static void insertApplication(ApplyBean applyBean, Context mContext) {
        SQLiteDatabase db = getDataBase(mContext);
        // userid is the table's primary key, so INSERT OR REPLACE keeps one pending request per
        // user, and a repeat request overwrites its nickname and group name.
        String sql_insert = "INSERT OR REPLACE INTO chat_addfriend_apply VALUES (?,?,?)";
        db.execSQL(
                sql_insert,
                new Object[]{applyBean.getUserId(),
                        applyBean.getNickName(), applyBean.getGroupName()});
        closeDb(db, null);
    }

    /**
     * 应用的信息
     *
     * @param applyBean
     * @param mContext
     */
    public static void insertFriendApplication(ApplyBean applyBean,
                                               Context mContext) {
        // A row is inserted only when none exists for this user, so a repeat application keeps the
        // first content; the null id lets SQLite assign the integer primary key.
        SQLiteDatabase db = getDataBase(mContext);
        String sql = "select * from chat_application where userid = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(applyBean.getUserId())});
        if (!cursor.moveToNext()) {
            String sql_insert = "INSERT INTO chat_application VALUES (null,?,?)";
            db.execSQL(sql_insert, new Object[]{applyBean.getUserId(),
                    applyBean.getContentXml()});
        }
        closeDb(db, cursor);
    }

    /**
     * 删除一条消息
     *
     * @param applyBean
     * @param mContext
     */
    public static void deleteOneApplication(ApplyBean applyBean,
                                            Context mContext) {
        SQLiteDatabase db = getDataBase(mContext);
        // Removes every chat_application row for the user, not just one.
        String sql = "delete  from chat_application where userid = ?";
        db.execSQL(sql, new Object[]{String.valueOf(applyBean.getUserId())});
        closeDb(db, null);
    }

    /**
     * 获取好友申请人的集合
     *
     * @param mContext
     * @return
     */
    public static List<ApplyBean> getApplycations(Context mContext) {
        // Returns each application's user id and content XML in the order the query returns them;
        // an empty list when there are none.
        List<ApplyBean> list = new ArrayList<ApplyBean>();
        SQLiteDatabase db = getDataBase(mContext);
        String sql = "select * from chat_application";
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            ApplyBean apply = new ApplyBean();
            apply.setUserId(cursor.getString(cursor.getColumnIndex("userid")));
            apply.setContentXml(cursor.getString(cursor
                    .getColumnIndex("content")));
            list.add(apply);
        }
        closeDb(db, cursor);
        return list;
    }

}
