package schoolserver;

import schoolserver.School.Clazz;
import schoolserver.School.LeaveRec;
import schoolserver.School.Msg;
import schoolserver.School.Note;
import schoolserver.School.Person;
import schoolserver.School.Post;
import schoolserver.School.Student;
import schoolserver.SchoolServer.Req;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static schoolserver.SchoolServer.map;

/** School code (D1), login (T1/P1/R1), forgot/change password, stats, profile pictures, FCM tokens, bug reports. */
class AccountApi {
    static void register(SchoolServer srv) {
        srv.on("tpr", "Account/Login", AccountApi::login);
        srv.on("t", "Account/ForgotPassword", AccountApi::forgotPassword);
        srv.on("tp", "Account/Stats", AccountApi::stats);
        srv.on("tpr", "Account/ChangeProfilePic", AccountApi::changeProfilePic);
        srv.on("t", "Account/RegisterToken", AccountApi::registerToken);
        srv.on("t", "Account/DeregisterToken", AccountApi::deregisterToken);
        srv.on("tpr", "Account/ChangePassword", AccountApi::changePassword);
        srv.on("tpr", "Account/PostFeedback", AccountApi::postFeedback);
    }

    static Object validateSchoolCode(SchoolServer srv, Req q) {
        School s = srv.schools.get(q.s("SC"));
        if (s == null) return map("Message", "Invalid school code");
        String base = SchoolServer.BASE + "s/" + s.code + "/";
        return map("SchoolName", s.name, "Logo", s.logo, "Principle", s.principalName, "Addrress", s.address,
                "EmailID", s.email, "PhoneNo", s.phone, "WebSite", s.website, "GCM_ChannelName", s.channel,
                "Backend", base + "files/", "TeacherApi", base + "teacher/", "ParentsApi", base + "parent/",
                "PrincipalApi", base + "principal/",
                "HostDetails", Collections.singletonList(map("HostName", "localhost", "UserName", s.ftpUser, "Password", s.ftpPassword)));
    }

    static List<Person> people(School s, char role) {
        return role == 't' ? s.teachers : role == 'p' ? s.parents : Collections.singletonList(s.principal);
    }

    /** Wrong user or password: the body null. */
    static Object login(School s, Req q) {
        Person u = s.user(people(s, q.role), q.s("username"));
        if (u == null || !u.password.equals(q.s("password"))) return null;
        if (q.role == 't')
            return map("Loginvm", map("TeacherName", u.name, "TeacherId", u.id, "ProfilePic", u.profilePic),
                    "Timetable", ClassApi.teacherTimetable(s, u.id));
        if (q.role == 'r')
            return Collections.singletonList(map("PrincipleName", u.name, "PrincipleId", u.id, "ProfilePic", u.profilePic));
        List<Object> kids = new ArrayList<>();
        for (int roll : u.children) {
            Student st = s.student(roll);
            Clazz c = s.clazz(st.classId);
            kids.add(map("StandardDivisionRollNoId", st.rollId, "StandardDivId", c.id, "StandardId", c.standardId,
                    "StandardName", c.standardName, "DivisionName", c.divisionName, "RollNo", st.rollNo, "Name", st.name,
                    "ProfilePicPath", st.profilePic == null ? null : "ProfilePic/" + st.profilePic, "ProfilePic", st.profilePic,
                    "StudentId", st.studentId, "FatherName", st.fatherName, "MotherName", st.motherName, "Gender", st.gender,
                    "DOB", st.dob, "MobileNo", st.mobile, "BloodGroup", st.bloodGroup, "Add", Collections.singletonList(st.address)));
        }
        return map("ChildVm", kids);
    }

    static Object forgotPassword(School s, Req q) {
        for (char r : "tpr".toCharArray()) if (s.user(people(s, r), q.s("UserName")) != null) return "Success";
        return "Invalid username";
    }

