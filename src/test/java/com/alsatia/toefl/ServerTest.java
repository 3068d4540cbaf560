package com.alsatia.toefl;

import android.os.Looper;

import com.alsatia.stub.ToeflServer;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app under Robolectric against the replacement server on loopback. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

    @Before
    public void startServer() throws Exception {
        ToeflServer.startFromSetting();
    }

    protected static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("condition not reached");
    }

    /** Reads a URL of the replacement server directly, as the phone's SMS inbox or a try would. */
    protected static String serverGet(String path) {
        try (InputStream in = new URL(System.getProperty("toefl.server") + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    protected static String smsCode(String phone) {
        return JsonParser.parseString(serverGet("/sms/last?phone=" + phone)).getAsJsonObject().get("code").getAsString();
    }
}
