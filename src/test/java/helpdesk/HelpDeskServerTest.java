package helpdesk;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The stub server's rules, through real HTTP. */
public class HelpDeskServerTest {
    private static HelpDeskServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = HelpDeskServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Status code and parsed body of one request. */
    private record Reply(int status, JSONObject body) {}

    private static Reply call(String method, String path, String auth, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + server.address() + path).openConnection();
        c.setRequestMethod(method);
        if (auth != null) c.setRequestProperty("Authorization", auth);
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(UTF_8));
            }
        }
        int status = c.getResponseCode();
        try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new Reply(status, JSON.parseObject(new String(in.readAllBytes(), UTF_8)));
        }
    }

    /** Logs in and returns the Basic credential the SDK builds from the token. */
    private static String login(String email, String password) throws Exception {
        Reply r = call("POST", "/api/mobileSdk/user", null, "appid=demoapp&email=" + email + "&password=" + password);
        assertEquals(200, r.status());
        String token = r.body().getJSONObject("user").getString("jwttoken");
        return "Basic " + Base64.getEncoder().encodeToString(("demoapp/jwttoken:" + token).getBytes(UTF_8));
    }

    @Test
    public void wrongPasswordOfKnownEmailIsRefused() throws Exception {
        login("ann@example.com", "secret");
        Reply wrong = call("POST", "/api/mobileSdk/user", null, "appid=demoapp&email=ann@example.com&password=guess");
        assertEquals(400, wrong.status());
        assertEquals("wrong password", wrong.body().getString("message"));
        login("ann@example.com", "secret");
    }

    @Test
    public void apiNeedsAKnownCredential() throws Exception {
        assertEquals(401, call("GET", "/apiv2/categories.json", null, null).status());
        assertEquals(401, call("GET", "/apiv2/categories.json", "Basic !!not-base64!!", null).status());
        String unknown = Base64.getEncoder().encodeToString("demoapp/jwttoken:nosuchtoken".getBytes(UTF_8));
        assertEquals(401, call("GET", "/apiv2/categories.json", "Basic " + unknown, null).status());
        String good = login("cat@example.com", "pw");
        assertEquals(401, call("GET", "/apiv2/categories.json", good.substring("Basic ".length()), null).status());
        assertEquals(200, call("GET", "/apiv2/categories.json", good, null).status());
    }

    @Test
    public void anotherUsersTicketIsHidden() throws Exception {
        String a = login("amy@example.com", "a"), b = login("bob@example.com", "b");
        Reply made = call("POST", "/apiv2/requests.json", a, "{\"request\":{\"title\":\"Help\",\"comment\":{\"content\":\"Hi\"}}}");
        String id = made.body().getJSONObject("request").getString("id");
        assertEquals(404, call("GET", "/apiv2/requests/" + id + "/comments.json", b, null).status());
        assertEquals(404, call("PUT", "/apiv2/requests/" + id + ".json", b, "{\"request\":{\"comment\":{\"content\":\"x\"}}}").status());
        assertEquals(0, call("GET", "/apiv2/requests.json", b, null).body().getJSONArray("requests").size());
        assertEquals(1, call("GET", "/apiv2/requests/" + id + "/comments.json", a, null).body().getJSONArray("comments").size());
    }

    @Test
    public void unknownPostIsNotFound() throws Exception {
        String auth = login("pat@example.com", "p");
        assertEquals(404, call("GET", "/apiv2/posts/9999.json", auth, null).status());
        assertEquals(200, call("GET", "/apiv2/posts/1.json", auth, null).status());
    }
}