    static Object changePassword(School s, Req q) {
        Person u = s.user(people(s, q.role), q.s("UserName"));
        if (u == null || !u.password.equals(q.s("OldPassword")) || q.s("NewPassword").isEmpty()) return "Invalid password";
        u.password = q.s("NewPassword");
        return "Success";
    }

    static Object postFeedback(School s, Req q) {
        if (q.s("Feedback").isEmpty()) return "Empty feedback";
        s.bugReports.add(map("UserName", q.s("UserName"), "Role", q.s("Role"), "Type", q.s("Type"), "Feedback", q.s("Feedback"),
                "Date", LocalDateTime.now().format(School.STAMP)));
        return "Success";
    }

    static Object changeProfilePic(School s, Req q) {
        String path = q.s("Path");
        if (path.isEmpty()) return "No path";
        if (q.role == 'p') {
            Student st = s.studentById(q.i("StudentRegId"));
            if (st == null) return "Invalid student";
            st.profilePic = path;
            return "Success";
        }
        Integer id = q.i(q.role == 'r' && !q.s("PrincipalId").isEmpty() ? "PrincipalId" : "TeacherId");
        Person u = q.role == 'r' ? (id != null && id == s.principal.id ? s.principal : null) : s.teacher(id);
        if (u == null) return "Invalid user";
        u.profilePic = path;
        return "Success";
    }

    static Object registerToken(School s, Req q) {
        if (q.s("GCM_Token").isEmpty()) return "No token";
        s.tokens.put(q.s("UserName"), q.s("GCM_Token"));
        return "Success";
    }

    static Object deregisterToken(School s, Req q) {
        return s.tokens.remove(q.s("UserName")) != null ? "Success" : "Not registered";
    }

    /** T4 (teacher) and P2 (parent): creation stamps, oldest first. */
    static Object stats(School s, Req q) {
        List<String> notices = new ArrayList<>(), events = new ArrayList<>();
        for (Post p : s.notices) notices.add(s.stamp(p.date, null).format(School.STAMP));
        for (Post p : s.events) events.add(s.stamp(p.posted != null ? p.posted : p.date, null).format(School.STAMP));
        Map<String, Object> r = map("NoticekDates", stamps("NoticeCreate", notices), "EventDates", stamps("EventCreate", events));
        if (q.role == 't') {
            Person t = s.user(s.teachers, q.s("UserName"));
            List<String> leaves = new ArrayList<>();
            if (t != null) for (LeaveRec l : s.leaves)
                if (s.clazz(s.student(l.roll).classId).classTeacher == t.id) leaves.add(s.stamp(l.created, null).format(School.STAMP));
            r.put("LeaveDates", Collections.singletonList(stamps("LeaveCreate", leaves)));
            return r;
        }
        Integer cls = q.i("stadDivId"), roll = q.i("stadDivRollNoId");
        Student st = s.student(roll);
        List<String> hw = new ArrayList<>(), rm = new ArrayList<>(), pt = new ArrayList<>();
        for (Note n : s.homework) if (cls != null && n.cls == cls) hw.add(s.stamp(n.date, n.at).format(School.STAMP));
        for (Note n : s.remarks)
            if (cls != null && n.cls == cls && (n.roll == null || n.roll.equals(roll))) rm.add(s.stamp(n.date, n.at).format(School.STAMP));
        for (Msg m : s.messages) if (m.kind.equals("ptc") && BoardApi.reaches(m, st)) pt.add(s.stamp(m.date, m.at).format(School.STAMP));
        r.put("HomeworkDates", stamps("HomeWorkCreate", hw));
        r.put("RemarkDates", stamps("RemarkCreate", rm));
        r.put("PTDates", stamps("PTCreate", pt));
        return r;
    }

    private static List<Object> stamps(String key, List<String> dates) {
        Collections.sort(dates);
        List<Object> r = new ArrayList<>();
        for (String d : dates) r.add(map(key, d));
        return r;
    }
}
