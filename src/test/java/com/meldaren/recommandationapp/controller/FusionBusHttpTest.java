package com.meldaren.recommandationapp.controller;

import com.meldaren.recommandationapp.BackendTestCase;
import com.meldaren.recommandationapp.data.ConfigData;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.service.config.GetConfigMessage;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FusionBusHttpTest {
    private HttpServer server;
    private volatile String reply;
    private volatile String requestUri;

    @Before
    public void startServer() throws Exception {
        BackendTestCase.freshProcess();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                requestUri = exchange.getRequestURI().toString();
                byte[] body = reply.getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        NetTaskMessage.setDefaultBaseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private RecordingCallBack send() throws InterruptedException {
        RecordingCallBack cb = new RecordingCallBack();
        GetConfigMessage msg = new GetConfigMessage(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_GET);
        msg.setParam("versionCode", 2);
        msg.setFusionCallBack(cb);
        FusionBus.getInstance(RuntimeEnvironment.getApplication()).sendMessage(msg);
        cb.await();
        assertTrue(cb.allOnMainThread);
        assertEquals("/client/config?versionCode=2", requestUri);
        return cb;
    }

    @Test
    public void errorReplyEndsInOnFailed() throws Exception {
        reply = "{\"errCode\":3,\"errMsg\":\"x\"}";
        RecordingCallBack cb = send();
        assertNull(cb.finished);
        assertNotNull(cb.failed);
        assertEquals(3, cb.failed.getErrorCode());
        assertEquals("x", cb.failed.getErrorMsg());
    }

    @Test
    public void successReplyEndsInOnFinishWithParsedData() throws Exception {
        reply = "{\"errCode\":0,\"errMsg\":\"\",\"success\":true,"
                + "\"data\":{\"downloadLink\":\"http://d.example/app.apk\"}}";
        RecordingCallBack cb = send();
        assertNull(cb.failed);
        assertNotNull(cb.finished);
        assertEquals(0, cb.finished.getErrorCode());
        ConfigData data = (ConfigData) cb.finished.getResponseData();
        assertEquals("http://d.example/app.apk", data.getDownloadLink());
    }
}
