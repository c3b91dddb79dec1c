/*
 * Registers handlers on SchoolServer, each under a role letter and a path, for school posts,
 * gallery albums, homework and remarks, messages, school structure, faculty feedback and fees.
 * Each handler reads its query parameters from Req and the shared lists of the School instance. It
 * returns lists of maps built with map(), a status string, or null for an empty inbox or feedback
 * list. The posting handlers check their input, then append a record stamped with the current time
 * to the matching School list, which the listing handlers later sort by School.stamp or
 * School.day. Fee amounts come from the fee heads that apply to each paid month, where a payment's
 * months are offsets from the month of School.today.
 */
package schoolserver;

import schoolserver.School.Clazz;
import schoolserver.School.FeeHead;
import schoolserver.School.Msg;
import schoolserver.School.Named;
import schoolserver.School.Note;
import schoolserver.School.Payment;
import schoolserver.School.Person;
import schoolserver.School.Post;
import schoolserver.School.Student;
import schoolserver.SchoolServer.Req;

import java.time.LocalDateTime;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static schoolserver.SchoolServer.map;

/** Events, notices, holidays, gallery, homework and remarks, messages (assessments, PT Connect), school structure, faculty feedback, fees. */
class BoardApi {
    static void register(SchoolServer srv) {
        srv.on("tpr", "Events/List", (s, q) -> posts(s, s.events));
        srv.on("tpr", "Notice/List", (s, q) -> posts(s, s.notices));
        srv.on("tpr", "Holiday/List", (s, q) -> posts(s, s.holidays));
        srv.on("tpr", "Gallery/Albums", (s, q) -> albums(s));
        srv.on("p", "Homework/List", (s, q) -> notes(s, s.homework, q, true));
        srv.on("p", "Homework/Remarks", (s, q) -> notes(s, s.remarks, q, false));
        srv.on("t", "Homework/PostHomework", (s, q) -> postNote(s, s.homework, q));
        srv.on("t", "Homework/PostRemark", (s, q) -> postNote(s, s.remarks, q));
        srv.on("r", "Assessment/ForStudent", (s, q) -> inbox(s, q, "assessment", "principal"));
        srv.on("p", "PTConnect/ForParent", (s, q) -> inbox(s, q, "ptc"));
        srv.on("r", "Assessment/ByTeacher", (s, q) -> sent(s, q, "assessment"));
        srv.on("r", "Message/TeacherSent", (s, q) -> sent(s, q, "ptc"));
        srv.on("r", "Message/TeacherReceived", BoardApi::teacherReceived);
        srv.on("t", "PTConnect/PostTeacherMessage", BoardApi::postMessage);
        srv.on("r", "PTConnect/PostPrincipalMessage", BoardApi::postMessage);
        srv.on("r", "MySchool/Structure", BoardApi::structure);
        srv.on("p", "FacultyFeedback/Faculty", BoardApi::faculty);
        srv.on("p", "FacultyFeedback/List", BoardApi::feedbackList);
        srv.on("p", "FacultyFeedback/Post", BoardApi::postFeedback);
        srv.on("p", "Fee/Detail", BoardApi::feeDetail);
        srv.on("p", "Fee/Payments", BoardApi::payments);
    }

    /** N1-N3, oldest first. */
    static Object posts(School s, List<Post> posts) {
        List<Post> sorted = new ArrayList<>(posts);
        Collections.sort(sorted, Comparator.comparing((Post p) -> s.day(p.date)));
        List<Object> r = new ArrayList<>();
        for (Post p : sorted) r.add(map("Title", p.title, "Date", s.dmy(p.date), "Description", p.text));
        return r;
    }

    /** N4 and T6 Gallery: newest album first; galleryImage is one comma-separated string of names under Gallery/. */
    static List<Object> albums(School s) {
        List<Post> sorted = new ArrayList<>(s.gallery);
        Collections.sort(sorted, Comparator.comparing((Post p) -> s.day(p.date)).reversed());
        List<Object> r = new ArrayList<>();
        for (Post p : sorted) r.add(map("Title", p.title, "Date", s.dmy(p.date), "galleryImage", String.join(",", p.images)));
        return r;
    }

