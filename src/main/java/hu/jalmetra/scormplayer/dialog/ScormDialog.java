package hu.jalmetra.scormplayer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import hu.jalmetra.scormplayer.R;
import hu.jalmetra.scormplayer.util.Toolkit;

/**
 * A könyvtár dialógus osztálya.<br />
 * A dialógus segítségével 3 feliratú gombot és címet rendelhetünk hozzá.
 *
 */
public class ScormDialog {
    /**
     * A dialógus.
     */
    protected Dialog dialog;
    /**
     * A nyomógombok.
     */
    protected Button positiveButton, neutralButton, negativeButton;
    /**
     * A címet megjelenítő szöveg-komponens.
     */
    protected TextView titleView;
    /**
     * Az alcímet megjelenítő szöveg-komponens.
     */
    protected TextView subtitleView;
    /**
     * Az elválasztót megjelenítő komponens.
     */
    protected View dividerView;
    /**
     * Az üzenetet megjelenítő szöveg-komponens.
     */
    protected TextView messageView;
    /**
     * A címet megjelenítő konténer.
     */
    protected ViewGroup topPanel;
    /**
     * Az üzenetet megjelenítő konténer.
     */
    protected ViewGroup contentPanel;
    /**
     * A gombokat megjelenítő konténer.
     */
    protected ViewGroup buttonPanel;

    /**
     * Létrehozza és inicializálja a dialógust.
     *
     * @param context az alkalmazás kontextusa
     */
    public ScormDialog(Context context) {
        // Starts non-cancelable: neither the Back key nor a touch outside closes it until
        // setCancelable(true) is called.
        dialog = new Dialog(context, R.style.dialog_theme);
        dialog.setContentView(R.layout.dialog_alert);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // The views come from dialog_alert, so every id looked up here must exist in that layout.
        // Subclasses rely on these protected fields, contentPanel in particular.
        positiveButton = (Button) dialog.findViewById(R.id.positiveButton);
        neutralButton = (Button) dialog.findViewById(R.id.neutralButton);
        negativeButton = (Button) dialog.findViewById(R.id.negativeButton);
        titleView = (TextView) dialog.findViewById(R.id.alertTitle);
        subtitleView = (TextView) dialog.findViewById(R.id.subtitle);
        dividerView = dialog.findViewById(R.id.divider);
        messageView = (TextView) dialog.findViewById(R.id.message);
        topPanel = (ViewGroup) dialog.findViewById(R.id.topPanel);
        contentPanel = (ViewGroup) dialog.findViewById(R.id.contentPanel);
        buttonPanel = (ViewGroup) dialog.findViewById(R.id.buttonPanel);
    }

    /**
     * Létrehozza és inicializálja a dialógust.
     *
     * @param context az alkalmazás kontextusa
     * @param title   a címsor szövege
     * @param message az üzenet szövege
     * @param iconId  az ikon erőforrás azonosítója
     */
    public ScormDialog(Context context, String title, String message, int iconId) {
        // Delegates first so every view field is set before the setters below use them.
        this(context);

        // setTitle also makes the title panel visible and recomputes the content background.
        setTitle(title);
        setMessage(message);
        setIcon(iconId);
    }

    /**
     * Beállítja a címet a dialógusnak.
     *
     * @param resid a szöveges elem erőforrás azonosítója
     * @return az objektum, amely az eljárást meghívta
     */
    public ScormDialog setTitle(int resid) {
        // The panel must be visible before setContentPanelBackground runs, because the background
        // is chosen from the current panel visibilities.
        topPanel.setVisibility(View.VISIBLE);
        titleView.setTypeface(Toolkit.getUbuntuTypeface(dialog.getContext()));
        titleView.setText(resid);

        setContentPanelBackground();

        return this;
    }

    /**
     * Beállítja a címet a dialógusnak.
     *
     * @param text a szöveges elem
     * @return az objektum, amely az eljárást meghívta
     */
    public ScormDialog setTitle(String text) {
        topPanel.setVisibility(View.VISIBLE);
        titleView.setTypeface(Toolkit.getUbuntuTypeface(dialog.getContext()));
        titleView.setText(text);

        setContentPanelBackground();

        return this;
    }

