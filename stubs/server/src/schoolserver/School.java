package schoolserver;

import com.google.gson.annotations.SerializedName;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** One school of the seed file (stubs/server/data/seed.json, format in its "about"), plus what requests stored since start. */
class School {
    static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    static final String[] DAYS = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};

    static class Person { int id; String user, password, name, profilePic; List<Integer> children = new ArrayList<>(); }
    static class Named { int id; String name; }
    static class Period { int no; String start, end; }
    static class Clazz {
        int id, standardId, divisionId, sectionId, classTeacher; String standardName, divisionName;
        Map<String, Integer> subjects = new HashMap<>();          // subject id -> teacher id
        Map<String, List<Integer>> timetable = new HashMap<>();    // weekday -> subject id per period, null = free
        String name() { return standardName + " " + divisionName; }
    }
    static class Student {
        int rollId, studentId, classId, rollNo; String name, fatherName, motherName, gender, dob, mobile, bloodGroup, profilePic;
        Map<String, String> address = new HashMap<>();
    }
    static class Mark { int roll; Integer subject; String day, status; }
    static class LeaveRec { int id, roll, ack; String from, to, reason, created; }
    static class Post { String title, date, posted, text; List<String> images = new ArrayList<>(); }
    static class Note {
        @SerializedName("class") int cls; Integer roll, teacher; String subject, date, text; List<String> attachments = new ArrayList<>();
        transient LocalDateTime at;
    }
    static class Msg {
        int id, from; String kind, subject, text, date; transient LocalDateTime at;
        List<Integer> classes = new ArrayList<>(), students = new ArrayList<>(); List<String> attachments = new ArrayList<>();
    }
    static class Exam { int id, outOf; String name, start, time; }
    static class ExamMarks { int roll, exam; List<Integer> marks = new ArrayList<>(); }
    static class FeeHead { String head; int amount; List<String> months; }
    static class Payment { int roll; List<Integer> months = new ArrayList<>(); String date, mode, receipt; }

    String code, name, logo, principalName, address, email, phone, website, channel, ftpUser, ftpPassword;
    Person principal;
    List<Person> teachers = new ArrayList<>(), parents = new ArrayList<>();
    List<Named> subjects = new ArrayList<>(), sections = new ArrayList<>(), groups = new ArrayList<>();
    List<Period> periods = new ArrayList<>();
    List<Clazz> classes = new ArrayList<>();
    List<Student> students = new ArrayList<>();
    int attendanceFrom;
    List<Mark> attendance = new ArrayList<>();
    List<LeaveRec> leaves = new ArrayList<>();
    List<Post> events = new ArrayList<>(), notices = new ArrayList<>(), holidays = new ArrayList<>(), gallery = new ArrayList<>();
    List<Note> homework = new ArrayList<>(), remarks = new ArrayList<>(), feedback = new ArrayList<>();
    List<Msg> messages = new ArrayList<>();
    List<Exam> exams = new ArrayList<>();
    List<ExamMarks> marks = new ArrayList<>();
    List<FeeHead> feeHeads = new ArrayList<>();
    List<Payment> payments = new ArrayList<>();

    transient LocalDate today = LocalDate.now();
    transient Map<String, String> tokens = new HashMap<>();
    transient List<Map<String, Object>> bugReports = new ArrayList<>();
    private transient Map<String, String> marked;

    // ---- dates: "-3", "+2", "0" are day offsets from the start day, "m-1/5" the 5th of last month, "2025-01-31" absolute
    LocalDate day(String spec) {
        spec = spec.trim();
        if (spec.startsWith("m")) {
            int slash = spec.indexOf('/');
            YearMonth ym = YearMonth.from(today).plusMonths(Integer.parseInt(spec.substring(1, slash)));
            return ym.atDay(Math.min(Integer.parseInt(spec.substring(slash + 1)), ym.lengthOfMonth()));
        }
        return spec.length() == 10 ? LocalDate.parse(spec) : today.plusDays(Integer.parseInt(spec));
    }
    String dmy(String spec) { return day(spec).format(DMY); }
    LocalDateTime stamp(String spec, LocalDateTime at) { return at != null ? at : day(spec).atStartOfDay(); }
    static String weekday(LocalDate d) { return d.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH); }
    /** The month asked for; without a year, its latest occurrence that is not in the future. */
    YearMonth month(Integer month, Integer year) {
        if (month == null || month < 1 || month > 12) return YearMonth.from(today);
        return YearMonth.of(year != null ? year : month > today.getMonthValue() ? today.getYear() - 1 : today.getYear(), month);
    }
    /** Academic year June..May containing today. */
    YearMonth feeMonth(String monthName) {
        for (int m = 1; m <= 12; m++)
            if (java.time.Month.of(m).getDisplayName(TextStyle.FULL, Locale.ENGLISH).equalsIgnoreCase(monthName)) {
                int start = today.getMonthValue() >= 6 ? today.getYear() : today.getYear() - 1;
                return YearMonth.of(m >= 6 ? start : start + 1, m);
            }
        return null;
    }

    // ---- lookups
    Person user(List<Person> in, String user) {
        for (Person p : in) if (p.user.equalsIgnoreCase(user)) return p;
        return null;
    }
    Person teacher(Integer id) {
        for (Person p : teachers) if (id != null && p.id == id) return p;
        return null;
    }
    Clazz clazz(Integer id) {
        for (Clazz c : classes) if (id != null && c.id == id) return c;
        return null;
    }
    Student student(Integer rollId) {
        for (Student s : students) if (rollId != null && s.rollId == rollId) return s;
        return null;
    }
    Student studentById(Integer studentId) {
        for (Student s : students) if (studentId != null && s.studentId == studentId) return s;
        return null;
    }
    List<Student> studentsOf(int classId) {
        List<Student> r = new ArrayList<>();
        for (Student s : students) if (s.classId == classId) r.add(s);
        return r;
    }
    String subjectName(Integer id) {
        for (Named n : subjects) if (id != null && n.id == id) return n.name;
        return "";
    }
    List<Clazz> classTeacherOf(int teacherId) {
        List<Clazz> r = new ArrayList<>();
        for (Clazz c : classes) if (c.classTeacher == teacherId) r.add(c);
        return r;
    }
    boolean teaches(int teacherId, Clazz c) { return c.classTeacher == teacherId || c.subjects.containsValue(teacherId); }
    Period period(int index) { return index < periods.size() ? periods.get(index) : periods.get(periods.size() - 1); }
    int nextMessageId() {
        int id = 0;
        for (Msg m : messages) id = Math.max(id, m.id);
        return id + 1;
    }

    // ---- timetable and attendance
    /** Subject id per period of class c on weekday (null entries are free periods). */
    List<Integer> plan(Clazz c, String weekday) {
        List<Integer> p = c.timetable.get(weekday);
        return p == null ? new ArrayList<Integer>() : p;
    }
    /** Subject ids of the lectures held in class c on day d (only days from attendanceFrom to today count). */
    List<Integer> lecturesHeld(Clazz c, LocalDate d) {
        List<Integer> r = new ArrayList<>();
        if (d.isBefore(today.plusDays(attendanceFrom)) || d.isAfter(today)) return r;
        for (Integer s : plan(c, weekday(d))) if (s != null) r.add(s);
        return r;
    }
    private String marked(int roll, LocalDate d, Integer subject) {
        if (marked == null) {
            marked = new HashMap<>();
            for (Mark m : attendance) marked.put(m.roll + "|" + day(m.day) + "|" + m.subject, m.status);
        }
        return marked.get(roll + "|" + d + "|" + subject);
    }
    /** Present, Absent, Late or HD for the whole day. */
    String dayStatus(int roll, LocalDate d) {
        String s = marked(roll, d, null);
        if (s != null) return s;
        for (LeaveRec l : leaves) if (l.roll == roll && !d.isBefore(day(l.from)) && !d.isAfter(day(l.to))) return "Absent";
        return "Present";
    }
    String lectureStatus(int roll, LocalDate d, int subject) {
        String s = marked(roll, d, subject);
        return s != null ? s : dayStatus(roll, d);
    }
    static int kind(String status) {
        switch (status) { case "Absent": return 1; case "Late": return 2; case "HD": return 3; default: return 0; }
    }
    /** Counts {P, A, L, HD, lectures} over the lectures of class c (of one subject, or all) on the days from..to. */
    int[] classTally(Clazz c, LocalDate from, LocalDate to, Integer subject) {
        int[] t = new int[5];
        for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1))
            for (int s : lecturesHeld(c, d)) {
                if (subject != null && s != subject) continue;
                t[4]++;
                for (Student st : studentsOf(c.id)) t[kind(lectureStatus(st.rollId, d, s))]++;
            }
        return t;
    }
    static double pct(int n, int total) { return total == 0 ? 0 : Math.round(n * 1000.0 / total) / 10.0; }
    static LocalDate mondayOf(LocalDate d) { return d.minusDays(d.getDayOfWeek().getValue() - DayOfWeek.MONDAY.getValue()); }
}