    /** N7 / N8: the class's homework or remarks (remarks to one student only reach that student), oldest first. */
    static Object notes(School s, List<Note> notes, Req q, boolean homework) {
        Integer roll = q.i("StdDivRollId"), cls = q.i("StdDivId");
        if (cls == null && s.student(roll) != null) cls = s.student(roll).classId;
        List<Note> sorted = new ArrayList<>();
        for (Note n : notes) if (cls != null && n.cls == cls && (n.roll == null || n.roll.equals(roll))) sorted.add(n);
        Collections.sort(sorted, Comparator.comparing((Note n) -> s.stamp(n.date, n.at)));
        List<Object> r = new ArrayList<>();
        for (Note n : sorted) {
            Map<String, Object> m = map("Subject", n.subject, "Date", s.dmy(n.date), "Text", n.text);
            if (homework) m.put("Attachments", n.attachments);
            r.add(m);
        }
        return r;
    }

    /** N18 / N19. */
    static Object postNote(School s, List<Note> notes, Req q) {
        if (s.clazz(q.i("StdDivId")) == null) return "Invalid class";
        if (q.s("Text").isEmpty()) return "Empty text";
        Note n = new Note();
        n.cls = q.i("StdDivId");
        n.teacher = q.i("TeacherId");
        n.subject = q.s("Subject");
        n.text = q.s("Text");
        n.attachments = q.list("Attachments");
        n.at = LocalDateTime.now();
        n.date = n.at.toLocalDate().toString();
        notes.add(n);
        return "Success";
    }

    static boolean reaches(Msg m, Student st) {
        return st != null && m.classes.contains(st.classId) && (m.students.isEmpty() || m.students.contains(st.rollId));
    }

    static boolean toTeacher(School s, Msg m, Integer teacherId) {
        if (teacherId == null) return false;
        for (int c : m.classes) if (s.clazz(c) != null && s.teaches(teacherId, s.clazz(c))) return true;
        return false;
    }

    private static List<Msg> sorted(School s, List<Msg> msgs) {
        Collections.sort(msgs, Comparator.comparing((Msg m) -> s.stamp(m.date, m.at)));
        return msgs;
    }

    /** R2 (assessments and principal messages) and N13 (PT Connect): the literal null when there are none. */
    static Object inbox(School s, Req q, String... kinds) {
        Student st = s.student(q.i("stadDivRollNoId"));
        List<Msg> found = new ArrayList<>();
        for (Msg m : s.messages) for (String k : kinds) if (m.kind.equals(k) && reaches(m, st)) found.add(m);
        if (found.isEmpty()) return null;
        List<Object> r = new ArrayList<>();
        for (Msg m : sorted(s, found)) r.add(received(s, m));
        return r;
    }

    /** R4: principal messages to classes the teacher teaches. */
    static Object teacherReceived(School s, Req q) {
        List<Msg> found = new ArrayList<>();
        for (Msg m : s.messages) if (m.kind.equals("principal") && toTeacher(s, m, q.i("teacherId"))) found.add(m);
        List<Object> r = new ArrayList<>();
        for (Msg m : sorted(s, found)) r.add(received(s, m));
        return r;
    }

    private static Map<String, Object> received(School s, Msg m) {
        boolean principal = m.kind.equals("principal");
        Person from = principal ? s.principal : s.teacher(m.from);
        return map("MessageId", m.id, "SenderName", from == null ? "" : from.name, "User_RoleName", principal ? "Principal" : "Teacher",
                "Dates", s.dmy(m.date), "Message", m.text, "Subjects", m.subject, "Days", School.weekday(s.day(m.date)),
                "Attachments", files(m.attachments));
    }