    /**
     * Beállítja az alcímet a dialógusnak.
     *
     * @param resid a szöveges elem erőforrás azonosítója
     * @return az objektum, amely az eljárást meghívta
     */
    public ScormDialog setSubtitle(int resid) {
        // The divider is shown only together with a subtitle. Title panel visibility and the
        // content background are left unchanged.
        subtitleView.setVisibility(View.VISIBLE);
        dividerView.setVisibility(View.VISIBLE);
        subtitleView.setTypeface(Toolkit.getUbuntuTypeface(dialog.getContext()));
        subtitleView.setText(resid);

        return this;
    }

    /**
     * Beállítja az alcímet a dialógusnak.
     *
     * @param text a szöveges elem
     * @return az objektum, amely az eljárást meghívta
     */
    public ScormDialog setSubtitle(String text) {
        subtitleView.setVisibility(View.VISIBLE);
        dividerView.setVisibility(View.VISIBLE);
        subtitleView.setTypeface(Toolkit.getUbuntuTypeface(dialog.getContext()));
        subtitleView.setText(text);

        return this;
    }

    /**
     * Beállítja az üzenetet a dialógusnak.
     *
     * @param resid a szöveges elem erőforrás azonosítója
     * @return az objektum, amely az eljárást meghívta
     */
    public ScormDialog setMessage(int resid) {
        messageView.setTypeface(Toolkit.getUbuntuTypeface(dialog.getContext()));
        messageView.setText(resid);

        return this;
    }

    /**
     * Beállítja az üzenetet a dialógusnak.
     *
     * @param text a szöveges elem
     * @return az objektum, amely az eljárást meghívta
     */
    public ScormDialog setMessage(String text) {
        messageView.setTypeface(Toolkit.getUbuntuTypeface(dialog.getContext()));
        messageView.setText(text);

        return this;
    }

    /**
     * Beállítja az ikont a dialógusnak.
     *
     * @param resid az ikon erőforrás azonosítója
     * @return az objektum, amely az eljárást meghívta
     */
    public ScormDialog setIcon(int resid) {
        // Places the icon to the right of the title text at its intrinsic size. Passing 0 leaves
        // that side without a drawable, and the other three sides are always cleared.
        titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, resid, 0);

