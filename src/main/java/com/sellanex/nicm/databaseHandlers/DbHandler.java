/*
 * Wraps one SQLite file, at schema version 1, behind small typed methods. Each public method opens
 * the database, does its query, insert, replace, update or delete, and closes it again before
 * returning, so no connection is kept between calls. Write methods map their arguments onto
 * ContentValues column by column. Read methods rebuild model objects by cursor position, so each
 * projection's column order must match the indexes its loop reads. Most tables are plain append
 * lists that callers empty with the matching clear method before refilling them. The school table
 * is kept at a single row, and stats keeps one row per key through replace.
 */
package com.sellanex.nicm.databaseHandlers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.sellanex.nicm.dlogic.ChildData;
import com.sellanex.nicm.dlogic.ClassTeacherClassData;
import com.sellanex.nicm.dlogic.NotesData;
import com.sellanex.nicm.dlogic.StatsData;
import com.sellanex.nicm.dlogic.TimeTableData;

import java.util.ArrayList;

/**
 * Local store: the school's API paths, the logged-in user, the children (parent), the classes
 * (teacher), the timetable, the last-seen stats dates (one row per child, the teacher's under ""),
 * reminder notes, and the homework/remarks/marks/attendance caches that login clears.
 */
public class DbHandler extends SQLiteOpenHelper {
    /**
     * Name of the SQLite file. Changing it would start from a new empty database, because
     * SQLiteOpenHelper runs onCreate whenever the named file does not exist yet.
     */
    private static final String DB_NAME = "school_stuff.db";
    /**
     * Fixed column order for the children table, used in three places. It builds the CREATE
     * statement, it gives the keys in addChild (paired by index with the getter array there), and
     * it is the projection in getMyChildrens, whose cursor indexes 0 to 19 assume this order.
     * Adding or moving a column means changing all three in step.
     */
    private static final String[] CHILD_COLUMNS = {"std_div_roll_id", "std_div_id", "std_id", "std_div_name",
            "roll_no", "student_name", "profile_pic_path", "profile_pic", "student_id", "father_name",
            "mother_name", "gender", "dob", "mobile_no", "blood_group", "residential_address", "city_name",
            "state_name", "country_name", "nationality"};
    /**
     * onCreate creates one table for each name here, all with the same three text columns, and
     * each has its own clear method below.
     */
    private static final String[] CACHES = {"homeworks", "remarks", "marks", "attendance"};

    public DbHandler(Context context) {
        super(context, DB_NAME, null, 1);
    }

    /**
     * SQLiteOpenHelper calls this only when the file does not exist yet, on the first
     * getReadableDatabase or getWritableDatabase call. Every table is created here in one pass.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE school (backend TEXT, teacher_api TEXT, parent_api TEXT, principal_api TEXT)");
        db.execSQL("CREATE TABLE users (user_name TEXT, name TEXT, role TEXT)");
        // Joining CHILD_COLUMNS with " TEXT, " and appending a final " TEXT" gives
        // "std_div_roll_id TEXT, std_div_id TEXT, ... nationality TEXT". The autoincrement id is
        // what getMyChildrens orders by.
        db.execSQL("CREATE TABLE children (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + TextUtils.join(" TEXT, ", CHILD_COLUMNS) + " TEXT)");
        db.execSQL("CREATE TABLE classes (std_id TEXT, std_name TEXT, div_id TEXT, div_name TEXT, std_div_id TEXT)");
        // homework_present and remark_present hold the 1 or 0 that addTimeTable writes from
        // booleans. The autoincrement id fixes the order in which getTimeTableOfDay returns a
        // day's lectures.
        db.execSQL("CREATE TABLE timetable (id INTEGER PRIMARY KEY AUTOINCREMENT, weekday TEXT, lecture_no TEXT,"
                + " teacher_id TEXT, standard_name TEXT, standard_div TEXT, subject_name TEXT, start_time TEXT,"
                + " end_time TEXT, std_div_id TEXT, subject_id TEXT, homework_present INTEGER, remark_present INTEGER)");
        // std_div_roll_id is the primary key, so the replace in saveStats overwrites the existing
        // row for a key instead of adding a second one.
        db.execSQL("CREATE TABLE stats (std_div_roll_id TEXT PRIMARY KEY, last_homework_date TEXT, last_notice_date TEXT,"
                + " last_leave_date TEXT, last_event_date TEXT, last_ptc_date TEXT, last_remark_date TEXT)");
        // id increases with each insert, and getAllNotes sorts on it rather than on the date text.
        db.execSQL("CREATE TABLE notes (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, message TEXT, date TEXT)");
        for (String cache : CACHES)
            db.execSQL("CREATE TABLE " + cache + " (std_div_roll_id TEXT, date TEXT, data TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /* School paths */

