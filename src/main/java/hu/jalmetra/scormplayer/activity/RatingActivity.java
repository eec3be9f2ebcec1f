/*
 * Shows the ratings of one item, named by a title and a numeric id from the starting intent, on
 * three swipeable pages kept in step with a row of tabs. The pager adapter builds two list pages
 * (own ratings and all ratings) and one summary page, and gives each the id and a loader id of its
 * own. Each page starts a RatingLoader through the activity's loader manager and fills its views
 * when the result arrives. The pager's page listener and the activity's tab listener each move the
 * other widget, so swiping and tapping stay aligned, and a refresh menu item restarts a page's
 * loader.
 */
package hu.jalmetra.scormplayer.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import hu.jalmetra.scormplayer.R;
import hu.jalmetra.scormplayer.adapter.RatingAdapter;
import hu.jalmetra.scormplayer.async.RatingLoader;
import hu.jalmetra.scormplayer.db.bean.Rating;
import hu.jalmetra.scormplayer.dialog.ScormDialog;
import hu.jalmetra.scormplayer.util.AsyncTaskLoaderResult;
import hu.jalmetra.scormplayer.util.Settings;
import hu.jalmetra.scormplayer.util.Toolkit;

import java.util.List;

public class RatingActivity extends ActionBarActivity implements TabHost.OnTabChangeListener, TabHost.TabContentFactory {

    public static final String TAG = "RatingsActivity";

    /**
     * Loader ids belong to the activity's loader manager, since the fragments call
     * getActivity().getSupportLoaderManager(), so each page has an id of its own.
     */
    private static final int LOADER_ID_OWN = 0;
    private static final int LOADER_ID_ALL = 1;
    private static final int LOADER_ID_SUMMARY = 2;

    /**
     * Intent extra keys: the caller passes the title as a String and the id as a long; a missing
     * id reads as 0 and a missing title as null.
     */
    public static final String RATING_CM_TITLE = "hu.jalmetra.scormplayer.RATING_CM_TITLE";
    public static final String RATING_CM_NETID = "hu.jalmetra.scormplayer.RATING_CM_NETID";

    /**
     * Set from the intent in onCreate and copied into every page's arguments by getItem.
     */
    private long cmNetId;
    private String cmTitle;

    SectionsPagerAdapter mSectionsPagerAdapter;
    TabHost tabHost;
    TabWidget tabWidget;
    ViewPager mViewPager;

    ScormDialog alert;

