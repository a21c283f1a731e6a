/*
 * Exercises the in-app update flow. Home offers a newer version at start, downloads it and hands
 * the apk to the installer. An apk whose md5 does not match is refused. Nothing is shown when no
 * newer version exists. Each test starts the app's server over a data folder, either the shipped
 * one or one built by updateData, then drives HomeActivity or AboutActivity and polls for a
 * dialog, toast or started activity. The @Before flag keeps Home start from opening the recommend
 * screen, which RecommendTest shows opening when show_recom is unset.
 */
package com.miralor.mopen.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;

import com.miralor.mopen.app.activitys.AboutActivity;
import com.miralor.mopen.app.home.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import unnamed.SettingsStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpdateTest extends AppTestCase {

    @Before
    public void skipRecommend() {
        SettingsStore.setBoolean("show_recom", true);
    }

    /** Server data whose update.json is the given one, with the shipped apk. */
    private File updateData(String updateJson) throws Exception {
        // Builds a fresh server folder that holds only update.json and files/update-1.1.0.apk, so
        // each test controls the manifest while the download still serves a real apk.
        File data = temp.newFolder();
        File files = new File(data, "files");
        files.mkdirs();
        File apk = new File(serverData(), "files/update-1.1.0.apk");
        // The shipped apk is copied rather than faked, so any rejection comes from the manifest's
        // fields and not from a broken file.
        Files.copy(apk.toPath(), new File(files, apk.getName()).toPath());
        Files.write(new File(data, "update.json").toPath(), updateJson.getBytes(StandardCharsets.UTF_8));
        return data;
    }

    /**
     * The update check runs in the background, so this polls until the newest dialog is an
     * AlertDialog before accepting it.
     */
    private AlertDialog acceptUpdateAtHomeStart() throws Exception {
        start(HomeActivity.class);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    @Test
    public void aNewerVersionIsOfferedAtHomeStartDownloadedAndInstalled() throws Exception {
        startServer(serverData());
        acceptUpdateAtHomeStart();
        // A one-slot array lets the polling lambda store the intent it found, because a lambda can
        // only capture effectively final locals.
        Intent[] install = new Intent[1];
        waitFor(() -> (install[0] = nextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The apk is handed over as a content URI whose authority is the package name plus
        // ".update", with read permission granted so the installer can open it.
        assertEquals(app.getPackageName() + ".update", install[0].getData().getAuthority());
        assertTrue((install[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void aDownloadWithTheWrongMd5IsNotInstalled() throws Exception {
        // The manifest names the shipped apk but gives an md5 that does not match it, so the
        // download must end in the failure toast.
        startServer(updateData("{\"vcode\":2,\"vname\":\"1.1.0\",\"note\":\"n\",\"force\":false,\"silent\":false,"
                + "\"apk\":\"update-1.1.0.apk\",\"md5\":\"00000000000000000000000000000000\"}"));
        acceptUpdateAtHomeStart();
        String failed = app.getString(R.string.update_download_failed);
        waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        // No install intent may follow a failed check.
        assertNull(nextStartedActivity());
    }

    @Test
    public void withNothingNewerHomeStaysQuietAndAManualCheckSaysSo() throws Exception {
        // vcode 1 and vname 1.0.0 match the installed version that About reports, so nothing
        // counts as newer.
        startServer(updateData("{\"vcode\":1,\"vname\":\"1.0.0\",\"note\":\"n\",\"force\":false,\"silent\":false,"
                + "\"apk\":\"update-1.1.0.apk\"}"));
        start(HomeActivity.class);
        // Waiting 1.5 s gives the background check time to finish before asserting that no dialog
        // appeared.
        run(1500);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNull(dialog);

        AboutActivity about = start(AboutActivity.class);
        about.findViewById(R.id.bt_checkUpdate).performClick();
        String latest = app.getString(R.string.update_latest);
        waitFor(() -> latest.equals(ShadowToast.getTextOfLatestToast()));

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the manual check refuse at once, so the toast is
        // asserted without waiting.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        about.findViewById(R.id.bt_checkUpdate).performClick();
        assertEquals(app.getString(R.string.update_no_network), ShadowToast.getTextOfLatestToast());
    }
}
