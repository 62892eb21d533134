/*
 * Keeps a message log in a single file, chatroon.db, that does not depend on the signed-in user,
 * using one msg_info table with sender, recipient, message type, file path and a read or played
 * state per message. Each method opens it through getDataBase, which creates the table when
 * missing, runs one statement and closes through closeDB. insertInfo writes messages, loadMsgInfo
 * reads both directions of a conversation, updateMsgInfo and updateComeMsgInfo set receive_state
 * to 1, and getMsgCount counts rows still at 0.
 */
package com.dallerio.util.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dallerio.chat.bean.MsgInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

public class SqLitDBUtil {

    public static SQLiteDatabase getDataBase(Context mContext) {
        SQLiteDatabase db = mContext.openOrCreateDatabase("chatroon.db",
                Context.MODE_PRIVATE, null);
        String sql = "CREATE TABLE IF NOT EXISTS msg_info " +
                "(id integer primary key autoincrement, from_user varchar(100) not null, " +
                "to_user varchar(100) not null, " +
                "content text, msg_type integer default 1, " +
                "file_name varchar(800), file_path varchar(800), " +
                "receive_state integer default 0, " +
                "create_date_time varchar(100)) ";
        db.execSQL(sql);
        return db;
    }

    public static void insertInfo(MsgInfo msgInfo, Context mContext) {
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SQLiteDatabase db = getDataBase(mContext);
        String sql = "INSERT INTO msg_info VALUES (NULL, ?,?,?,?,?,?,?,?)";

        // Type codes are 1 for text, 2 for image and 3 for audio; the image check comes first, so
        // a message flagged as both is stored as an image with its image path.
        String msgType = "1"; // text
        String filePath = "";
        String fileName = "";

        if (msgInfo.isImage()) {
            msgType = "2";
            filePath = msgInfo.getImagePath();
        } else if (msgInfo.isAudio()) {
            msgType = "3";
            filePath = msgInfo.getAudioPath();
        }

        // The state is stored exactly as the message supplies it; getMsgCount counts rows whose
        // state is 0 as new.
        String receiveState = msgInfo.getComeMsgState(); // 0 is come soon , need read, 1 is read

        // The file name comes from the attached request only when one exists, and otherwise stays
        // "".
        if (msgInfo.getRequest() != null) {
            if (msgInfo.getRequest().getFileName() == null) {
                fileName = "";
            } else {
                fileName = msgInfo.getRequest().getFileName();
            }
        }

        db.execSQL(sql, new Object[]{msgInfo.getUser(), msgInfo.getToUser(),
                msgInfo.getContent() == null ? "" : msgInfo.getContent(),
                msgType, fileName,
                filePath, receiveState, sf.format(new Date())});

        closeDB(db, null);



    }

    public static LinkedList<MsgInfo> loadMsgInfo(String tabName, Context mContext, String userName) {
        LinkedList<MsgInfo> chat_records = new LinkedList<MsgInfo>();
        SQLiteDatabase db = SqLitDBUtil.getDataBase(mContext);
        // AND binds tighter than OR, so the filter reads as (from=tab and to=user) or (to=tab and
        // from=user), giving both directions of the conversation; with no ORDER BY the row order
        // is whatever SQLite returns.
        String sql = "SELECT * FROM msg_info where from_user = ? and to_user = ?"
                + " or (to_user = ? and from_user = ?) ";
        Cursor c = db.rawQuery(sql, new String[]{tabName, userName, tabName, userName});
        MsgInfo msg;
        while (c.moveToNext()) {
            msg = new MsgInfo();
            msg.setId(c.getInt(c.getColumnIndex("id")));
            msg.setUser(c.getString(c.getColumnIndex("from_user")));
            msg.setToUser(c.getString(c.getColumnIndex("to_user")));
            msg.setContent(c.getString(c.getColumnIndex("content")));
            // Both paths are filled from the single file_path column; msg_type decides below
            // whether the row counts as an image or an audio message.
            msg.setImagePath(c.getString(c.getColumnIndex("file_path")));
            msg.setAudioPath(c.getString(c.getColumnIndex("file_path")));
            String msgType = c.getString(c.getColumnIndex("msg_type"));
            String receiveState = c.getString(c.getColumnIndex("receive_state"));

            // Only a receive_state of exactly "1" gives true for received or played; any other
            // value, including the default 0, gives false.
            if (msg.getImagePath() != null && !msg.getImagePath().equalsIgnoreCase("") && msgType != null && "2".equals(msgType)) {
                msg.setImage(true);
                if (receiveState != null && "1".equals(receiveState)) {
                    msg.setReceived(true);
                } else {
                    msg.setReceived(false);
                }
            } else if (msg.getAudioPath() != null && !msg.getAudioPath().equalsIgnoreCase("") && msgType != null && "3".equals(msgType)) {
                msg.setAudio(true);
                if (receiveState != null && "1".equals(receiveState)) {
                    msg.setAudio_state(true);
                } else {
                    msg.setAudio_state(false);
                }
            }

            chat_records.add(msg);
        }
        SqLitDBUtil.closeDB(db, c);
        return chat_records;
    }


    public static void updateMsgInfo(MsgInfo msgInfo, Context context) {
        SQLiteDatabase db = SqLitDBUtil.getDataBase(context);
        ContentValues cv = new ContentValues();
        // A played message is stored as 1 and anything else as 0, matched by file path and sender.
        cv.put("receive_state", msgInfo.getAudio_state() ? 1 : 0);
        String whereClause = "file_path=? and from_user=?";
        String[] whereArgs = {msgInfo.getAudioPath(), msgInfo.getUser()};
        db.update("msg_info", cv, whereClause, whereArgs);
        Log.e("updateMsgInfo", msgInfo.toString());
        SqLitDBUtil.closeDB(db, null);
    }

    /**
     * update user come msg state --- show msg red title
     *
     * @param fromUser
     * @param context
     */
    public static void updateComeMsgInfo(String fromUser, Context context) {
        SQLiteDatabase db = SqLitDBUtil.getDataBase(context);
        ContentValues cv = new ContentValues();
        // Marks every message from this sender as read, whatever its recipient or type.
        cv.put("receive_state", 1); // read state success
        String whereClause = " from_user=?";
        String[] whereArgs = {fromUser};
        db.update("msg_info", cv, whereClause, whereArgs);
        Log.e("updateMsgInfo", fromUser);
        SqLitDBUtil.closeDB(db, null);
    }


    /**
     * get has new comming msg count
     *
     * @param context
     * @return
     */
    public static int getMsgCount(Context context) {

        SQLiteDatabase db = SqLitDBUtil.getDataBase(context);
        // count(*) always returns exactly one row, so the loop runs once; the total covers unread
        // rows from every conversation.
        String sql = "select count(*) from msg_info where receive_state = 0";
        Cursor c = db.rawQuery(sql, null);
        int num = 0;
        while (c.moveToNext()) {
            num = c.getInt(0);
        }
        SqLitDBUtil.closeDB(db, c);
        return num;
    }


    /**
     * Either argument may be null and is then skipped.
     */
    public static void closeDB(SQLiteDatabase db, Cursor c) {
        if (db != null) {
            db.close();
        }
        if (c != null) {
            c.close();
        }
    }
}
