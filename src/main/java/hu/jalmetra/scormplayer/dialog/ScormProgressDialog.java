package hu.jalmetra.scormplayer.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import hu.jalmetra.scormplayer.R;
import hu.jalmetra.scormplayer.util.Toolkit;

/**
 * Az előrehaladást megjelenítő dialógus osztálya.<br />
 * A dialógus segítségével 3 feliratú gombot és címet rendelhetünk hozzá.
 *
 */
public class ScormProgressDialog extends ScormDialog {
    /**
     * A naplózás kódja.
     */
    public static final String TAG = "ScormProgressDialog";
    /**
     * A megjelenítési stílus: határozatlan előrehaladás, százalék és arány nélkül.
     */
    public final static int STYLE_INDETERMINATE = 0;
    /**
     * A megjelenítési stílus: jelenítse meg a százalékos és az arányos előrehaladást.
     */
    public final static int STYLE_HORIZONTAL = 1;
    /**
     * A megjelenítési stílus: jelenítse meg a százalékos és az arányos előrehaladást két sorban.
     */
    public final static int STYLE_SECONDARY = 2;
    /**
     * A megjelenítési stílus: jelenítse meg a méretet képviselő adatokat az előrehaladásról.
     */
    public final static int STYLE_FILESIZE = 3;
    /**
     * A megjelenítési stílus: jelenítse meg a méretet képviselő adatokat az előrehaladásról két sorban.
     */
    public final static int STYLE_SECONDARY_FILESIZE = 4;

    private TextView progressPercent, progressNumber;
    private ProgressBar progressBar;
    private TextView secondaryProgressPercent, secondaryProgressNumber;
    private ProgressBar secondaryProgressBar;

    private int style;

    /**
     * Létrehozza és inicializálja a dialógust.
     *
     * @param context az alkalmazás kontextusa
     */
    public ScormProgressDialog(Context context) {
        super(context);
        // Adds the progress layout to the content panel below the message. The lookups that follow
        // depend on this inflate having happened first.
        View.inflate(context, R.layout.dialog_progress, contentPanel);

        progressBar = (ProgressBar) dialog.findViewById(R.id.progress);
        progressPercent = (TextView) dialog.findViewById(R.id.progress_percent);
        progressNumber = (TextView) dialog.findViewById(R.id.progress_number);
        progressPercent.setTypeface(Toolkit.getUbuntuTypeface(context));
        progressNumber.setTypeface(Toolkit.getUbuntuTypeface(context));

        secondaryProgressBar = (ProgressBar) dialog.findViewById(R.id.secondary_progress);
        secondaryProgressPercent = (TextView) dialog.findViewById(R.id.secondary_progress_percent);
        secondaryProgressNumber = (TextView) dialog.findViewById(R.id.secondary_progress_number);

        // The horizontal style is the default until setProgressStyle is called.
        setProgressStyle(STYLE_HORIZONTAL);
    }

    /**
     * Létrehozza és inicializálja a dialógust.
     *
     * @param context az alkalmazás kontextusa
     * @param title   a címsor szövege
     * @param message az üzenet szövege
     * @param iconId  az ikon erőforrás azonosítója
     */
    public ScormProgressDialog(Context context, String title, String message, int iconId) {
        // Delegates first so the progress views exist, as in ScormDialog's matching constructor.
        this(context);
        setTitle(title);
        setMessage(message);
        setIcon(iconId);
    }

    /**
     * Beállítja a folyamat előrehaladásának megjelenítési módját.
     *
     * @param style a stílus
     */
    public void setProgressStyle(int style) {
        // The stored style decides only how setProgress and setSecondaryProgress format their
        // text. An unknown value matches no case and changes no view.
        this.style = style;
        switch (style) {
            case STYLE_INDETERMINATE:
                progressBar.setIndeterminate(true);
                // INVISIBLE keeps the space reserved for the texts. No other case makes them
                // visible again, so they stay hidden after switching to another style.
                progressPercent.setVisibility(View.INVISIBLE);
                progressNumber.setVisibility(View.INVISIBLE);
                break;
            // Identical to STYLE_FILESIZE here. The two differ only in the text setProgress
            // writes.
            case STYLE_HORIZONTAL:
                progressBar.setIndeterminate(false);
                break;
            case STYLE_SECONDARY:
                progressBar.setIndeterminate(false);
                // Only the two secondary styles turn on the secondary views, and no case turns
                // them off again.
                secondaryProgressBar.setVisibility(View.VISIBLE);
                secondaryProgressPercent.setVisibility(View.VISIBLE);
                secondaryProgressNumber.setVisibility(View.VISIBLE);
                secondaryProgressPercent.setTypeface(Toolkit.getUbuntuTypeface(dialog.getContext()));
                secondaryProgressNumber.setTypeface(Toolkit.getUbuntuTypeface(dialog.getContext()));
                secondaryProgressBar.setIndeterminate(false);
                break;
            case STYLE_FILESIZE:
                progressBar.setIndeterminate(false);
                break;
            case STYLE_SECONDARY_FILESIZE:
                progressBar.setIndeterminate(false);
                secondaryProgressBar.setVisibility(View.VISIBLE);
                secondaryProgressPercent.setVisibility(View.VISIBLE);
                secondaryProgressNumber.setVisibility(View.VISIBLE);
                secondaryProgressPercent.setTypeface(Toolkit.getUbuntuTypeface(dialog.getContext()));
                secondaryProgressNumber.setTypeface(Toolkit.getUbuntuTypeface(dialog.getContext()));
                secondaryProgressBar.setIndeterminate(false);
                break;
        }
    }

