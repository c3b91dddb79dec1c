/*
 * Registers handlers on SchoolServer, under role letters and paths, that build timetables, subject
 * lists, dashboard counts, attendance tallies, leave lists, marks, results and exam schedules from
 * the class plans and records held by School. Timetables come from School.plan and School.period
 * for each weekday in School.DAYS. Attendance figures come from School.lecturesHeld, classTally,
 * lectureStatus and dayStatus, walked day by day over a month or over the attendance range.
 * Handlers sort only the lists they build themselves, and each result is returned as a map, or a
 * list of maps, made with map().
 */
package schoolserver;

import schoolserver.School.Clazz;
import schoolserver.School.Exam;
import schoolserver.School.ExamMarks;
import schoolserver.School.LeaveRec;
import schoolserver.School.Msg;
import schoolserver.School.Note;
import schoolserver.School.Period;
import schoolserver.School.Student;
import schoolserver.SchoolServer.Req;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import static schoolserver.School.pct;
import static schoolserver.SchoolServer.map;

/** Timetables, classes and subjects, attendance, leaves, the teacher dashboard, class reports, exams and marks. */
class ClassApi {
    static void register(SchoolServer srv) {
        srv.on("t", "TeacherTimetable/Get", (s, q) -> teacherTimetable(s, q.i("tchrId")));
        srv.on("p", "ParentTimetable/Get", ClassApi::classTimetable);
        srv.on("t", "MySubject/ClassTeacherClasses", ClassApi::classTeacherClasses);
        srv.on("t", "ClassSubject/List", ClassApi::classSubjects);
        srv.on("p", "MySubject/StudentSubjects", ClassApi::studentSubjects);
        srv.on("t", "Account/Dashboard", ClassApi::dashboard);
        srv.on("t", "Attendance/PastAttendance", ClassApi::pastAttendance);
        srv.on("t", "Leave/MonthWise", ClassApi::monthLeaves);
        srv.on("p", "Attendance/MonthSubjectAttendance", ClassApi::monthSubjectAttendance);
        srv.on("p", "Attendance/StudentMonthlyCounts", ClassApi::studentMonthly);
        srv.on("p", "Attendance/StudentMonthlyStatus", ClassApi::studentMonthly);
        srv.on("t", "Report/ClassMonths", ClassApi::classMonths);
        srv.on("t", "Report/StudentMonth", ClassApi::studentMonth);
        srv.on("p", "Report/Marks", ClassApi::marks);
        srv.on("p", "Exam/Results", ClassApi::results);
        srv.on("t", "Exam/TimeTable", ClassApi::examTimetable);
    }

    /** T1 Timetable and T5: the teacher's lectures per weekday; gaps between lectures are free periods (SubjectId null). */
    static Object teacherTimetable(School s, Integer teacherId) {
        Map<String, Object> week = map();
        for (String day : School.DAYS) {
            Object[] slots = new Object[s.periods.size()];
            int first = -1, last = -1;
            for (Clazz c : s.classes) {
                List<Integer> plan = s.plan(c, day);
                for (int p = 0; p < plan.size() && p < slots.length; p++) {
                    Integer subj = plan.get(p);
                    if (subj == null || teacherId == null || !teacherId.equals(c.subjects.get(subj.toString()))) continue;
                    slots[p] = lecture(s, p, teacherId, c, subj);
                    if (first < 0 || p < first) first = p;
                    last = Math.max(last, p);
                }
            }
            List<Object> lectures = new ArrayList<>();
            for (int p = Math.max(first, 0); p <= last; p++) lectures.add(slots[p] != null ? slots[p] : lecture(s, p, null, null, null));
            week.put(day, lectures);
        }
        return week;
    }

    private static Map<String, Object> lecture(School s, int p, Integer teacherId, Clazz c, Integer subj) {
        Period per = s.period(p);
        return map("LectureNoId", per.no, "TeacherId", teacherId, "StandardName", c == null ? "" : c.standardName,
                "DivisionName", c == null ? "" : c.divisionName, "SubjectName", subj == null ? "Free Period" : s.subjectName(subj),
                "StartTime", per.start, "EndTime", per.end, "StadDivId", c == null ? null : c.id, "SubjectId", subj);
    }