        return this;
    }

    /**
     * Beállítja az üzenet konténerének háttérképét.
     */
    protected void setContentPanelBackground() {
        // Chooses a background from which neighbours are visible. No title or buttons gives
        // dialog_full, buttons only gives dialog_top_grey, a title only gives dialog_bottom_grey,
        // and both give dialog_middle. Callers must set visibilities before calling this.
        if (topPanel.getVisibility() != View.VISIBLE
                && buttonPanel.getVisibility() != View.VISIBLE) {
            contentPanel.setBackgroundResource(R.drawable.dialog_full);
        } else if (topPanel.getVisibility() != View.VISIBLE) {
            contentPanel.setBackgroundResource(R.drawable.dialog_top_grey);
        } else if (buttonPanel.getVisibility() != View.VISIBLE) {
            contentPanel.setBackgroundResource(R.drawable.dialog_bottom_grey);
        } else {
            contentPanel.setBackgroundResource(R.drawable.dialog_middle);
        }
    }

    /**
     * Beállítja az eseménykezelő eljárást.
     * Az első gombhoz rendel eseménykezelőt.
     * A gomb megnyomása esetén zárul a dialógus.
     *
     * @param text     a szöveges elem
     * @param listener az eseménykezelő
     * @return az objektum, amely az eljárást meghívta
     */
    public ScormDialog setPositiveButton(String text, final DialogInterface.OnClickListener listener) {
        return setPositiveButton(text, listener, true);
    }

    /**
     * Beállítja az eseménykezelő eljárást.
     * Az első gombhoz rendel eseménykezelőt.
     * A gomb megnyomása esetén zárul a dialógus, ha a jelzés igaz.
     *
     * @param text     a szöveges elem
     * @param listener az eseménykezelő
     * @param dismiss  a dialógus zárásának jelzése
     * @return az objektum, amely az eljárást meghívta
     */
    public ScormDialog setPositiveButton(String text, final DialogInterface.OnClickListener listener, final boolean dismiss) {
        // Shown before the background is recomputed, so the content panel gets a background that
        // accounts for the button row.
        if (buttonPanel.getVisibility() != View.VISIBLE) {
            buttonPanel.setVisibility(View.VISIBLE);
        }

        setContentPanelBackground();

        positiveButton.setVisibility(View.VISIBLE);
        positiveButton.setTypeface(Toolkit.getUbuntuTypeface(dialog.getContext()));
        positiveButton.setText(text);
        positiveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A null listener is allowed. The button then only dismisses, or does nothing if
                // dismiss is false.
                if (listener != null) {
                    // The listener receives the underlying Dialog, not this wrapper, and runs
                    // before the dismiss below, so the dialog is still showing during the
                    // callback.
                    listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }

                if (dismiss) {
                    dialog.dismiss();
                }
            }
        });

        return this;
    }

    /**
     * Beállítja az eseménykezelő eljárást.
     * A második gombhoz rendel eseménykezelőt.
     * A gomb megnyomása esetén zárul a dialógus.
     *
     * @param text     a szöveges elem
     * @param listener az eseménykezelő
     * @return az objektum, amely az eljárást meghívta
     */
    public ScormDialog setNeutralButton(String text, final DialogInterface.OnClickListener listener) {
        return setNeutralButton(text, listener, true);
    }

    /**
     * Beállítja az eseménykezelő eljárást.
     * A második gombhoz rendel eseménykezelőt.
     * A gomb megnyomása esetén zárul a dialógus, ha a jelzés igaz.
     *
     * @param text     a szöveges elem
     * @param listener az eseménykezelő
     * @param dismiss  a dialógus zárásának jelzése
     * @return az objektum, amely az eljárást meghívta
     */
    public ScormDialog setNeutralButton(String text, final DialogInterface.OnClickListener listener, final boolean dismiss) {
        if (buttonPanel.getVisibility() != View.VISIBLE) {
            buttonPanel.setVisibility(View.VISIBLE);
        }

        setContentPanelBackground();

        neutralButton.setVisibility(View.VISIBLE);
        neutralButton.setTypeface(Toolkit.getUbuntuTypeface(dialog.getContext()));
        neutralButton.setText(text);
        neutralButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The same null and ordering rules apply as for the positive button.
                if (listener != null) {
                    listener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
                }

                if (dismiss) {
                    dialog.dismiss();
                }
            }
        });

        return this;
    }

    /**
     * Beállítja az eseménykezelő eljárást.
     * A harmadik gombhoz rendel eseménykezelőt.
     * A gomb megnyomása esetén zárul a dialógus.
     *
     * @param text     a szöveges elem
     * @param listener az eseménykezelő
     * @return az objektum, amely az eljárást meghívta
     */
    public ScormDialog setNegativeButton(String text, final DialogInterface.OnClickListener listener) {
        return setNegativeButton(text, listener, true);
    }

    /**
     * Beállítja az eseménykezelő eljárást.
     * A harmadik gombhoz rendel eseménykezelőt.
     * A gomb megnyomása esetén zárul a dialógus, ha a jelzés igaz.
     *
     * @param text     a szöveges elem
     * @param listener az eseménykezelő
     * @param dismiss  a dialógus zárásának jelzése
     * @return az objektum, amely az eljárást meghívta
     */
    public ScormDialog setNegativeButton(String text, final DialogInterface.OnClickListener listener, final boolean dismiss) {
        if (buttonPanel.getVisibility() != View.VISIBLE) {
            buttonPanel.setVisibility(View.VISIBLE);
        }

        setContentPanelBackground();

        negativeButton.setVisibility(View.VISIBLE);
        negativeButton.setTypeface(Toolkit.getUbuntuTypeface(dialog.getContext()));
        negativeButton.setText(text);
        negativeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The same null and ordering rules apply as for the positive button.
                if (listener != null) {
                    listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }

                if (dismiss) {
                    dialog.dismiss();
                }
            }
        });

        return this;
    }

    /**
     * Lezárja a dialógust.
     */
    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Megjeleníti a dialógust.
     */
    public void show() {
        dialog.show();
    }

    /**
     * A dialógus megjelenítési állapotát adja vissza.
     *
     * @return {@code true}, ha látható
     */
    public boolean isShowing() {
        return dialog.isShowing();
    }

    /**
     * Beállítja, hogy a dialógus lezárható-e (mobil készüléken a
     * "Vissza" gombbal és a dialóguson kívüli érintéssel is).
     *
     * @param value a lezárhatóság
     * @return az objektum, amely az eljárást meghívta
     */
    public ScormDialog setCancelable(boolean value) {
        // The Back key and outside touches are switched together. The two cannot be set separately
        // through this wrapper.
        dialog.setCancelable(value);
        dialog.setCanceledOnTouchOutside(value);
        return this;
    }

    /**
     * @return a dialógus
     */
    public Dialog getDialog() {
        // Exposes the wrapped Dialog for calls this class does not forward.
        return dialog;
    }
}
