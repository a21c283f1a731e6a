/*
 * Adapts Volley's HttpStack to OkHttp. Each Volley request is rebuilt as an OkHttp request and run
 * synchronously on the calling thread. The OkHttp response is then wrapped as an Apache
 * HttpResponse that Volley can read. A per-request copy of the client carries that request's
 * timeout and keeps the shared client's interceptors and other settings.
 */
package unnamed;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HttpStack;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * Volley HttpStack that sends each request through the given OkHttpClient, so that the client's
 * interceptors (the request signing) apply to every request.
 */
public class SslHostnameVerifier implements HttpStack {
    /**
     * Indexed by Volley's Request.Method constants, GET = 0 through PATCH = 7, so the order must
     * not change.
     */
    private static final String[] METHODS = {"GET", "POST", "PUT", "DELETE", "HEAD", "OPTIONS", "TRACE", "PATCH"};
    private final OkHttpClient client;

    public SslHostnameVerifier(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        int timeout = request.getTimeoutMs();
        // A request timeout of 2500 ms becomes 2500 ms each for connecting, reading and writing,
        // not 2500 ms for the whole call.
        OkHttpClient timedClient = client.newBuilder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                .build();
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.getUrl());
        Map<String, String> headers = new HashMap<>(request.getHeaders());
        // Additional headers are applied second, so they replace the request's own header of the
        // same name.
        headers.putAll(additionalHeaders);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        byte[] body = request.getBody();
        String method = request.getMethod() == Request.Method.DEPRECATED_GET_OR_POST
                ? (body == null ? "GET" : "POST") : METHODS[request.getMethod()];
        boolean needsBody = "POST".equals(method) || "PUT".equals(method) || "PATCH".equals(method);
        // OkHttp refuses POST, PUT and PATCH without a body, so those get an empty one.
        RequestBody requestBody = body != null || needsBody
                ? RequestBody.create(MediaType.parse(request.getBodyContentType()), body == null ? new byte[0] : body)
                : null;
        okhttp3.Response response = timedClient.newCall(builder.method(method, requestBody).build()).execute();

        // The status line always says HTTP/1.1, whatever protocol OkHttp actually used.
        BasicHttpResponse result = new BasicHttpResponse(new BasicStatusLine(
                new ProtocolVersion("HTTP", 1, 1), response.code(), response.message()));
        ResponseBody responseBody = response.body();
        BasicHttpEntity entity = new BasicHttpEntity();
        // The entity streams the live response body; Volley has to read it to the end or close it
        // before the connection is freed.
        entity.setContent(responseBody.byteStream());
        entity.setContentLength(responseBody.contentLength());
        if (responseBody.contentType() != null) {
            entity.setContentType(responseBody.contentType().toString());
        }
        result.setEntity(entity);
        Headers responseHeaders = response.headers();
        // addHeader keeps repeated response headers, such as several Set-Cookie lines, as separate
        // entries.
        for (int i = 0; i < responseHeaders.size(); i++) {
            result.addHeader(responseHeaders.name(i), responseHeaders.value(i));
        }
        return result;
    }
}