    /** R3 (assessments) and R5 (PT Connect messages) the teacher sent. */
    static Object sent(School s, Req q, String kind) {
        List<Msg> found = new ArrayList<>();
        Integer tid = q.i("teacherId");
        for (Msg m : s.messages) if (m.kind.equals(kind) && tid != null && m.from == tid) found.add(m);
        List<Object> r = new ArrayList<>();
        for (Msg m : sorted(s, found)) {
            List<Object> classes = new ArrayList<>(), students = new ArrayList<>();
            for (int id : m.classes) {
                Clazz c = s.clazz(id);
                classes.add(map("StandardDivision", c.name(), "Standard_Mapping_DivisionId", c.id));
                for (Student st : s.studentsOf(id))
                    if (m.students.isEmpty() || m.students.contains(st.rollId))
                        students.add(map("Student_Mapping_StandardDivisionRollNoId", st.rollId, "StudentName", st.name, "RollNo", st.rollNo));
            }
            r.add(map("Dates", s.dmy(m.date), "Message", m.text, "Subjects", m.subject, "Days", School.weekday(s.day(m.date)),
                    "StandardDivision", classes, "Students", students, "Attachment", files(m.attachments)));
        }
        return r;
    }

    private static List<Object> files(List<String> names) {
        List<Object> r = new ArrayList<>();
        for (String n : names) r.add(map("FileName", n));
        return r;
    }

    /** N20 (teacher base: to the parents of one class) and N21 (principal base: to the given classes' teachers and students). */
    static Object postMessage(School s, Req q) {
        Msg m = new Msg();
        boolean principal = q.role == 'r';
        m.kind = principal ? "principal" : "ptc";
        m.from = principal ? s.principal.id : q.i("TeacherId") == null ? -1 : q.i("TeacherId");
        if (principal ? q.i("PrincipalId") == null || q.i("PrincipalId") != s.principal.id : s.teacher(m.from) == null) return "Invalid sender";
        for (String c : q.list(principal ? "StdDivIds" : "StdDivId")) {
            Clazz cl = s.clazz(Integer.valueOf(c));
            if (cl == null) return "Invalid class";
            m.classes.add(cl.id);
        }
        if (m.classes.isEmpty()) return "Invalid class";
        if (q.s("Message").isEmpty()) return "Empty message";
        m.id = s.nextMessageId();
        m.subject = q.s("Subject");
        m.text = q.s("Message");
        m.attachments = q.list("Attachments");
        m.at = LocalDateTime.now();
        m.date = m.at.toLocalDate().toString();
        s.messages.add(m);
        return "Success";
    }

    /** R6. */
    static Object structure(School s, Req q) {
        if (q.i("staffId") == null || q.i("staffId") != s.principal.id) return new ArrayList<>();
        List<Object> sections = new ArrayList<>(), groups = new ArrayList<>();
        for (Named sec : s.sections) {
            Map<Integer, Map<String, Object>> standards = new LinkedHashMap<>();
            for (Clazz c : s.classes) {
                if (c.sectionId != sec.id) continue;
                if (!standards.containsKey(c.standardId))
                    standards.put(c.standardId, map("Standardid", c.standardId, "StandardName", c.standardName, "DivisionNames", new ArrayList<>()));
                @SuppressWarnings("unchecked") List<Object> divs = (List<Object>) standards.get(c.standardId).get("DivisionNames");
                divs.add(map("Standard_Mapping_DivisionId", c.id, "DivisionName", c.divisionName));
            }
            sections.add(map("Sectionid", sec.id, "SectionName", sec.name, "StandardNames", new ArrayList<>(standards.values())));
        }
        for (Named g : s.groups) groups.add(map("SchoolGroupId", g.id, "SchoolGroupName", g.name));
        return Collections.singletonList(map("Sections", sections, "Groups", groups));
    }

