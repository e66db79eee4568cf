package com.meldaren.recommandationapp.http;

import com.meldaren.recommandationapp.controller.FusionActor;
import com.meldaren.recommandationapp.controller.FusionMessage;
import com.meldaren.recommandationapp.http.impl.JianjianJSONException;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.util.ErrorInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Performs the HTTP request of a NetTaskMessage with HttpURLConnection. GET sends the params in
 * the query string; POST sends them form-encoded, or as multipart/form-data when files were put.
 * The reply is parsed by the message; a JianjianJSONException or an I/O failure becomes the
 * message's error code and text.
 */
public class DefaultNetTaskActor extends FusionActor {
    private static final String CHARSET = "UTF-8";
    private static final String LINE_END = "\r\n";
    private static final int CONNECT_TIMEOUT = 15 * 1000;
    private static final int READ_TIMEOUT = 30 * 1000;

    @Override
    public boolean processFusionMessage(FusionMessage msg) {
        NetTaskMessage<?> task = (NetTaskMessage<?>) msg;
        HttpURLConnection conn = null;
        try {
            conn = request(task);
            InputStream in = conn.getInputStream();
            Object result;
            try {
                result = task.parseNetTaskResponse(in);
            } finally {
                in.close();
            }
            task.setErrorCode(0);
            task.setErrorMsg(null);
            task.setResponseData(result);
            return true;
        } catch (JianjianJSONException e) {
            task.setErrorCode(e.error);
            task.setErrorMsg(e.message);
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            task.setErrorCode(ErrorInfo.UNKNOWN_ERROR);
            task.setErrorMsg(e.toString());
            return false;
        } catch (RuntimeException e) {
            // A parser that trips over an unexpected reply fails the message, like a bad reply.
            e.printStackTrace();
            task.setErrorCode(ErrorInfo.UNKNOWN_ERROR);
            task.setErrorMsg(e.toString());
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private HttpURLConnection request(NetTaskMessage<?> task) throws IOException {
        String url = task.getBaseUrl() + task.getRequestAction();
        String query = encodeParams(task.getParams());
        boolean isPost = task.getHttpType() == NetTaskMessage.HTTP_TYPE.HTTP_TYPE_POST;
        if (!isPost && query.length() > 0) {
            url += (url.indexOf('?') < 0 ? "?" : "&") + query;
        }

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        conn.setUseCaches(false);
        for (Map.Entry<String, String> header : task.getHeaders().entrySet()) {
            conn.setRequestProperty(header.getKey(), header.getValue());
        }

        if (!isPost) {
            conn.setRequestMethod("GET");
            return conn;
        }
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        byte[] body;
        if (task.getFiles().isEmpty()) {
            body = query.getBytes(CHARSET);
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded; charset=" + CHARSET);
        } else {
            // Built in memory so the request carries a Content-Length rather than chunks.
            String boundary = "----FusionBoundary" + System.currentTimeMillis();
            ByteArrayOutputStream multipart = new ByteArrayOutputStream();
            writeMultipart(multipart, boundary, task);
            body = multipart.toByteArray();
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        }
        conn.setFixedLengthStreamingMode(body.length);
        OutputStream out = conn.getOutputStream();
        try {
            out.write(body);
        } finally {
            out.close();
        }
        return conn;
    }

    /**
     * key=value pairs joined with "&amp;", both sides URL-encoded. Params set to null are left out.
     */
    private static String encodeParams(Map<String, Object> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            if (param.getValue() == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(param.getKey(), CHARSET)).append('=')
                    .append(URLEncoder.encode(String.valueOf(param.getValue()), CHARSET));
        }
        return sb.toString();
    }

    private static void writeMultipart(OutputStream out, String boundary, NetTaskMessage<?> task)
            throws IOException {
        for (Map.Entry<String, Object> param : task.getParams().entrySet()) {
            if (param.getValue() == null) {
                continue;
            }
            out.write(("--" + boundary + LINE_END
                    + "Content-Disposition: form-data; name=\"" + param.getKey() + "\"" + LINE_END
                    + "Content-Type: text/plain; charset=" + CHARSET + LINE_END
                    + LINE_END
                    + param.getValue() + LINE_END).getBytes(CHARSET));
        }
        for (Map.Entry<String, File> file : task.getFiles().entrySet()) {
            String fileName = file.getValue().getName();
            String contentType = URLConnection.guessContentTypeFromName(fileName);
            if (contentType == null) {
                contentType = "application/octet-stream";
            }
            out.write(("--" + boundary + LINE_END
                    + "Content-Disposition: form-data; name=\"" + file.getKey()
                    + "\"; filename=\"" + fileName + "\"" + LINE_END
                    + "Content-Type: " + contentType + LINE_END
                    + LINE_END).getBytes(CHARSET));
            InputStream in = new FileInputStream(file.getValue());
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            out.write(LINE_END.getBytes(CHARSET));
        }
        out.write(("--" + boundary + "--" + LINE_END).getBytes(CHARSET));
    }
}