    /** P3: the class's week; the flags tell whether homework / a remark exists for that subject on that day of this week. */
    static Object classTimetable(School s, Req q) {
        Clazz c = s.clazz(q.i("StdDivId"));
        Integer roll = q.i("StdDivRollId");
        if (c == null && s.student(roll) != null) c = s.clazz(s.student(roll).classId);
        Map<String, Object> week = map();
        LocalDate monday = School.mondayOf(s.today);
        for (int d = 0; d < School.DAYS.length; d++) {
            List<Object> lectures = new ArrayList<>();
            if (c != null) {
                List<Integer> plan = s.plan(c, School.DAYS[d]);
                for (int p = 0; p < plan.size(); p++) {
                    Integer subj = plan.get(p);
                    Period per = s.period(p);
                    String name = subj == null ? "Free Period" : s.subjectName(subj);
                    LocalDate date = monday.plusDays(d);
                    lectures.add(map("LectureNoId", per.no, "TeacherId", subj == null ? null : c.subjects.get(subj.toString()),
                            "SubjectName", name, "StartTime", per.start, "EndTime", per.end, "SubjectId", subj,
                            "HomeworkFlag", subj != null && has(s, s.homework, c.id, null, name, date),
                            "RemarkFlag", subj != null && has(s, s.remarks, c.id, roll, name, date)));
                }
            }
            week.put(School.DAYS[d], lectures);
        }
        return week;
    }

    private static boolean has(School s, List<Note> notes, int cls, Integer roll, String subject, LocalDate date) {
        for (Note n : notes)
            if (n.cls == cls && (n.roll == null || n.roll.equals(roll)) && subject.equalsIgnoreCase(n.subject) && s.day(n.date).equals(date))
                return true;
        return false;
    }

    /** T3: classes the teacher is class teacher of. */
    static Object classTeacherClasses(School s, Req q) {
        List<Object> r = new ArrayList<>();
        Integer id = q.i("teacherId");
        for (Clazz c : s.classes)
            if (id != null && c.classTeacher == id)
                r.add(map("standardId", c.standardId, "StandardName", c.standardName, "DivisionId", c.divisionId,
                        "DivisionName", c.divisionName, "StadDivId", c.id));
        return r;
    }

    /** T8: every class and subject the teacher teaches. */
    static Object classSubjects(School s, Req q) {
        List<Object> r = new ArrayList<>();
        Integer id = q.i("teacherId");
        for (Clazz c : s.classes)
            for (Map.Entry<String, Integer> e : c.subjects.entrySet())
                if (e.getValue().equals(id))
                    r.add(map("subjectId", Integer.valueOf(e.getKey()), "SubjectName", s.subjectName(Integer.valueOf(e.getKey())),
                            "StadDivId", c.id, "StandardName", c.standardName, "DivisionName", c.divisionName));
        return r;
    }

    /** N10. */
    static Object studentSubjects(School s, Req q) {
        List<Object> r = new ArrayList<>();
        Clazz c = s.clazz(q.i("StdDivId"));
        if (c != null) for (Map.Entry<String, Integer> e : c.subjects.entrySet())
            r.add(map("Subject", s.subjectName(Integer.valueOf(e.getKey())), "Teacher", s.teacher(e.getValue()).name));
        return r;
    }