    /**
     * Builds one tab indicator; the root of the tab_view layout must be a TextView for the cast to
     * succeed, and it gets the string resource and the shared typeface.
     */
    private View createTabView(int titleResId) {
        TextView tv = (TextView) LayoutInflater.from(this).inflate(R.layout.tab_view, null);
        tv.setText(titleResId);
        tv.setTypeface(Toolkit.getUbuntuTypeface(this));
        return tv;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView, so the layout and tab labels built below come after the
        // language update.
        Settings.updateLanguage(this);
        setContentView(R.layout.activity_rating);

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.ratings_pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        tabHost = (TabHost) findViewById(android.R.id.tabhost);

        // The two listeners call each other's setter, and the loop stops because the second call
        // targets the position already current, which both ViewPager and TabHost ignore.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabHost.setCurrentTab(position);
            }
        });

        // setup() is required before addTab when the TabHost is found by id; tabs are added in the
        // same order as getItem's positions 0 to 2, since both widgets share those indexes.
        tabHost.setup();
        // setContent(this) makes createTabContent supply an empty placeholder, because the pager,
        // not the tab host, shows the pages.
        tabHost.addTab(tabHost.newTabSpec("own").setIndicator(createTabView(R.string.rating_own)).setContent(this));
        tabHost.addTab(tabHost.newTabSpec("ratings").setIndicator(createTabView(R.string.rating_ratings)).setContent(this));
        tabHost.addTab(tabHost.newTabSpec("summary").setIndicator(createTabView(R.string.rating_summary)).setContent(this));

        // Registered after the tabs are added, so the first tab being selected during addTab does
        // not reach onTabChanged.
        tabHost.setOnTabChangedListener(this);

        TextView title = (TextView) findViewById(R.id.rating_title);
        title.setTypeface(Toolkit.getUbuntuTypeface(this));

        cmTitle = getIntent().getStringExtra(RATING_CM_TITLE);
        cmNetId = getIntent().getLongExtra(RATING_CM_NETID, 0);

        title.setText(cmTitle);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.ratings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles no item itself, which leaves the refresh item to the page fragments.
        return super.onOptionsItemSelected(item);
    }

    /**
     * A list page for own or all ratings, chosen by the own flag passed to RatingLoader; it must
     * be created through newInstance, because onCreateView reads all of its settings from the
     * arguments.
     */
    public static class RatingList extends Fragment implements LoaderManager.LoaderCallbacks<AsyncTaskLoaderResult<List<Rating>>> {

        private static final String ARG_LOADER_ID = "loader_id";
        private static final String ARG_CM_NETID = "cm_net_id";
        private static final String ARG_OWN_RATINGS = "own_ratings";

        private RatingAdapter adapter;

        private int loaderId;

        private long cmNetId;

        private boolean own;

        private TextView emptyView;
        private View progress;

        public static RatingList newInstance(int loaderId, long cmNetId, boolean own) {

            RatingList fragment = new RatingList();

            Bundle args = new Bundle();

            args.putInt(ARG_LOADER_ID, loaderId);
            args.putLong(ARG_CM_NETID, cmNetId);
            args.putBoolean(ARG_OWN_RATINGS, own);

            fragment.setArguments(args);

            return fragment;

        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Set the option menu
            setHasOptionsMenu(true);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_ratings, container, false);

            // Fields are read here, before initLoader below, because onCreateLoader uses cmNetId
            // and own.
            loaderId = getArguments().getInt(ARG_LOADER_ID);
            cmNetId = getArguments().getLong(ARG_CM_NETID);
            own = getArguments().getBoolean(ARG_OWN_RATINGS);

            progress = rootView.findViewById(R.id.rating_list_progress);

            ListView list = (ListView) rootView.findViewById(R.id.rating_list);
            emptyView = (TextView) rootView.findViewById(R.id.no_rating_message);
            emptyView.setTypeface(Toolkit.getUbuntuTypeface(getActivity()));
            // The list shows emptyView whenever the adapter holds no items, so its text doubles as
            // the error message.
            list.setEmptyView(emptyView);

            adapter = new RatingAdapter(getActivity(), R.layout.list_item_rating);
            list.setAdapter(adapter);

            // If a loader with this id already exists in the activity's manager, initLoader reuses
            // it and delivers its last result instead of calling onCreateLoader.
            getActivity().getSupportLoaderManager().initLoader(loaderId, null, this);

            return rootView;
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            boolean consumed = true;
            if (item.getItemId() == R.id.action_refresh) {
                // restartLoader drops the current loader and calls onCreateLoader again, which
                // shows the progress view.
                getActivity().getSupportLoaderManager().restartLoader(loaderId, null, this);
            } else {
                consumed = super.onOptionsItemSelected(item);
            }

            return consumed;

        }

        @Override
        public Loader<AsyncTaskLoaderResult<List<Rating>>> onCreateLoader(int id, Bundle arg1) {
            // The loader id and bundle are ignored; every setting comes from the fields filled in
            // onCreateView.
            progress.setVisibility(View.VISIBLE);
            return new RatingLoader(getActivity(), cmNetId, own);
        }

        @Override
        public void onLoadFinished(Loader<AsyncTaskLoaderResult<List<Rating>>> loader, AsyncTaskLoaderResult<List<Rating>> data) {
            // Clearing first means a refresh never mixes old and new rows; on error the list stays
            // empty so the error text shows, and on a successful empty result the no-rating text
            // shows.
            adapter.clear();
            if (data.isError()) {
                emptyView.setText(R.string.dialog_error_ratings);
            } else {
                emptyView.setText(R.string.no_rating);
                for (Rating r : data.getData()) {
                    adapter.add(r);
                }
            }
            progress.setVisibility(View.GONE);

        }

        @Override
        public void onLoaderReset(Loader<AsyncTaskLoaderResult<List<Rating>>> loader) {
            // Drops the rows so the adapter holds no data from a loader that no longer exists.
            adapter.clear();

        }

    }

    /**
     * A summary page that loads all ratings and shows their average, their count and how many
     * there are of each star value; it must be created through newInstance, for the same reason as
     * RatingList.
     */
    public static class RatingSummary extends Fragment implements LoaderManager.LoaderCallbacks<AsyncTaskLoaderResult<List<Rating>>> {

        private static final String ARG_LOADER_ID = "loader_id";
        private static final String ARG_CM_NETID = "cm_net_id";

        private int loaderId;

        private long cmNetId;

        private TextView emptyView;
        private View progress;
        private View summaryLayout;

        private RatingBar summaryRating;
        private TextView summaryTextView;
        private TextView rating5View;
        private TextView rating4View;
        private TextView rating3View;
        private TextView rating2View;
        private TextView rating1View;

        public static RatingSummary newInstance(int loaderId, long cmNetId, boolean own) {

            RatingSummary fragment = new RatingSummary();

            Bundle args = new Bundle();

            args.putInt(ARG_LOADER_ID, loaderId);
            args.putLong(ARG_CM_NETID, cmNetId);

            fragment.setArguments(args);

            return fragment;

        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Set the option menu
            setHasOptionsMenu(true);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_rating_summary, container, false);

            loaderId = getArguments().getInt(ARG_LOADER_ID);
            cmNetId = getArguments().getLong(ARG_CM_NETID);

            progress = rootView.findViewById(R.id.rating_summary_progress);
            emptyView = (TextView) rootView.findViewById(R.id.error_rating);
            emptyView.setTypeface(Toolkit.getUbuntuTypeface(getActivity()));

            summaryLayout = rootView.findViewById(R.id.rating_summary_layout);
            summaryRating = (RatingBar) rootView.findViewById(R.id.summary_rating);
            summaryTextView = (TextView) rootView.findViewById(R.id.summary_lbl);
            summaryTextView.setTypeface(Toolkit.getUbuntuTypeface(getActivity()));

            rating5View = (TextView) rootView.findViewById(R.id.rating_5_lbl);
            rating5View.setTypeface(Toolkit.getUbuntuTypeface(getActivity()));

            rating4View = (TextView) rootView.findViewById(R.id.rating_4_lbl);
            rating4View.setTypeface(Toolkit.getUbuntuTypeface(getActivity()));

            rating3View = (TextView) rootView.findViewById(R.id.rating_3_lbl);
            rating3View.setTypeface(Toolkit.getUbuntuTypeface(getActivity()));

            rating2View = (TextView) rootView.findViewById(R.id.rating_2_lbl);
            rating2View.setTypeface(Toolkit.getUbuntuTypeface(getActivity()));

            rating1View = (TextView) rootView.findViewById(R.id.rating_1_lbl);
            rating1View.setTypeface(Toolkit.getUbuntuTypeface(getActivity()));

            getActivity().getSupportLoaderManager().initLoader(loaderId, null, this);

            return rootView;
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            boolean consumed = true;
            if (item.getItemId() == R.id.action_refresh) {
                getActivity().getSupportLoaderManager().restartLoader(loaderId, null, this);
            } else {
                consumed = super.onOptionsItemSelected(item);
            }

            return consumed;

        }

        @Override
        public Loader<AsyncTaskLoaderResult<List<Rating>>> onCreateLoader(int id, Bundle arg1) {
            progress.setVisibility(View.VISIBLE);
            // Always false, so the summary covers every rating rather than only the user's own.
            return new RatingLoader(getActivity(), cmNetId, false);
        }

        @Override
        public void onLoadFinished(Loader<AsyncTaskLoaderResult<List<Rating>>> loader, AsyncTaskLoaderResult<List<Rating>> data) {
            if (!data.isError()) {
                emptyView.setVisibility(View.GONE);
                summaryLayout.setVisibility(View.VISIBLE);

                int[] ratings = new int[5];
                int sum = 0;
                float avarage = 0;
                int ratingsNum = data.getData().size();

                for (Rating r : data.getData()) {
                    ratings[r.getRating() - 1]++;
                    sum = sum + r.getRating();
                }

                // With no ratings the average stays 0 instead of dividing 0 by 0, which gives the
                // label "0.00 (0)"; String.format uses the default locale, so the decimal
                // separator may differ.
                if (ratingsNum > 0) {
                    avarage = (float) sum / (float) ratingsNum;
                }

                summaryRating.setRating(avarage);
                summaryTextView.setText(String.format("%.2f (%d)", avarage, ratingsNum));

                // Slot 4 holds the five-star count, down to slot 0 for one star.
                rating5View.setText(Integer.toString(ratings[4]));
                rating4View.setText(Integer.toString(ratings[3]));
                rating3View.setText(Integer.toString(ratings[2]));
                rating2View.setText(Integer.toString(ratings[1]));
                rating1View.setText(Integer.toString(ratings[0]));

            } else {
                // On error only the message is shown; the summary views keep whatever values they
                // held.
                emptyView.setVisibility(View.VISIBLE);
                summaryLayout.setVisibility(View.GONE);
            }
            progress.setVisibility(View.GONE);

        }

        @Override
        public void onLoaderReset(Loader<AsyncTaskLoaderResult<List<Rating>>> loader) {
            // Resets to the same values an empty result would show; visibility is left unchanged.
            summaryRating.setRating(0);
            summaryTextView.setText("0.00 (0)");
            rating5View.setText("0");
            rating4View.setText("0");
            rating3View.setText("0");
            rating2View.setText("0");
            rating1View.setText("0");

        }

    }

    @Override
    public View createTabContent(String tag) {
        // Placeholder content for every tab; the pager shows the real pages.
        return new View(this);
    }

    @Override
    public void onTabChanged(String tag) {
        // The tab index is used directly as the page index.
        mViewPager.setCurrentItem(tabHost.getCurrentTab());

    }

    /**
     * An inner, non-static class so that getItem can read the activity's cmNetId.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
            case 0:
                fragment = RatingList.newInstance(LOADER_ID_OWN, cmNetId, true);
                break;
            case 1:
                fragment = RatingList.newInstance(LOADER_ID_ALL, cmNetId, false);
                break;
            case 2:
                fragment = RatingSummary.newInstance(LOADER_ID_SUMMARY, cmNetId, false);
                break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles stay empty because the tab indicators carry the labels.
            return "";
        }

    }

}
