package hu.jalmetra.scormplayer.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;

/**
 * A dialog fragment that shows a {@link ScormProgressDialog}. It keeps what is set on it before or
 * while it shows, and applies it to the dialog on the main thread, so the tasks may call the
 * setters from their background threads.
 */
public class ScormProgressDialogFragment extends DialogFragment {

    private final Handler handler = new Handler(Looper.getMainLooper());

    private ScormProgressDialog progressDialog;

    private String title;
    private String message;
    private int icon;
    private int style = ScormProgressDialog.STYLE_HORIZONTAL;
    private int max, progress, secondaryMax, secondaryProgress;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        progressDialog = new ScormProgressDialog(getActivity());
        apply();
        return progressDialog.getDialog();
    }

    public void setTitle(String title) {
        this.title = title;
        update();
    }

    public void setMessage(String message) {
        this.message = message;
        update();
    }

    public void setIcon(int icon) {
        this.icon = icon;
        update();
    }

    public void setProgressStyle(int style) {
        this.style = style;
        update();
    }

    public void setMax(int max) {
        this.max = max;
        update();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        update();
    }

    public void setSecondaryMax(int secondaryMax) {
        this.secondaryMax = secondaryMax;
        update();
    }

    public void setSecondaryProgress(int secondaryProgress) {
        this.secondaryProgress = secondaryProgress;
        update();
    }

    private void update() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    apply();
                }
            }
        });
    }

    private void apply() {
        if (title != null) {
            progressDialog.setTitle(title);
        }
        if (message != null) {
            progressDialog.setMessage(message);
        }
        progressDialog.setIcon(icon);
        progressDialog.setProgressStyle(style);
        progressDialog.setMax(max);
        progressDialog.setProgress(progress);
        progressDialog.setSecondaryMax(secondaryMax);
        progressDialog.setSecondaryProgress(secondaryProgress);
    }
}