    public void insertSchoolDetails(String backend, String teacherApi, String parentApi, String principalApi) {
        SQLiteDatabase db = getWritableDatabase();
        // The old row is deleted before the new one is inserted, which keeps school at one row.
        // That is why schoolPath can simply take the first row its cursor returns.
        db.delete("school", null, null);
        ContentValues values = new ContentValues();
        values.put("backend", backend);
        values.put("teacher_api", teacherApi);
        values.put("parent_api", parentApi);
        values.put("principal_api", principalApi);
        db.insert("school", null, values);
        db.close();
    }

    public String getSchoolBackendPath() {
        return schoolPath("backend");
    }

    public String getTeacherApiPath() {
        return schoolPath("teacher_api");
    }

    public String getParentApiPath() {
        return schoolPath("parent_api");
    }

    public String getPrincipalApiPath() {
        return schoolPath("principal_api");
    }

    /**
     * Reads one column of the single school row. It returns "" rather than null when
     * insertSchoolDetails has never run, while a column saved as null still comes back as null
     * from getString.
     */
    private String schoolPath(String column) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.query("school", new String[]{column}, null, null, null, null, null);
        String path = c.moveToFirst() ? c.getString(0) : "";
        c.close();
        db.close();
        return path;
    }

    /* Users */

    public void addUser(String userName, String name, String role) {
        // Rows are only appended, so a caller that wants a single user must call removeAllUsers
        // first.
        ContentValues values = new ContentValues();
        values.put("user_name", userName);
        values.put("name", name);
        values.put("role", role);
        insert("users", values);
    }

    public void removeAllUsers() {
        clear("users");
    }

    /* Children */

    public void addChild(ChildData child) {
        // The getter values are in exactly the order of CHILD_COLUMNS. The loop pairs v[i] with
        // CHILD_COLUMNS[i], so reordering either array stores fields under the wrong column
        // without any error.
        String[] v = {child.getStd_div_roll_id(), child.getStd_div_id(), child.getStd_id(), child.getStd_div_name(),
                child.getRoll_no(), child.getStudent_name(), child.getProfile_pic_path(), child.getProfile_pic(),
                child.getStudent_id(), child.getFather_name(), child.getMother_name(), child.getGender(), child.getDob(),
                child.getMobile_no(), child.getBlood_group(), child.getResidential_address(), child.getCity_name(),
                child.getState_name(), child.getCountry_name(), child.getNationality()};
        ContentValues values = new ContentValues();
        for (int i = 0; i < CHILD_COLUMNS.length; i++)
            values.put(CHILD_COLUMNS[i], v[i]);
        insert("children", values);
    }

    public ArrayList<ChildData> getMyChildrens() {
        ArrayList<ChildData> children = new ArrayList<ChildData>();
        SQLiteDatabase db = getReadableDatabase();
        // Ordering by the autoincrement id returns children in the order addChild stored them.
        // Cursor index n holds CHILD_COLUMNS[n], for example 0 is std_div_roll_id and 19 is
        // nationality.
        Cursor c = db.query("children", CHILD_COLUMNS, null, null, null, null, "id");
        while (c.moveToNext()) {
            ChildData child = new ChildData();
            child.setStd_div_roll_id(c.getString(0));
            child.setStd_div_id(c.getString(1));
            child.setStd_id(c.getString(2));
            child.setStd_div_name(c.getString(3));
            child.setRoll_no(c.getString(4));
            child.setStudent_name(c.getString(5));
            child.setProfile_pic_path(c.getString(6));
            child.setProfile_pic(c.getString(7));
            child.setStudent_id(c.getString(8));
            child.setFather_name(c.getString(9));
            child.setMother_name(c.getString(10));
            child.setGender(c.getString(11));
            child.setDob(c.getString(12));
            child.setMobile_no(c.getString(13));
            child.setBlood_group(c.getString(14));
            child.setResidential_address(c.getString(15));
            child.setCity_name(c.getString(16));
            child.setState_name(c.getString(17));
            child.setCountry_name(c.getString(18));
            child.setNationality(c.getString(19));
            children.add(child);
        }
        c.close();
        db.close();
        return children;
    }

    public void updateProfilePic(String studentId, String profilePic) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("profile_pic", profilePic);
        // Changes profile_pic on every row whose student_id matches and leaves profile_pic_path as
        // it is. When nothing matches, no row changes and no error is raised.
        db.update("children", values, "student_id = ?", new String[]{studentId});
        db.close();
    }

    public void deleteChildrens() {
        clear("children");
    }

    /* Teacher's classes */

    public void addClass(ClassTeacherClassData classData) {
        ContentValues values = new ContentValues();
        values.put("std_id", classData.getStd_id());
        values.put("std_name", classData.getStd_name());
        values.put("div_id", classData.getDiv_id());
        values.put("div_name", classData.getDiv_name());
        values.put("std_div_id", classData.getStd_div_id());
        insert("classes", values);
    }

    /** The standard id of the stored class with this std-div id, 0 when it is not stored. */
    public int getStandardId(String stdDivId) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.query("classes", new String[]{"std_id"}, "std_div_id = ?", new String[]{stdDivId}, null, null, null);
        // std_id is stored as TEXT and read with getInt, so SQLite converts it: "7" gives 7. When
        // several rows share the std-div id, the first row the cursor returns wins.
        int stdId = c.moveToFirst() ? c.getInt(0) : 0;
        c.close();
        db.close();
        return stdId;
    }

    public ArrayList<ClassTeacherClassData> getMyClasses() {
        ArrayList<ClassTeacherClassData> classes = new ArrayList<ClassTeacherClassData>();
        SQLiteDatabase db = getReadableDatabase();
        // The classes table has no id column of its own, so the implicit rowid gives insertion
        // order.
        Cursor c = db.query("classes", new String[]{"std_id", "std_name", "div_id", "div_name", "std_div_id"},
                null, null, null, null, "rowid");
        while (c.moveToNext()) {
            ClassTeacherClassData classData = new ClassTeacherClassData();
            classData.setStd_id(c.getString(0));
            classData.setStd_name(c.getString(1));
            classData.setDiv_id(c.getString(2));
            classData.setDiv_name(c.getString(3));
            classData.setStd_div_id(c.getString(4));
            classes.add(classData);
        }
        c.close();
        db.close();
        return classes;
    }

    public void clearAllClass() {
        clear("classes");
    }

    /* Timetable */

    public void addTimeTable(TimeTableData t) {
        ContentValues values = new ContentValues();
        values.put("weekday", t.getWeekdayName());
        values.put("lecture_no", t.getLecture_no());
        values.put("teacher_id", t.getTeacherId());
        values.put("standard_name", t.getStandardName());
        values.put("standard_div", t.getStandardDiv());
        values.put("subject_name", t.getSubjectName());
        values.put("start_time", t.getStartTime());
        values.put("end_time", t.getEndTime());
        values.put("std_div_id", t.getStdDivId());
        values.put("subject_id", t.getSubjectId());
        // Booleans are stored as 1 or 0 and turned back by the == 1 checks in getTimeTableOfDay.
        values.put("homework_present", t.getHomewrok_present() ? 1 : 0);
        values.put("remark_present", t.getRemark_present() ? 1 : 0);
        insert("timetable", values);
    }

    /** The lectures stored for a weekday (a tab_bar name, e.g. "Monday"), in the server's order. */
    public ArrayList<TimeTableData> getTimeTableOfDay(String weekdayName) {
        ArrayList<TimeTableData> lectures = new ArrayList<TimeTableData>();
        SQLiteDatabase db = getReadableDatabase();
        // The weekday match is an exact text comparison, so the name must have the same spelling
        // and case that addTimeTable stored.
        Cursor c = db.query("timetable", new String[]{"weekday", "lecture_no", "teacher_id", "standard_name",
                        "standard_div", "subject_name", "start_time", "end_time", "std_div_id", "subject_id",
                        "homework_present", "remark_present"},
                "weekday = ?", new String[]{weekdayName}, null, null, "id");
        while (c.moveToNext()) {
            TimeTableData t = new TimeTableData();
            t.setWeekdayName(c.getString(0));
            t.setLecture_no(c.getString(1));
            t.setTeacherId(c.getString(2));
            t.setStandardName(c.getString(3));
            t.setStandardDiv(c.getString(4));
            t.setSubjectName(c.getString(5));
            t.setStartTime(c.getString(6));
            t.setEndTime(c.getString(7));
            t.setStdDivId(c.getString(8));
            t.setSubjectId(c.getString(9));
            t.setHomewrok_present(c.getInt(10) == 1);
            t.setRemark_present(c.getInt(11) == 1);
            lectures.add(t);
        }
        c.close();
        db.close();
        return lectures;
    }

    public void deleteTimeTables() {
        clear("timetable");
    }

    /* Last-seen stats dates */

    public void updateStats(StatsData statsData) {
        // The teacher's figures use the fixed key "" in both updateStats and getStats, so those
        // two methods always meet the same row.
        saveStats("", statsData);
    }

    public StatsData getStats() {
        return readStats("");
    }

    public void updateStatsForStudent(StatsData statsData) {
        // The row key is taken from the object's own std_div_roll_id, so it must be set before the
        // call. Saving again for the same id replaces the earlier row.
        saveStats(statsData.getStd_div_roll_id(), statsData);
    }

    public StatsData getStatsForStudent(String stdDivRollId) {
        return readStats(stdDivRollId);
    }

    /**
     * Null dates become "" before storage, so readStats gives the same blank for a date never sent
     * as for a row never stored. replace rewrites all six dates on every call, so saving a
     * StatsData with only one date set blanks the other five.
     */
    private void saveStats(String key, StatsData s) {
        ContentValues values = new ContentValues();
        values.put("std_div_roll_id", key);
        values.put("last_homework_date", orBlank(s.getLast_homework_date()));
        values.put("last_notice_date", orBlank(s.getLast_notice_date()));
        values.put("last_leave_date", orBlank(s.getLast_leave_date()));
        values.put("last_event_date", orBlank(s.getLast_event_date()));
        values.put("last_ptc_date", orBlank(s.getLast_ptc_date()));
        values.put("last_remark_date", orBlank(s.getLast_remark_date()));
        SQLiteDatabase db = getWritableDatabase();
        db.replace("stats", null, values);
        db.close();
    }

    /** The stored dates for the key; "" for each date when none is stored. */
    private StatsData readStats(String key) {
        StatsData s = new StatsData();
        // The key is copied onto the result even when no row exists, so callers always get back
        // the id they asked for.
        s.setStd_div_roll_id(key);
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.query("stats", new String[]{"last_homework_date", "last_notice_date", "last_leave_date",
                "last_event_date", "last_ptc_date", "last_remark_date"}, "std_div_roll_id = ?", new String[]{key}, null, null, null);
        // found decides all six fields at once. With no row every date is "", and with a row each
        // date comes from its position in the projection above.
        boolean found = c.moveToFirst();
        s.setLast_homework_date(found ? c.getString(0) : "");
        s.setLast_notice_date(found ? c.getString(1) : "");
        s.setLast_leave_date(found ? c.getString(2) : "");
        s.setLast_event_date(found ? c.getString(3) : "");
        s.setLast_ptc_date(found ? c.getString(4) : "");
        s.setLast_remark_date(found ? c.getString(5) : "");
        c.close();
        db.close();
        return s;
    }

    private static String orBlank(String value) {
        return value == null ? "" : value;
    }

    public void clearAllStats() {
        clear("stats");
    }

    /* Reminder notes */

    public void addNote(NotesData note) {
        ContentValues values = new ContentValues();
        values.put("title", note.getTitle());
        values.put("message", note.getMessage());
        values.put("date", note.getDate());
        insert("notes", values);
    }

    /** All notes, newest first. */
    public ArrayList<NotesData> getAllNotes() {
        ArrayList<NotesData> notes = new ArrayList<NotesData>();
        SQLiteDatabase db = getReadableDatabase();
        // "id DESC" puts the most recently inserted note first, whatever date text is stored with
        // it.
        Cursor c = db.query("notes", new String[]{"title", "message", "date"}, null, null, null, null, "id DESC");
        while (c.moveToNext()) {
            NotesData note = new NotesData();
            note.setTitle(c.getString(0));
            note.setMessage(c.getString(1));
            note.setDate(c.getString(2));
            notes.add(note);
        }
        c.close();
        db.close();
        return notes;
    }

    public void clearAllNotes() {
        clear("notes");
    }

    /* Caches cleared at login */

    public void clearAllHomeworks() {
        clear("homeworks");
    }

    public void clearAllRemarks() {
        clear("remarks");
    }

    public void clearMarks() {
        clear("marks");
    }

    public void clearAttendance() {
        clear("attendance");
    }

    /**
     * Shared by the add methods: one open, one insert and one close per call, so adding many rows
     * reopens the database for each row.
     */
    private void insert(String table, ContentValues values) {
        SQLiteDatabase db = getWritableDatabase();
        db.insert(table, null, values);
        db.close();
    }

    /**
     * A null where clause deletes every row but keeps the table and its schema.
     */
    private void clear(String table) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(table, null, null);
        db.close();
    }
}
