/*
 * Checks against the local server that requests signed by DeviceUtils.buildSignedQuery are
 * accepted, and that requests with an altered or missing signature are refused with 403.
 */
package com.miralor.mopen.app;

import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.URL;

import unnamed.DeviceUtils;
import unnamed.UrlConstants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SigningTest extends AppTestCase {

    /**
     * POSTs an empty body to the update endpoint with the given query and returns only the status
     * code.
     */
    private static int status(String query) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(UrlConstants.UPDATE_URL + query).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.getOutputStream().close();
        return connection.getResponseCode();
    }

    @Test
    public void requestsCarryASignatureThatTheServerChecks() throws Exception {
        startServer(serverData());
        String query = DeviceUtils.buildSignedQuery(app);
        assertTrue(query, query.matches("\\?imsi=.*&timestamp=\\d+&vcode=1&signature=[0-9a-f]{64}"));
        assertEquals(200, status(query));
        assertEquals(403, status(query.replace("vcode=1", "vcode=2")));
        // Changes the signature's last hex digit, to 1 if it was 0 and to 0 otherwise, so it
        // always differs.
        assertEquals(403, status(query.substring(0, query.length() - 1) + (query.endsWith("0") ? "1" : "0")));
        assertEquals(403, status(""));
    }
}
