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
        update(true);
    }

    public void setMessage(String message) {
        this.message = message;
        update(true);
    }

    public void setIcon(int icon) {
        this.icon = icon;
        update(true);
    }

    public void setProgressStyle(int style) {
        this.style = style;
        update(true);
    }

    public void setMax(int max) {
        this.max = max;
        update(false);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        update(false);
    }

    public void setSecondaryMax(int secondaryMax) {
        this.secondaryMax = secondaryMax;
        update(false);
    }

    public void setSecondaryProgress(int secondaryProgress) {
        this.secondaryProgress = secondaryProgress;
        update(false);
    }

    /**
     * Applies the values on the main thread: all of them, or only the bars and their texts, which
     * the tasks update for every chunk they read.
     */
    private void update(final boolean all) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    if (all) {
                        apply();
                    } else {
                        applyProgress();
                    }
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
        applyProgress();
    }

    private void applyProgress() {
        progressDialog.setMax(max);
        progressDialog.setProgress(progress);
        progressDialog.setSecondaryMax(secondaryMax);
        progressDialog.setSecondaryProgress(secondaryProgress);
    }
}