    /** T6: date is yyyy-M-d or yyyy-MM-dd; attendance is for the classes the teacher is class teacher of. */
    static Object dashboard(School s, Req q) {
        Integer tid = q.i("tchrid");
        LocalDate date = s.today;
        String[] ymd = q.s("date").split("-");
        if (ymd.length == 3) date = LocalDate.of(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2].split("[T ]")[0]));
        List<Object> monthly = new ArrayList<>(), daily = new ArrayList<>();
        for (Clazz c : s.classTeacherOf(tid == null ? -1 : tid)) {
            monthly.add(monthRow(s, c, YearMonth.from(date)));
            int n = s.studentsOf(c.id).size();
            List<Integer> held = new ArrayList<>();
            for (int subj : s.lecturesHeld(c, date)) if (!held.contains(subj)) held.add(subj);
            for (int subj : held) {
                int[] t = s.classTally(c, date, date, subj);
                int all = t[0] + t[1] + t[2] + t[3];
                daily.add(map("Standard_Mapping_DivisionId", c.id, "SubjectName", s.subjectName(subj), "P", pct(t[0], all),
                        "A", pct(t[1], all), "L", t[2], "HD", t[3], "NoOfStudent", n));
            }
        }
        int hw = 0, rm = 0, pm = 0;
        for (Note x : s.homework) if (tid != null && tid.equals(x.teacher) && s.day(x.date).equals(date)) hw++;
        for (Note x : s.remarks) if (tid != null && tid.equals(x.teacher) && s.day(x.date).equals(date)) rm++;
        for (Msg m : s.messages) if (m.kind.equals("principal") && BoardApi.toTeacher(s, m, tid) && s.day(m.date).equals(date)) pm++;
        return map("HomeworkCount", hw, "RemarkCount", rm, "PrincipalMessage", pm, "MonthlyAttendance", monthly,
                "Attendance", daily, "Gallery", BoardApi.albums(s));
    }

    /** A month's bar of class c (T6 MonthlyAttendance, N16), over the lectures held in that month up to today. */
    static Map<String, Object> monthRow(School s, Clazz c, YearMonth ym) {
        int[] t = s.classTally(c, ym.atDay(1), ym.atEndOfMonth(), null);
        int all = t[0] + t[1] + t[2] + t[3];
        return map("Standard_Mapping_DivisionId", c.id, "Total_Lectures", t[4], "P_Percent", pct(t[0], all), "A_Percent", pct(t[1], all),
                "L_Percent", pct(t[2], all), "HD_Percent", pct(t[3], all), "NoOfStudent", s.studentsOf(c.id).size(),
                "Month", ym.getMonth().getDisplayName(TextStyle.FULL, Locale.ENGLISH), "Year", ym.getYear());
    }

    /** N16: one bar per month from the first month with attendance to this month. */
    static Object classMonths(School s, Req q) {
        List<Object> r = new ArrayList<>();
        Clazz c = s.clazz(q.i("stanDivId"));
        if (c != null)
            for (YearMonth ym = YearMonth.from(s.today.plusDays(s.attendanceFrom)); !ym.isAfter(YearMonth.from(s.today)); ym = ym.plusMonths(1))
                r.add(monthRow(s, c, ym));
        return r;
    }

    /** N17: per student the days of the month by day status. */
    static Object studentMonth(School s, Req q) {
        List<Object> r = new ArrayList<>();
        Clazz c = s.clazz(q.i("stanDivId"));
        if (c == null) return r;
        YearMonth ym = s.month(q.i("month"), q.i("year"));
        for (Student st : s.studentsOf(c.id)) {
            int[] t = new int[4];
            for (LocalDate d = ym.atDay(1); !d.isAfter(ym.atEndOfMonth()); d = d.plusDays(1))
                if (!s.lecturesHeld(c, d).isEmpty()) t[School.kind(s.dayStatus(st.rollId, d))]++;
            r.add(map("StdDivRollId", st.rollId, "StudentName", st.name, "RollNo", st.rollNo, "P", t[0], "A", t[1], "L", t[2], "HD", t[3]));
        }
        return r;
    }

    /** T9: the lectures of that subject held in that class by that teacher, oldest first. */
    static Object pastAttendance(School s, Req q) {
        List<Object> r = new ArrayList<>();
        Clazz c = s.clazz(q.i("StandardDivId"));
        Integer subj = q.i("SubjectID"), tid = q.i("Teacher_RegistrationID");
        if (c == null || subj == null || tid == null || !tid.equals(c.subjects.get(subj.toString()))) return r;
        for (LocalDate d = s.today.plusDays(s.attendanceFrom); !d.isAfter(s.today); d = d.plusDays(1)) {
            List<Integer> plan = s.lecturesHeld(c, d).isEmpty() ? new ArrayList<Integer>() : s.plan(c, School.weekday(d));
            for (int p = 0; p < plan.size(); p++)
                if (subj.equals(plan.get(p))) {
                    String[] st = s.period(p).start.split(" "), en = s.period(p).end.split(" ");
                    r.add(map("AttendanceDate", d + "T00:00:00", "StartTime", st[0], "EndTime", en[0], "StartTimeAMPM", s.period(p).start, "EndtTimeAMPM", s.period(p).end));
                }
        }
        return r;
    }

    /** T10: per day of the month, the leaves of the class's students covering it. */
    static Object monthLeaves(School s, Req q) {
        Clazz c = s.clazz(q.i("stanDivId"));
        YearMonth ym = s.month(q.i("month"), q.i("year"));
        TreeMap<LocalDate, List<Object>> days = new TreeMap<>();
        if (c != null) for (LeaveRec l : s.leaves) {
            Student st = s.student(l.roll);
            if (st.classId != c.id) continue;
            for (LocalDate d = s.day(l.from); !d.isAfter(s.day(l.to)); d = d.plusDays(1)) {
                if (!YearMonth.from(d).equals(ym)) continue;
                String[] nm = st.name.split(" ", 2);
                if (!days.containsKey(d)) days.put(d, new ArrayList<>());
                days.get(d).add(map("LeaveApplicationId", l.id, "RollNo", st.rollNo, "FirstName", nm[0], "FatherName", st.fatherName.split(" ")[0],
                        "LastName", nm.length > 1 ? nm[1] : "", "LeaveReason", l.reason, "FromDate", s.dmy(l.from), "ToDate", s.dmy(l.to),
                        "StandardName", c.standardName, "DivisionName", c.divisionName, "Acknowledge", l.ack));
            }
        }
        List<Object> r = new ArrayList<>();
        for (Map.Entry<LocalDate, List<Object>> e : days.entrySet()) r.add(map("Date", e.getKey().format(School.DMY), "list", e.getValue()));
        return r;
    }

    /** P5: per subject of the student's class, the month's lectures (month without year: latest not in the future). */
    static Object monthSubjectAttendance(School s, Req q) {
        List<Object> r = new ArrayList<>();
        Student st = s.studentById(q.i("sid"));
        if (st == null) return r;
        Clazz c = s.clazz(st.classId);
        YearMonth ym = s.month(q.i("month"), q.i("year"));
        for (String key : c.subjects.keySet()) {
            int subj = Integer.parseInt(key), total = 0, absent = 0;
            for (LocalDate d = ym.atDay(1); !d.isAfter(ym.atEndOfMonth()); d = d.plusDays(1))
                for (int x : s.lecturesHeld(c, d))
                    if (x == subj) { total++; if (s.lectureStatus(st.rollId, d, subj).equals("Absent")) absent++; }
            r.add(map("SubjectID", subj, "SubjectName", s.subjectName(subj), "Present", total - absent, "Absent", absent,
                    "TotalLectures", total, "AbsentPercentage", pct(absent, total), "PresentPercentage", pct(total - absent, total)));
        }
        return r;
    }

    /** P6 and P7: one row per school day of the month with lecture counts (Late and HD count as present) and the day status. */
    static Object studentMonthly(School s, Req q) {
        List<Object> r = new ArrayList<>();
        Student st = s.student(q.i("StdDivRollId"));
        if (st == null) return r;
        Clazz c = s.clazz(st.classId);
        YearMonth ym = s.month(q.i("month"), q.i("year"));
        for (LocalDate d = ym.atDay(1); !d.isAfter(ym.atEndOfMonth()); d = d.plusDays(1)) {
            List<Integer> held = s.lecturesHeld(c, d);
            if (held.isEmpty()) continue;
            int absent = 0;
            for (int subj : held) if (s.lectureStatus(st.rollId, d, subj).equals("Absent")) absent++;
            r.add(map("ADate", d.format(School.DMY), "Status", s.dayStatus(st.rollId, d), "Total", held.size(),
                    "Present", held.size() - absent, "Absent", absent));
        }
        return r;
    }

    /** N9. */
    static Object marks(School s, Req q) {
        List<Object> r = new ArrayList<>();
        Student st = s.student(q.i("StdDivRollId"));
        if (st == null) return r;
        List<String> subjects = new ArrayList<>(s.clazz(st.classId).subjects.keySet());
        for (ExamMarks m : s.marks)
            if (m.roll == st.rollId) {
                Exam e = exam(s, m.exam);
                for (int i = 0; i < m.marks.size() && i < subjects.size(); i++)
                    r.add(map("Exam", e.name, "Subject", s.subjectName(Integer.valueOf(subjects.get(i))), "Marks", m.marks.get(i), "OutOf", e.outOf));
            }
        return r;
    }

    /** N11: Pass when every subject has at least 35 %. */
    static Object results(School s, Req q) {
        List<Object> r = new ArrayList<>();
        Student st = s.student(q.i("StdDivRollId"));
        if (st != null) for (ExamMarks m : s.marks)
            if (m.roll == st.rollId) {
                Exam e = exam(s, m.exam);
                int sum = 0;
                boolean pass = true;
                for (int x : m.marks) { sum += x; pass &= x * 100 >= 35 * e.outOf; }
                r.add(map("Exam", e.name, "Date", s.dmy(e.start), "Result", pass ? "Pass" : "Fail", "Percentage", pct(sum, e.outOf * m.marks.size())));
            }
        return r;
    }

    /** N12: the papers of the teacher's subjects; the n-th subject of a class is written n days after the exam starts. */
    static Object examTimetable(School s, Req q) {
        List<Object[]> rows = new ArrayList<>();
        Integer tid = q.i("teacherId");
        for (Exam e : s.exams)
            for (Clazz c : s.classes) {
                int i = 0;
                for (Map.Entry<String, Integer> sub : c.subjects.entrySet()) {
                    LocalDate d = s.day(e.start).plusDays(i++);
                    if (sub.getValue().equals(tid))
                        rows.add(new Object[]{d, map("Exam", e.name, "Subject", s.subjectName(Integer.valueOf(sub.getKey())), "Class", c.name(),
                                "Date", d.format(School.DMY), "Time", e.time)});
                }
            }
        Collections.sort(rows, (a, b) -> ((LocalDate) a[0]).compareTo((LocalDate) b[0]));
        List<Object> r = new ArrayList<>();
        for (Object[] row : rows) r.add(row[1]);
        return r;
    }

    static Exam exam(School s, int id) {
        for (Exam e : s.exams) if (e.id == id) return e;
        return null;
    }
}