    /**
     * Megadja a folyamat teljes méretét.
     *
     * @return a mérték
     */
    public int getMax() {
        return progressBar.getMax();
    }

    /**
     * Beállítja a folyamat teljes méretét.
     *
     * @param max a mérték
     */
    public void setMax(int max) {
        progressBar.setMax(max);
    }

    /**
     * Beállítja az elsődleges előrehaladást.
     *
     * @param value a mérték
     */
    public void setProgress(int value) {
        // ProgressBar clamps the bar to 0..max, but the texts below use the raw value. For
        // example, 250 with max 200 reads 125% and 250 / 200.
        progressBar.setProgress(value);
        // The percentage is rounded down: 37 of 200 is 18.5, shown as 18%. With max 0 the float
        // division gives NaN (0%) or Infinity, which casts to Integer.MAX_VALUE.
        int percent = (int) Math.floor(((float) value / (float) progressBar.getMax()) * 100);
        // The percent text is rewritten only here, so call setMax before setProgress. setMax alone
        // leaves the text showing the old maximum.
        progressPercent.setText(String.format("%d%%", percent));

        // Only STYLE_FILESIZE reads the primary values as bytes. STYLE_SECONDARY_FILESIZE still
        // shows plain counts for the primary bar.
        if (style == STYLE_FILESIZE) {
            // String.format uses the default locale, so the decimal separator may be a comma.
            progressNumber.setText(String.format("%.2f MB / %.2f MB",
                    Toolkit.byteToMegaByte(value),
                    Toolkit.byteToMegaByte(progressBar.getMax())));
        } else {
            progressNumber.setText(String.format("%d / %d", value, progressBar.getMax()));
        }
    }

    /**
     * Beállítja a másodlagos folyamat teljes méretét.
     *
     * @param max a mérték
     */
    public void setSecondaryMax(int max) {
        secondaryProgressBar.setMax(max);
    }

    /**
     * Beállítja a másodlagos előrehaladást.
     *
     * @param value a mérték
     */
    public void setSecondaryProgress(int value) {
        secondaryProgressBar.setProgress(value);
        // The same rounding-down and max 0 behaviour as the primary percentage applies here.
        int percent = (int) Math.floor(((float) value / (float) secondaryProgressBar.getMax()) * 100);
        secondaryProgressPercent.setText(String.format("%d%%", percent));

        if (style == STYLE_SECONDARY_FILESIZE) {
            // The unit is picked from max, not from value, so both numbers always share one unit.
            // A max of 500000 gives KB for both, and a max of exactly 1024 gives "1024 B".
            if (secondaryProgressBar.getMax() > (1024 * 1024)) {
                secondaryProgressNumber.setText(String.format("%.2f MB / %.2f MB",
                        Toolkit.byteToMegaByte(value),
                        Toolkit.byteToMegaByte(secondaryProgressBar.getMax())));

            } else if (secondaryProgressBar.getMax() > 1024) {
                secondaryProgressNumber.setText(String.format("%.2f KB / %.2f KB",
                        Toolkit.byteToKiloByte(value),
                        Toolkit.byteToKiloByte(secondaryProgressBar.getMax())));
            } else {
                secondaryProgressNumber.setText(String.format("%d B / %d B",
                        value, secondaryProgressBar.getMax()));
            }

        } else {
            // All other styles, including STYLE_SECONDARY, show raw counts.
            secondaryProgressNumber.setText(String.format("%d / %d", value, secondaryProgressBar.getMax()));
        }

    }
}
