/*
 * Drives the speaking-answer dialogs on a logged-in home screen under Robolectric and checks the
 * results against the test server. show builds a ConfirmUploadDialog for a file that recording
 * writes to the app cache. Its callback sets the shared uploaded flag, which the tests wait on or
 * read. One test plays the recording, uploads it and fetches the stored bytes back. One uses
 * record-again and the delete confirmation. One points the server property at an unreachable port
 * so the upload fails and the dialog stays open.
 */
package com.alsatia.toefl;

import android.app.Dialog;
import android.widget.TextView;

import com.alsatia.account.AccountManger;
import com.alsatia.toefl.ui.HomeActivity;
import com.alsatia.toefl.ui.view.ConfirmUploadDialog;
import com.alsatia.toefl.ui.view.DeleteRecordingDialog;
import com.alsatia.toefl.ui.view.PlayerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SpeakingTest extends ServerTest {
    /**
     * A one-element array lets the anonymous callback in show set it; JUnit 4 makes a new instance
     * for each test method, so every test starts with false.
     */
    private final boolean[] uploaded = new boolean[1];

    /** Shows the dialog for a recording, as the README's example does. */
    private ConfirmUploadDialog show(HomeActivity host, File recording) {
        ConfirmUploadDialog dialog = new ConfirmUploadDialog(host, "s1-1");
        // These 45 seconds must agree with the 45000 ms media duration the first test gives the
        // shadow player, which the test expects to see as "/00:45".
        dialog.setRecordURL(recording.getAbsolutePath()).setRecordingTime(45);
        dialog.setUploadCallback(new ConfirmUploadDialog.UploadCallback() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onSuccess() {
                uploaded[0] = true;
            }
        });
        dialog.show();
        return dialog;
    }

    private static File recording(byte[] bytes) throws Exception {
        // Every call writes the same file name, so a later call in the same test overwrites the
        // earlier recording.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "answer.amr");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    @Test
    public void aRecordingPlaysBackAndIsUploadedInTwoSteps() throws Exception {
        // The shadow MediaPlayer reports 45000 ms for any source, so the player can start on a
        // file whose bytes are not real audio.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(45000, 0));
        login("13800000001", "secret123");
        HomeActivity host = launchFrom(HomeActivity.class);
        // Kept so they can be compared byte for byte with what the server stored under the user's
        // id and the question id passed to show.
        byte[] bytes = "#!AMR recorded answer".getBytes();
        ConfirmUploadDialog dialog = show(host, recording(bytes));
        assertEquals("/00:45", ((TextView) dialog.findViewById(R.id.duration)).getText().toString());
        dialog.findViewById(R.id.play_pause_bt).performClick();
        PlayerView player = dialog.findViewById(R.id.pv_confirm);
        // Upload is tapped only after playback has begun, so the test covers uploading while the
        // player is running.
        waitUntil(player::isPlaying);
        dialog.findViewById(R.id.tv_upload).performClick();
        waitUntil(() -> uploaded[0]);
        assertFalse(dialog.isShowing());
        String user = AccountManger.getInstance().getUserId(host);
        assertArrayEquals(bytes, serverGetBytes("/files/recordings/" + user + "/s1-1"));
    }

    @Test
    public void recordAgainClosesTheDialogAndDeletingAskedFirst() throws Exception {
        login("13800000001", "secret123");
        HomeActivity host = launchFrom(HomeActivity.class);
        File file = recording("#!AMR".getBytes());
        boolean[] cancelled = new boolean[1];
        ConfirmUploadDialog upload = show(host, file);
        // Replaces the callback that show installed, so this test records only onCancel and a
        // success would not set uploaded.
        upload.setUploadCallback(new ConfirmUploadDialog.UploadCallback() {
            @Override
            public void onCancel() {
                cancelled[0] = true;
            }

            @Override
            public void onSuccess() {
            }
        });
        upload.findViewById(R.id.tv_again).performClick();
        assertTrue(cancelled[0]);
        assertFalse(upload.isShowing());

        // The delete dialog's action does nothing but delete the file, so the existence checks
        // below show which button ran it.
        DeleteRecordingDialog delete = new DeleteRecordingDialog(host).setContent("删除这段录音？")
                .setOnClickListener(new DeleteRecordingDialog.ClickListener() {
                    @Override
                    public void onClick() {
                        file.delete();
                    }
                });
        delete.show();
        assertEquals("删除这段录音？", ((TextView) delete.findViewById(R.id.tv_content)).getText().toString());
        // The exit button must close the dialog without running the listener; the dialog is then
        // shown again for the confirm path.
        delete.findViewById(R.id.btn_exit).performClick();
        assertTrue(file.exists());
        delete.show();
        delete.findViewById(R.id.btn_confirm).performClick();
        assertFalse(file.exists());
    }

    @Test
    public void aFailedUploadOffersToUploadAgain() throws Exception {
        login("13800000001", "secret123");
        HomeActivity host = launchFrom(HomeActivity.class);
        Dialog dialog = show(host, recording("#!AMR".getBytes()));
        String server = System.getProperty("toefl.server");
        // Nothing listens on port 1 of loopback here, so the upload request fails; the finally
        // block puts the server address back even if the wait does not succeed.
        System.setProperty("toefl.server", "http://127.0.0.1:1");
        try {
            dialog.findViewById(R.id.tv_upload).performClick();
            // The upload button's text changing to the retry label is the sign that the failure
            // was handled.
            waitUntil(() -> "重新上传".equals(((TextView) dialog.findViewById(R.id.tv_upload)).getText().toString()));
        } finally {
            System.setProperty("toefl.server", server);
        }
        assertTrue(dialog.isShowing());
        assertFalse(uploaded[0]);
    }
}
