/*
 * Stores voice message records in the voice table created by DataBaseHelper, keeping one writable
 * database open from construction until closeDB. Inserts skip records that are already present. A
 * record matches by URL, or by server id when its Android URL is blank, and addvoiceList can
 * instead refresh the server fields of an existing row. The text add time is also stored as a
 * parsed timestamp in adddate, which orders paged reads and decides which rows delCache removes.
 */
package com.pellerex.zoobii.sql;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.pellerex.zoobii.entity.MyMessage;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class DBManager {
    private DataBaseHelper helper;
    private SQLiteDatabase db;

    public DBManager(Context context) {
        helper = new DataBaseHelper(context);
        db = helper.getWritableDatabase();
    }

    public void addvoiceList(List<MyMessage> mlist) {
        // Values are positional. After the auto-increment _id come serverid, tsn, addtime,
        // adddate, type, url, weburl, androidurl, status, time and read, so the list must follow
        // the column order in DataBaseHelper.
        String sql = "INSERT INTO voice VALUES(null, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        // All inserts and updates for the list commit together. An exception skips
        // setTransactionSuccessful, and endTransaction then rolls every change back.
        db.beginTransaction();
        try {
            for (MyMessage m : mlist) {
                if (!queryTheCursor(m)) {
                    db.execSQL(
                            sql,
                            new Object[]{m.getID(), m.getTsn(),
                                    m.getAddTime(),
                                    stringTotimestamp(m.getAddTime()),
                                    m.getType(), m.getUrl(), m.getWebUrl(),
                                    m.getAndroidUrl(), m.getStatus(),
                                    m.getAudioTime(), m.isRead() ? 1 : 0});
                } else {
                    // A row already matches by URL or server id. When no row has this server id,
                    // the match was by URL, so its server id and URLs are refreshed through the
                    // androidurl key; otherwise nothing changes.
                    if (!queryTheServerid(m)) {
                        UpdateVoice(m);
                    }
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public int addvoiceSingle(MyMessage m) {
        int id = -1;
        String sql = "INSERT INTO voice VALUES(null, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        // Returns -1 without writing when the record is already stored. Otherwise the new row is
        // found again by its URLs and its _id is returned.
        if (!queryTheCursor(m)) {
            db.execSQL(
                    sql,
                    new Object[]{m.getID(), m.getTsn(), m.getAddTime(),
                            stringTotimestamp(m.getAddTime()), m.getType(),
                            m.getUrl(), m.getWebUrl(), m.getAndroidUrl(),
                            m.getStatus(), m.getAudioTime(),
                            m.isRead() ? 1 : 0});
            Cursor c = db.rawQuery(
                    "SELECT * FROM voice WHERE androidurl=? OR weburl=?",
                    new String[]{String.valueOf(m.getAndroidUrl()),
                            String.valueOf(m.getWebUrl())});
            if (c.getCount() == 0) {
                c.close();
                id = -1;
            } else {
                // When several rows match, the _id of the last row the cursor returns wins.
                while (c.moveToNext()) {
                    id = c.getInt(c.getColumnIndex("_id"));
                }
                c.close();
            }
        }
        return id;
    }

    public MyMessage queryVoice(String tsn, String _id) {
        // A MyMessage with default fields comes back when no row matches. Since _id is the primary
        // key, at most one row fills it.
        MyMessage m = new MyMessage();
        Cursor c = db.rawQuery("SELECT * FROM voice WHERE tsn=? and _id=?",
                new String[]{tsn, _id});
        while (c.moveToNext()) {
            m.setsID(c.getInt(c.getColumnIndex("_id")));
            m.setID(c.getInt(c.getColumnIndex("serverid")));
            m.setTsn(c.getString(c.getColumnIndex("tsn")));
            m.setAddTime(c.getString(c.getColumnIndex("addtime")));
            m.setCreatTime(stringTolong(c.getString(c.getColumnIndex("addtime"))));
            m.setType(c.getInt(c.getColumnIndex("type")));
            m.setUrl(c.getString(c.getColumnIndex("url")));
            m.setWebUrl(c.getString(c.getColumnIndex("weburl")));
            m.setAndroidUrl(c.getString(c
                    .getColumnIndex("androidurl")));
            m.setStatus(c.getInt(c.getColumnIndex("status")));
            m.setAudioTime(c.getString(c.getColumnIndex("time")));
            m.setRead(c.getInt(c.getColumnIndex("read")) == 1 ? true : false);
        }
        c.close();
        return m;
    }

    public List<MyMessage> queryVoices(String tsn, int pagercount) {
        ArrayList<MyMessage> mlist = new ArrayList<MyMessage>();
        ArrayList<MyMessage> slist = new ArrayList<MyMessage>();
        // The window grows by five per page: pagercount 0 reads 5 rows, and pagercount 2 reads 15.
        int pcount = pagercount * 5 + 5;
        Cursor cu = db.rawQuery("SELECT * FROM voice WHERE tsn=? order by adddate", new String[]{tsn});
        // With more rows than the window, only the newest pcount rows are read. With 12 rows and
        // pagercount 0, that is the 5 latest; pagercount 2 (window 15) takes the other branch and
        // returns all 12, oldest first.
        if (cu.getCount() > pcount) {
            Cursor c = db.rawQuery(
                    "SELECT * FROM voice WHERE tsn=? order by adddate desc limit 0," + pcount,
                    new String[]{tsn});
            int count = c.getCount();
            while (c.moveToNext()) {

                MyMessage m = new MyMessage();

                m.setsID(c.getInt(c.getColumnIndex("_id")));
                m.setID(c.getInt(c.getColumnIndex("serverid")));
                m.setTsn(c.getString(c.getColumnIndex("tsn")));
                m.setAddTime(c.getString(c.getColumnIndex("addtime")));
                m.setCreatTime(stringTolong(c.getString(c.getColumnIndex("addtime"))));
                m.setType(c.getInt(c.getColumnIndex("type")));
                m.setUrl(c.getString(c.getColumnIndex("url")));
                m.setWebUrl(c.getString(c.getColumnIndex("weburl")));
                m.setAndroidUrl(c.getString(c.getColumnIndex("androidurl")));
                m.setStatus(c.getInt(c.getColumnIndex("status")));
                m.setAudioTime(c.getString(c.getColumnIndex("time")));
                m.setRead(c.getInt(c.getColumnIndex("read")) == 1 ? true : false);
                mlist.add(m);
            }
            // newest page was read in descending order; put it back in ascending order
            for (int i = 0; i < count; i++) {
                slist.add(mlist.get(count - 1 - i));
            }
            c.close();
        } else {
            while (cu.moveToNext()) {
                MyMessage m = new MyMessage();
                m.setsID(cu.getInt(cu.getColumnIndex("_id")));
                m.setID(cu.getInt(cu.getColumnIndex("serverid")));
                m.setTsn(cu.getString(cu.getColumnIndex("tsn")));
                m.setAddTime(cu.getString(cu.getColumnIndex("addtime")));
                m.setCreatTime(stringTolong(cu.getString(cu.getColumnIndex("addtime"))));
                m.setType(cu.getInt(cu.getColumnIndex("type")));
                m.setUrl(cu.getString(cu.getColumnIndex("url")));
                m.setWebUrl(cu.getString(cu.getColumnIndex("weburl")));
                m.setAndroidUrl(cu.getString(cu.getColumnIndex("androidurl")));
                m.setStatus(cu.getInt(cu.getColumnIndex("status")));
                m.setAudioTime(cu.getString(cu.getColumnIndex("time")));
                m.setRead(cu.getInt(cu.getColumnIndex("read")) == 1 ? true : false);
                slist.add(m);
            }
        }
        cu.close();
        return slist;
    }

    public void delCache() {
        // The cutoff is the start of today moved back 29 days and one more second, using SQLite's
        // UTC 'now'. Rows whose adddate is earlier than that are deleted.
        String sql = "DELETE FROM voice WHERE _id in (SELECT _id FROM voice WHERE datetime(adddate) < datetime('now','start of day','-29 day','-1 second'))";
        db.execSQL(sql);
    }

    public void UpdateStatus(int _id, int status) {
        ContentValues cv = new ContentValues();
        cv.put("status", status);
        // Keyed by the local _id, as are UpdateAndroidurl and UpdateRead.
        db.update("voice", cv, "_id = ?", new String[]{String.valueOf(_id)});
    }

    public void UpdateAndroidurl(MyMessage m) {
        ContentValues cv = new ContentValues();
        cv.put("androidurl", m.getAndroidUrl());
        cv.put("status", m.getStatus());
        cv.put("time", m.getAudioTime());
        db.update("voice", cv, "_id = ?",
                new String[]{String.valueOf(m.getsID())});
    }

    public void UpdateRead(MyMessage m) {
        ContentValues cv = new ContentValues();
        // The boolean is stored as 1 or 0, matching the read == 1 test used when loading.
        cv.put("read", m.isRead());
        db.update("voice", cv, "_id = ?",
                new String[]{String.valueOf(m.getsID())});
    }

    public void UpdateVoice(MyMessage m) {
        // Matches on androidurl, so every row sharing that URL gets the new server id, url and
        // weburl.
        ContentValues cv = new ContentValues();
        cv.put("serverid", m.getID());
        cv.put("url", m.getUrl());
        cv.put("weburl", m.getWebUrl());
        db.update("voice", cv, "androidurl = ?",
                new String[]{m.getAndroidUrl()});
    }

    public boolean queryTheCursor(MyMessage m) {
        Log.d("db", "wyt: " + m.getAndroidUrl());
        // A null Android URL, or one made only of spaces, falls back to matching by server id.
        if (m.getAndroidUrl() == null
                || (m.getAndroidUrl().replaceAll(" ", "").equals(""))) {
            Cursor c = db.rawQuery("SELECT * FROM voice WHERE serverid=?",
                    new String[]{String.valueOf(m.getID())});
            Log.d("db", "wyt: " + c.getCount());
            if (c.getCount() == 0) {
                c.close();
                return false;
            } else {
                c.close();
                return true;
            }
        } else {
            // Otherwise a match on either URL counts as present.
            Cursor c = db.rawQuery(
                    "SELECT * FROM voice WHERE weburl=? or androidurl=?",
                    new String[]{String.valueOf(m.getWebUrl()),
                            String.valueOf(m.getAndroidUrl())});
            if (c.getCount() == 0) {
                c.close();
                return false;
            } else {
                c.close();
                return true;
            }
        }
    }

    public boolean queryTheServerid(MyMessage m) {
        Cursor c = db.rawQuery("SELECT * FROM voice WHERE serverid=?",
                new String[]{String.valueOf(m.getID())});
        if (c.getCount() == 0) {
            c.close();
            return false;
        } else {
            c.close();
            return true;
        }
    }

    public void closeDB() {
        // Closes the handle opened in the constructor; every query method of this instance relies
        // on it.
        db.close();
    }

    public boolean isOpen() {
        return db.isOpen();
    }

    @SuppressLint("SimpleDateFormat")
    private Timestamp stringTotimestamp(String time) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy??MM??dd??HH?mm??ss??");
        Timestamp ts = new Timestamp(System.currentTimeMillis());
        try {
            Long t = formatter.parse(time).getTime();
            ts = new Timestamp(t);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return ts;
    }

    @SuppressLint("SimpleDateFormat")
    private Long stringTolong(String time) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy??MM??dd??HH?mm??ss??");
        Long t = System.currentTimeMillis();
        try {
            t = formatter.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return t;
    }

}
