package hu.jalmetra.scormplayer;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;

import hu.jalmetra.scormplayer.dialog.ScormProgressDialog;

/** ScormProgressDialog's texts by style. */
public class ScormProgressDialogTest extends AppTest {

    private ScormProgressDialog dialog;

    private String text(int id) {
        return ((TextView) dialog.getDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void countsRoundThePercentDownAndFileSizesTakeTheirUnitFromTheMaximum() {
        dialog = new ScormProgressDialog(context);
        dialog.setMax(200);
        dialog.setProgress(37);
        assertEquals("18%", text(R.id.progress_percent));
        assertEquals("37 / 200", text(R.id.progress_number));

        dialog.setProgressStyle(ScormProgressDialog.STYLE_FILESIZE);
        dialog.setMax(2097152);
        dialog.setProgress(1048576);
        assertEquals("1.00 MB / 2.00 MB", text(R.id.progress_number));

        dialog.setProgressStyle(ScormProgressDialog.STYLE_SECONDARY_FILESIZE);
        dialog.setSecondaryMax(500000);
        dialog.setSecondaryProgress(250000);
        assertEquals("244.14 KB / 488.28 KB", text(R.id.secondary_progress_number));
        dialog.setSecondaryMax(1024);
        dialog.setSecondaryProgress(512);
        assertEquals("512 B / 1024 B", text(R.id.secondary_progress_number));
        assertEquals("50%", text(R.id.secondary_progress_percent));

        dialog = new ScormProgressDialog(context, "Title", "Message", R.drawable.dialog_icon_progress);
        dialog.setProgress(0);
        assertEquals("Title", text(R.id.alertTitle));
        assertEquals("0 / 100", text(R.id.progress_number));
    }
}
