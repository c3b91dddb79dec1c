/*
 * Checks the school server over real HTTP on localhost:18080, with one server running for the
 * whole class. Each test sends GET or JSON POST requests through call() and compares the raw
 * response bodies. The tests cover school-code lookup, login for each of the three roles, whether
 * a posted change shows in later reads, and whether a restart drops changes and goes back to the
 * seeded data.
 */
package schoolserver;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SchoolServerTest {
    private static final String H = "http://localhost:18080/";
    /**
     * API bases of school 1003 for teacher, parent and principal; the same Account/Login path
     * answers differently under each.
     */
    private static final String T = H + "s/1003/teacher/", P = H + "s/1003/parent/", R = H + "s/1003/principal/";
    private static SchoolServer server;

    /**
     * All tests share this server, so a change one test makes (feedback, a profile picture) stays
     * visible to tests run after it until restartStartsFromSeed replaces the server.
     */
    @BeforeClass public static void up() throws Exception { server = SchoolServer.start(); }
    @AfterClass public static void down() { server.stop(); }

    private static String call(String url, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("content-type", "application/json");
            try (OutputStream o = c.getOutputStream()) { o.write(json.getBytes(StandardCharsets.ISO_8859_1)); }
        }
        // For status 400 and above getInputStream would throw, so the error body is read instead
        // and returned like any other answer.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int n; (n = in.read()) >= 0; ) b.write(n);
        return b.toString("UTF-8");
    }

    private static String login(String base, String user, String pw) throws Exception {
        // User and password go into the query unencoded, so they must not hold characters such as
        // & or spaces.
        return call(base + "Account/Login?username=" + user + "&password=" + pw + "&udid=10.0.2.15", null);
    }

    @Test public void schoolCodes() throws Exception {
        String ok = call(H + "School/ValidateSchoolCode?SC=1003", null);
        assertTrue(ok, ok.contains("\"TeacherApi\":\"" + T + "\"") && !ok.contains("Message"));
        assertTrue(call(H + "School/ValidateSchoolCode?SC=2001", null).contains("Sunrise"));
        assertEquals("{\"Message\":\"Invalid school code\"}", call(H + "School/ValidateSchoolCode?SC=42", null));
    }

    @Test public void loginPerRole() throws Exception {
        assertTrue(login(T, "tchrao", "rao123").startsWith("{\"Loginvm\":{\"TeacherName\":\"Suresh Rao\",\"TeacherId\":11"));
        assertTrue(login(P, "ptsharma", "sharma123").startsWith("{\"ChildVm\":[{\"StandardDivisionRollNoId\":101"));
        assertTrue(login(R, "prmenon", "menon123").startsWith("[{\"PrincipleName\":\"Dr. Asha Menon\",\"PrincipleId\":1"));
        assertEquals("null", login(T, "tchrao", "wrong"));
        // A parent's valid login sent to the teacher base still fails, because the login is
        // checked only against the users of the role named in the path.
        assertEquals("null", login(T, "ptsharma", "sharma123"));
        assertEquals("null", login(P, "nobody", "x"));
    }

    @Test public void postThenRead() throws Exception {
        String fb = P + "FacultyFeedback/List?Teacher_RegistrationId=13&Student_Mapping_StandardDivisionRollNoId=3";
        assertEquals("null", call(fb, null));
        assertEquals("\"Success\"", call(P + "FacultyFeedback/Post",
                "{\"Teacher_RegistrationID\":13,\"Student_Mapping_StandardDivisionRollNoId\":\"3\",\"Feedback\":\"Caf\u00e9 lab\"}"));
        assertTrue(call(fb, null).startsWith("[{\"Feedback\":\"Caf\u00e9 lab\",\"FeedbackDate\":"));
        assertEquals("\"Success\"", call(T + "Account/ChangeProfilePic", "{\"TeacherId\":\"12\",\"Teacher_RegistrationId\":\"12\",\"Path\":\"p.png\"}"));
        // For the new picture to appear here, tchiyer must be teacher 12 in the seed.
        assertTrue(login(T, "tchiyer", "iyer123").contains("\"ProfilePic\":\"p.png\""));
    }

    @Test public void restartStartsFromSeed() throws Exception {
        assertEquals("\"Success\"", call(P + "Account/ChangePassword", "{\"UserName\":\"ptpatel\",\"OldPassword\":\"patel123\",\"NewPassword\":\"new1\"}"));
        // The old password stops working here; after the restart below it works again.
        assertEquals("null", login(P, "ptpatel", "patel123"));
        server.stop();
        server = SchoolServer.start();
        assertTrue(login(P, "ptpatel", "patel123").contains("ChildVm"));
    }
}