    /** P8: the class's teachers (the query name carries the class id) with their feedback counts from that class. */
    static Object faculty(School s, Req q) {
        List<Object> r = new ArrayList<>();
        Clazz c = s.clazz(q.i("Student_Mapping_StandardDivisionRollNoId"));
        if (c == null) return r;
        List<Integer> seen = new ArrayList<>();
        for (int tid : c.subjects.values()) {
            if (seen.contains(tid)) continue;
            seen.add(tid);
            int n = 0;
            for (Note f : s.feedback) if (f.teacher != null && tid == f.teacher && f.cls == c.id) n++;
            r.add(map("Teacher_RegistrationId", tid, "Teacher_Name", s.teacher(tid).name, "Feedbacks", n));
        }
        return r;
    }

    /** P9: oldest first; the literal null when there is none. */
    static Object feedbackList(School s, Req q) {
        Integer tid = q.i("Teacher_RegistrationId"), cls = q.i("Student_Mapping_StandardDivisionRollNoId");
        List<Note> found = new ArrayList<>();
        for (Note f : s.feedback) if (tid != null && tid.equals(f.teacher) && cls != null && f.cls == cls) found.add(f);
        if (found.isEmpty()) return null;
        Collections.sort(found, Comparator.comparing((Note n) -> s.stamp(n.date, n.at)));
        List<Object> r = new ArrayList<>();
        for (Note f : found) r.add(map("Feedback", f.text, "FeedbackDate", s.dmy(f.date)));
        return r;
    }

    /** P10. */
    static Object postFeedback(School s, Req q) {
        Note f = new Note();
        f.teacher = q.i("Teacher_RegistrationID");
        Integer cls = q.i("Student_Mapping_StandardDivisionRollNoId");
        if (s.teacher(f.teacher) == null || s.clazz(cls) == null) return "Invalid teacher or class";
        if (q.s("Feedback").isEmpty()) return "Empty feedback";
        f.cls = cls;
        f.text = q.s("Feedback");
        f.at = LocalDateTime.now();
        f.date = f.at.toLocalDate().toString();
        s.feedback.add(f);
        return "Success";
    }

    private static List<YearMonth> paidMonths(School s, int roll) {
        List<YearMonth> r = new ArrayList<>();
        for (Payment p : s.payments) if (p.roll == roll) for (int m : p.months) r.add(YearMonth.from(s.today).plusMonths(m));
        return r;
    }

    private static List<FeeHead> heads(School s, YearMonth ym) {
        List<FeeHead> r = new ArrayList<>();
        for (FeeHead h : s.feeHeads) {
            boolean applies = h.months == null;
            if (h.months != null) for (String m : h.months) applies |= s.feeMonth(m) != null && s.feeMonth(m).getMonth() == ym.getMonth();
            if (applies) r.add(h);
        }
        return r;
    }

    /** N14: the fee heads of that month of this academic year (June..May), due on the 10th. */
    static Object feeDetail(School s, Req q) {
        List<Object> r = new ArrayList<>();
        Student st = s.student(q.i("StdDivRollId"));
        YearMonth ym = s.feeMonth(q.s("month"));
        if (st == null || ym == null) return r;
        boolean paid = paidMonths(s, st.rollId).contains(ym);
        for (FeeHead h : heads(s, ym)) r.add(map("FeeHead", h.head, "Amount", h.amount, "DueDate", ym.atDay(10).format(School.DMY), "Paid", paid));
        return r;
    }

    /** N15: oldest first; the amount is the sum of the heads of the months paid. */
    static Object payments(School s, Req q) {
        List<Payment> found = new ArrayList<>();
        Integer roll = q.i("StdDivRollId");
        for (Payment p : s.payments) if (roll != null && p.roll == roll) found.add(p);
        Collections.sort(found, Comparator.comparing((Payment p) -> s.day(p.date)));
        List<Object> r = new ArrayList<>();
        for (Payment p : found) {
            int amount = 0;
            for (int m : p.months) for (FeeHead h : heads(s, YearMonth.from(s.today).plusMonths(m))) amount += h.amount;
            r.add(map("Date", s.dmy(p.date), "Amount", amount, "Mode", p.mode, "ReceiptNo", p.receipt));
        }
        return r;
    }
}
