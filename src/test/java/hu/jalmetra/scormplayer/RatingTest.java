/*
 * Opens the ratings screen for net id 1 and reads its three pager pages: own ratings, all ratings
 * and a summary. page() selects a page and waits until its fragment's view exists and its progress
 * view is hidden. With a refused login, each page shows its error, and so does the notes screen.
 * Offline, the notes screen shows the no-connection dialog and starts no loader.
 */
package hu.jalmetra.scormplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import hu.jalmetra.scormplayer.activity.NoteActivity;
import hu.jalmetra.scormplayer.activity.RatingActivity;
import hu.jalmetra.scormplayer.db.bean.Rating;

/** The ratings pages; and the error texts and the offline check of the portal screens. */
public class RatingTest extends AppTest {

    /**
     * Set by each test through open() before page() is used.
     */
    private RatingActivity activity;

    /**
     * Selecting the page makes the pager create it; the wait covers both the fragment appearing
     * and its load ending.
     */
    private View page(int position) throws Exception {
        ((ViewPager) activity.findViewById(R.id.ratings_pager)).setCurrentItem(position);
        String tag = "android:switcher:" + R.id.ratings_pager + ":" + position;
        waitFor(() -> {
            Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
            // Page 2, the summary, has its own progress view id, while pages 0 and 1 share
            // rating_list_progress.
            return fragment != null && fragment.getView() != null && fragment.getView().findViewById(
                    position == 2 ? R.id.rating_summary_progress : R.id.rating_list_progress).getVisibility() != View.VISIBLE;
        });
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    private String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private RatingActivity open() {
        Intent intent = new Intent(context, RatingActivity.class)
                .putExtra(RatingActivity.RATING_CM_TITLE, "Biology basics").putExtra(RatingActivity.RATING_CM_NETID, 1L);
        return Robolectric.buildActivity(RatingActivity.class, intent).setup().get();
    }

    @Test
    public void ownAllAndSummaryShowThePortalsRatings() throws Exception {
        storeLogin(ALICE_PASSWORD);
        activity = open();
        // The summary opens while the other pages still load: each page gets its own results.
        View summary = page(2);
        ListView all = (ListView) page(1).findViewById(R.id.rating_list);
        assertEquals(3, all.getCount());
        ListView own = (ListView) page(0).findViewById(R.id.rating_list);
        assertEquals(1, own.getCount());
        assertEquals("alice", ((Rating) own.getItemAtPosition(0)).getCreater());

        // One rating each of 5, 4 and 2 gives 11 / 3 = 3.666…, shown to two decimals with the
        // count in brackets.
        assertEquals("3.67 (3)", text(summary, R.id.summary_lbl));
        // The comparison allows a tolerance of 0.01 around 3.67.
        assertEquals(3.67f, ((RatingBar) summary.findViewById(R.id.summary_rating)).getRating(), 0.01f);
        assertEquals("1", text(summary, R.id.rating_5_lbl));
        assertEquals("1", text(summary, R.id.rating_4_lbl));
        assertEquals("0", text(summary, R.id.rating_3_lbl));
        assertEquals("1", text(summary, R.id.rating_2_lbl));
        assertEquals("0", text(summary, R.id.rating_1_lbl));
    }

    @Test
    public void aRefusedLoadShowsTheErrorTexts() throws Exception {
        // A wrong stored password makes the portal refuse the requests of every page.
        storeLogin("wrong");
        activity = open();
        assertEquals(context.getString(R.string.dialog_error_ratings), text(page(0), R.id.no_rating_message));
        View summary = page(2);
        assertEquals(View.VISIBLE, summary.findViewById(R.id.error_rating).getVisibility());
        // The summary hides its content layout and shows the error view in its place.
        assertEquals(View.GONE, summary.findViewById(R.id.rating_summary_layout).getVisibility());

        Intent intent = new Intent(context, NoteActivity.class).putExtra(NoteActivity.COMMENT_CM_NETID, 1L);
        NoteActivity notes = Robolectric.buildActivity(NoteActivity.class, intent).setup().get();
        // The notes screen sets its progress view to GONE once loading ends, so the wait checks
        // that exact value.
        waitFor(() -> notes.findViewById(R.id.notes_progress).getVisibility() == View.GONE);
        assertEquals(context.getString(R.string.dialog_error_notes), ((TextView) notes.findViewById(R.id.comment_list_empty_view)).getText().toString());
    }

    @Test
    public void offlineNotesShowTheConnectionDialogAndLoadNothing() throws Exception {
        storeLogin(ALICE_PASSWORD);
        // Going offline happens before the notes screen is built, so its startup check sees no
        // connection.
        goOffline();
        Intent intent = new Intent(context, NoteActivity.class).putExtra(NoteActivity.COMMENT_CM_NETID, 1L);
        NoteActivity notes = Robolectric.buildActivity(NoteActivity.class, intent).setup().get();
        assertEquals(context.getString(R.string.no_connection), dialogMessage());
        // No running loader and an empty list show that nothing was requested.
        assertFalse(notes.getSupportLoaderManager().hasRunningLoaders());
        assertEquals(0, ((ListView) notes.findViewById(R.id.comment_list)).getCount());
    }
}
