/*
 * Starts a stub chat server for each test and calls it over a plain HttpURLConnection, parsing the
 * replies with GsonHelper into result beans. The login reply is stored through SystemProperty,
 * which must then hand back the same user, token and company. A colleague message queued on the
 * server is then fetched with that token and checked field by field.
 */
package com.smarthome.config;

import static org.junit.Assert.assertEquals;

import com.smarthome.data.bean.ChatMessage;
import com.smarthome.data.bean.User;
import com.smarthome.data.result.LoginResult;
import com.smarthome.data.result.MessageResult;
import com.smarthome.stub.ChatServer;
import com.smarthome.util.GsonHelper;
import com.smarthome.util.MD5Util;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The replies of /login and /chat/message as the server sends them, read with GsonHelper; the
 * login result kept by SystemProperty gives the user back.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemPropertyTest {

    /**
     * JUnit builds a new instance for each test, so each test gets its own server, stopped
     * afterwards, and queued messages do not carry over.
     */
    private final ChatServer server = ChatServer.start();

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Sends the form as a url-encoded POST body when form is non-null and makes a plain GET
     * otherwise. It returns the whole reply body as bytes, and getInputStream throws for an error
     * status, so a failed call fails the test.
     */
    private static byte[] call(String url, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            in.transferTo(body);
        }
        return body.toByteArray();
    }

    @Test
    public void loginReplyIsKeptAndTheUserComesBack() throws IOException {
        // The password goes as its MD5 hash, not as the plain text.
        LoginResult result = GsonHelper.fromJson(call(server.url() + "/login",
                "username=alice&password=" + MD5Util.getMD5("alice123") + "&version=249.1&type=1&device=d1"),
                LoginResult.class);
        assertEquals(0, result.error);
        assertEquals("Kit Home", result.comp.getName());

        // The token arrives beside the user in the reply, so it is set on the user before the
        // result is kept; getUserToken must then return the same value.
        result.user.setToken(result.token);
        SystemProperty.setLoginResult(result);
        User user = SystemProperty.getUser();
        assertEquals("alice", user.getUserId());
        assertEquals("Alice", user.getNickName());
        assertEquals("Sales lead", SystemProperty.getLoginResult().user.sign);
        assertEquals("d1", user.getDeptId());
        assertEquals(result.token, SystemProperty.getUserToken());
        assertEquals("1001", SystemProperty.getCompany().getId());

        // Queues a message from bob to alice on the server; the fetched reply must carry the
        // "<br>" unchanged.
        server.colleagueSays("bob", "alice", "hi<br>there");
        MessageResult messages = GsonHelper.fromJson(call(server.url() + "/chat/message?token=" + result.token, null),
                MessageResult.class);
        ChatMessage message = messages.messages.get(0);
        // Type 2 marks a colleague message, the same type the contacts screen uses for a chat with
        // bob.
        assertEquals(2, message.type);
        assertEquals("bob", message.from);
        assertEquals("hi<br>there", message.msg);
        assertEquals("Bob", message.getNickName());
    }
}
