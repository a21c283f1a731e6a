/*
 * Exercises the feedback screen. A valid submission reaches the server and closes the screen.
 * Blank content hides the submit button, and a malformed mail is refused before sending. An error
 * answer or a missing server shows a toast and leaves the button usable again. Servers listen on
 * the port taken from UrlConstants.BASE_URL so the app's own requests reach them. The ApiServer
 * writes submissions under a temp store folder, while the last test uses a bare HttpServer with a
 * fixed answer.
 */
package com.miralor.mopen.app.activitys;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.miralor.mopen.app.AppTestCase;
import com.miralor.mopen.app.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import unnamed.UrlConstants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FeedbackTest extends AppTestCase {

    /**
     * Opens the screen and types both fields without submitting, so each test decides when and how
     * to press the button.
     */
    private FeedbackActivity fill(String content, String mail) {
        FeedbackActivity feedback = start(FeedbackActivity.class);
        ((EditText) feedback.findViewById(R.id.et_content)).setText(content);
        ((EditText) feedback.findViewById(R.id.et_mail)).setText(mail);
        return feedback;
    }

    /**
     * Submissions from ApiServer land in this file under the store folder; the tests read it back,
     * or check that it is absent.
     */
    private static File storedFeedback(File store) {
        return new File(store, "feedback.jsonl");
    }

    @Test
    public void feedbackIsSentToTheServerAndTheScreenCloses() throws Exception {
        File store = temp.newFolder();
        // The port comes from the app's base URL, so the client's unchanged requests hit this
        // server.
        server = mopenserver.ApiServer.start(new URL(UrlConstants.BASE_URL).getPort(), serverData(), store);
        FeedbackActivity feedback = fill("The second copy of my chat app starts slowly", "me@example.com");
        feedback.findViewById(R.id.bt_feedback_submit).performClick();
        // Submission is asynchronous, so the test waits for the screen to finish before checking
        // the toast and the stored line.
        waitFor(feedback::isFinishing);
        assertEquals(feedback.getString(R.string.submit_success), ShadowToast.getTextOfLatestToast());
        String stored = new String(Files.readAllBytes(storedFeedback(store).toPath()), StandardCharsets.UTF_8);
        assertTrue(stored, stored.contains("The second copy of my chat app starts slowly"));
        assertTrue(stored, stored.contains("me@example.com"));
    }

    @Test
    public void blankContentHidesTheButtonAndABadMailIsNotSent() throws Exception {
        File store = temp.newFolder();
        server = mopenserver.ApiServer.start(new URL(UrlConstants.BASE_URL).getPort(), serverData(), store);
        // Content made only of spaces counts as blank and keeps the submit button GONE; typing
        // real text makes the screen show it again.
        FeedbackActivity feedback = fill("   ", "");
        Button submit = feedback.findViewById(R.id.bt_feedback_submit);
        assertEquals(View.GONE, submit.getVisibility());
        ((EditText) feedback.findViewById(R.id.et_content)).setText("Crashes on start");
        assertEquals(View.VISIBLE, submit.getVisibility());
        ((EditText) feedback.findViewById(R.id.et_mail)).setText("me@example");
        submit.performClick();
        assertEquals(feedback.getString(R.string.Incorrect_mailbox_format), ShadowToast.getTextOfLatestToast());
        // The one-second wait gives any stray request time to arrive before checking that nothing
        // was stored and that the button was never disabled.
        run(1000);
        assertFalse(storedFeedback(store).exists());
        assertTrue(submit.isClickable());
    }

    @Test
    public void anErrorAnswerOrNoServerIsToldAndTheButtonWorksAgain() throws Exception {
        // A server that refuses the feedback with an error code.
        server = HttpServer.create(new InetSocketAddress(new URL(UrlConstants.BASE_URL).getPort()), 0);
        // The handler answers HTTP 200 with an error_code body, so the failure comes from the
        // app-level answer and not from the transport.
        server.createContext("/", exchange -> {
            byte[] body = "{\"error_code\":2}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        FeedbackActivity feedback = fill("Crashes on start", "");
        Button submit = feedback.findViewById(R.id.bt_feedback_submit);
        submit.performClick();
        // The button is disabled while the request is in flight and must be enabled again once the
        // error toast shows.
        assertFalse(submit.isClickable());
        String error = feedback.getString(R.string.submit_error);
        waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(submit.isClickable());

        // With the server stopped, the next request cannot connect, which must give the
        // check-network toast instead of the error toast.
        server.stop(0);
        server = null;
        submit.performClick();
        String network = feedback.getString(R.string.submit_check_network);
        waitFor(() -> network.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(submit.isClickable());
        assertFalse(feedback.isFinishing());
    }
}
