package com.tw.soldeno.net.okhttp;

import android.os.Looper;

import com.tw.soldeno.AppTest;
import com.tw.soldeno.net.okhttp.callback.ResponseCallback;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import okhttp3.Call;
import stubs.server.AppServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HttpRequestFactoryTest extends AppTest {

    /** What the callback got: [0] the error or the response text, [1] whether on the main thread. */
    private final Object[] got = new Object[2];

    private ResponseCallback recorder() {
        return new ResponseCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                got[1] = Looper.myLooper() == Looper.getMainLooper();
                got[0] = e;
            }

            @Override
            public void onResponse(String response, int id) {
                got[1] = Looper.myLooper() == Looper.getMainLooper();
                got[0] = response;
            }
        };
    }

    @Test
    public void answerThatIsNot2xxGoesToOnErrorOnTheMainThread() {
        AppServer.start().reset();
        HttpRequestFactory.post().url("http://test.service.example/api/user/noSuchPath")
                .addParams("a", "b").build().execute(recorder());
        waitFor(() -> got[0] != null);
        assertTrue(got[0] instanceof IOException);
        assertEquals(Boolean.TRUE, got[1]);
    }

    @Test
    public void formPostWithAFileGoesMultipartWithItsFields() throws Exception {
        AppServer server = AppServer.start();
        server.reset();
        String userId = server.createUser("13800138000", "x");
        File file = File.createTempFile("head", ".jpg");
        byte[] bytes = new byte[3000];
        Arrays.fill(bytes, (byte) 7);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        HttpRequestFactory.post().url("http://test.service.example/api/user/uploadUserAvatar")
                .addFile("file", "head.jpg", file).addParams("userId", userId).build().execute(recorder());
        waitFor(() -> got[0] != null);
        assertEquals(Boolean.TRUE, got[1]);
        assertTrue(String.valueOf(got[0]), ((String) got[0]).contains("\"code\":\"2000\""));
        String url = server.userInfo(userId).get("head_url");
        assertTrue(((String) got[0]).contains(url));
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }
}
