/*
 * Checks that the request factory hands an HTTP answer outside 2xx to the callback's onError as an
 * IOException, and that it does so on the main thread. The recorder callback writes into the
 * shared got array, and the test polls that array with waitFor.
 */
package com.tw.soldeno.net.okhttp;

import android.os.Looper;

import com.tw.soldeno.AppTest;
import com.tw.soldeno.net.okhttp.callback.ResponseCallback;

import org.junit.Test;

import java.io.IOException;

import okhttp3.Call;
import stubs.server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HttpRequestFactoryTest extends AppTest {

    /** What the callback got: [0] the error or the response text, [1] whether on the main thread. */
    private final Object[] got = new Object[2];

    private ResponseCallback recorder() {
        return new ResponseCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // The thread is recorded before the result, so once got[0] is non-null, got[1] is
                // already set.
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
        // Starts and empties the in-process server. The path it is then asked for is not served,
        // so the answer is not 2xx.
        AppServer.start().reset();
        HttpRequestFactory.post().url("http://test.service.example/api/user/noSuchPath")
                .addParams("a", "b").build().execute(recorder());
        waitFor(() -> got[0] != null);
        assertTrue(got[0] instanceof IOException);
        assertEquals(Boolean.TRUE, got[1]);
    }
}
