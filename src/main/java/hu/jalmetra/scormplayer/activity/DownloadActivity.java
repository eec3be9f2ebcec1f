/*
 * Lists course materials on four swipeable pages, each matched to a tab, and lets the user import
 * an entry. The TabHost and the ViewPager drive each other: a swipe selects the tab at the same
 * index, and a tab change moves the pager, so both must follow the same order. Each page is a
 * retained fragment that turns its tag into a type. It loads its list through a DownloadCmLoader
 * keyed by that type. Tapping an entry shows a dialog whose import button runs a Downloader with
 * three progress dialogs. Toolkit.currentActivity refers to this activity from onCreate or
 * onResume until onStop.
 */
package hu.jalmetra.scormplayer.activity;

import android.content.DialogInterface;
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import hu.jalmetra.scormplayer.R;
import hu.jalmetra.scormplayer.adapter.DownloadCmAdapter;
import hu.jalmetra.scormplayer.async.DownloadCmLoader;
import hu.jalmetra.scormplayer.async.Downloader;
import hu.jalmetra.scormplayer.db.bean.CmData;
import hu.jalmetra.scormplayer.dialog.ScormDialog;
import hu.jalmetra.scormplayer.dialog.ScormProgressDialog;
import hu.jalmetra.scormplayer.dialog.ScormProgressDialogFragment;
import hu.jalmetra.scormplayer.util.AsyncTaskLoaderResult;
import hu.jalmetra.scormplayer.util.Toolkit;

import java.util.List;

public class DownloadActivity extends ActionBarActivity implements TabHost.OnTabChangeListener,
    TabHost.TabContentFactory {

    public static final String TAG = "DownloadActivity";
    TabHost tabHost;
    TabWidget tabWidget;
    SectionsPagerAdapter mSectionsPagerAdapter;
    ViewPager mViewPager;
    /**
     * Pager order and tab ids: position 0 own, 1 shared, 2 marked, 3 public. The tabs added in
     * onCreate follow the same order, and the two-way index syncing relies on that.
     */
    private static final String[] tags = new String[] { "own", "shared", "marked", "public" };

    /**
     * Inflates tab_view as a tab label, so its root must be a TextView. The null parent means its
     * layout params are set by the tab widget when the tab is added.
     */
    private View createTabView(int textResId) {
        TextView tv = (TextView) LayoutInflater.from(this).inflate(
                        R.layout.tab_view, null);
        tv.setText(textResId);
        tv.setTypeface(Toolkit.getUbuntuTypeface(this));
        return tv;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);

        // Set here and again in onResume, and cleared in onStop, so Toolkit.currentActivity points
        // at this screen while it is not stopped.
        Toolkit.currentActivity = this;

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager)findViewById(R.id.download_pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        tabHost = (TabHost)findViewById(android.R.id.tabhost);
        // Swiping selects the matching tab. setCurrentTab then fires onTabChanged, which sets the
        // pager to the item it already shows.
        mViewPager.setOnPageChangeListener(
                new ViewPager.SimpleOnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        tabHost.setCurrentTab(position);
                    }
            });


        // setup() must run before addTab when the TabHost is looked up by id rather than hosted by
        // a TabActivity.
        tabHost.setup();

        // Every tab gets its content from createTabContent because this activity is the
        // TabContentFactory. The pager, not the tab's view, shows what the user sees.
        tabHost.addTab(tabHost.newTabSpec("own").setIndicator(createTabView(R.string.owner_own)).setContent(this));
        tabHost.addTab(tabHost.newTabSpec("shared").setIndicator(createTabView(R.string.owner_shared)).setContent(this));
        tabHost.addTab(tabHost.newTabSpec("marked").setIndicator(createTabView(R.string.owner_marked)).setContent(this));
        tabHost.addTab(tabHost.newTabSpec("public").setIndicator(createTabView(R.string.owner_public)).setContent(this));
        tabHost.setOnTabChangedListener(this);

        tabWidget = tabHost.getTabWidget();

    }

    @Override
    public void onResume() {
        super.onResume();
        Toolkit.currentActivity = this;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        Toolkit.currentActivity = null;
    }

    /**
     * Returns an empty placeholder, since the tabs only act as indicators and the pager displays
     * the pages.
     */
    @Override
    public View createTabContent(String tag) {
        return new View(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.download, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * The tab index equals the pager position because the tabs were added in the order of tags.
     */
    @Override
    public void onTabChanged(String tabId) {
        mViewPager.setCurrentItem(tabHost.getCurrentTab());
    }

    /**
     * FragmentPagerAdapter looks up a fragment it created earlier in the FragmentManager and
     * reattaches it. getItem therefore runs only when no fragment exists for a position.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Passes the tag string; the fragment turns it into its numeric type in onCreateView.
            return CourseMaterialListFragment.newInstance(tags[position]);
        }

        @Override
        public int getCount() {
            return tags.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are the raw tag strings, not the localized tab labels.
            return tags[position];
        }
    }

    /**
     * One list page. type chooses both which list DownloadCmLoader fetches and the loader id, so
     * the four pages keep separate loaders in the activity's LoaderManager.
     */
    public static class CourseMaterialListFragment extends Fragment
        implements LoaderManager.LoaderCallbacks<AsyncTaskLoaderResult<List<CmData>>> {

        private static final String ARG_TAG = "tag";

        private DownloadCmAdapter adapter;
        private View progress;
        private TextView emptyView;
        // 0 = own, 1 = shared, 2 = public, 3 = marked
        int type;
        /**
         * Progress dialogs for download, unzip and import. They are rebuilt in onCreateView and
         * handed to each Downloader started from this page.
         */
        ScormProgressDialogFragment dlPd;
        ScormProgressDialogFragment unzipPd;
        ScormProgressDialogFragment importPd;
        ScormDialog cmInfo;

        /**
         * The tag travels in the arguments bundle rather than a constructor parameter, so it is
         * still there when the fragment is recreated.
         */
        public static CourseMaterialListFragment newInstance(String tag) {
            CourseMaterialListFragment fragment = new CourseMaterialListFragment();
            Bundle args = new Bundle();
            args.putString(ARG_TAG, tag);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Needed so onOptionsItemSelected below receives the refresh item.
            setHasOptionsMenu(true);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The fragment instance, with its type and dialog fields, is kept across configuration
            // changes. onCreateView still runs again and rebuilds the views and dialogs.
            setRetainInstance(true);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_download, container, false);
            TextView title = ((TextView)rootView.findViewById(R.id.download_title));
            title.setTypeface(Toolkit.getUbuntuTypeface(getActivity()));
            progress = rootView.findViewById(R.id.download_list_progress);
            String tag = getArguments().getString(ARG_TAG);
            // Stays -1 if the tag matches none of the four. The type order differs from the pager
            // order: for example, the marked tag at position 2 gets type 3, and the public tag at
            // position 3 gets type 2.
            type = -1;
            if(tag.equals("own")) {
                type = 0;
                title.setText(R.string.owner_own_cm);
            } else if(tag.equals("shared")) {
                type = 1;
                title.setText(R.string.owner_shared_cm);
            } else if(tag.equals("public")) {
                type = 2;
                title.setText(R.string.owner_public_cm);
            } else if(tag.equals("marked")) {
                type = 3;
                title.setText(R.string.owner_marked_cm);
            }

            // Progressdialogs
            dlPd = new ScormProgressDialogFragment();
            dlPd.setProgressStyle(ScormProgressDialog.STYLE_FILESIZE);
            dlPd.setTitle(getActivity().getString(R.string.pd_downloading_cm_title));
            dlPd.setIcon(R.drawable.dialog_icon_progress);

            unzipPd = new ScormProgressDialogFragment();
            unzipPd.setTitle(getActivity().getString(R.string.pd_unzip));
            unzipPd.setIcon(R.drawable.dialog_icon_progress);
            unzipPd.setProgressStyle(ScormProgressDialog.STYLE_SECONDARY_FILESIZE);

            importPd = new ScormProgressDialogFragment();
            importPd.setTitle(getActivity().getString(R.string.pd_import));
            importPd.setIcon(R.drawable.dialog_icon_progress);
            importPd.setProgressStyle(ScormProgressDialog.STYLE_INDETERMINATE);

            ListView list = (ListView) rootView.findViewById(R.id.cm_list);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {

                    // public course materials cannot be imported
                    if(type == 2) return;
                    // The dialog shows the tapped CmData's title and description. selectedLm is
                    // final so the import listener can capture it.
                    final CmData selectedLm = (CmData)parent.getItemAtPosition(position);
                    cmInfo = new ScormDialog(getActivity());
                    cmInfo.setTitle(R.string.ad_info_title);
                    cmInfo.setIcon(R.drawable.dialog_icon_info);


                    cmInfo.setSubtitle(selectedLm.getTitle());
                    cmInfo.setMessage(selectedLm.getDescription());
                    cmInfo.setPositiveButton(getActivity().getString(R.string.import_cm), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Each press creates a new Downloader, which gets the download, unzip
                            // and import progress dialogs set up in onCreateView.
                            new Downloader(getActivity(), dlPd, unzipPd, importPd, selectedLm).execute();
                        }
                    });
                    // The cancel listener is empty, so pressing it does nothing beyond the
                    // dialog's own handling.
                    cmInfo.setNegativeButton(getActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    cmInfo.show();
                }
            });
            emptyView = (TextView)rootView.findViewById(R.id.no_cm_message);
            emptyView.setTypeface(Toolkit.getUbuntuTypeface(getActivity()));
            // The ListView shows emptyView whenever the adapter holds no items. This covers the
            // time before the first load finishes, an empty result and a failed load.
            list.setEmptyView(emptyView);
            adapter = new DownloadCmAdapter(getActivity(), R.layout.list_item_download_lm);
            list.setAdapter(adapter);
            // If a loader with this id already exists, for example after a rotation, it is reused
            // instead of starting a new fetch. The loader is kept by the activity's LoaderManager,
            // not the fragment's.
            getActivity().getSupportLoaderManager().initLoader(type, null, this);
            //load lm list
            return rootView;
        }

        @Override
        public void onResume() {
            super.onResume();
        }

        @Override
        public void onStop() {
            super.onStop();
            // Dismissing on stop keeps the info dialog from outliving the window it was shown in.
            if(cmInfo!=null) cmInfo.dismiss();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            boolean action_handled = false;
            if(item.getItemId() == R.id.action_refresh) {
                action_handled =true;
                // Refresh discards the current loader for this type and starts a new one, so
                // onCreateLoader shows the spinner again.
                getActivity().getSupportLoaderManager().restartLoader(type, null, this);
            } else {
                action_handled = super.onOptionsItemSelected(item);
            }
            return action_handled;
        }

        @Override
        public Loader<AsyncTaskLoaderResult<List<CmData>>> onCreateLoader(int id,
                Bundle arg1) {
            // The spinner stays visible until onLoadFinished hides it.
            progress.setVisibility(View.VISIBLE);
            return new DownloadCmLoader(getActivity(), type);
        }

        @Override
        public void onLoadFinished(
                Loader<AsyncTaskLoaderResult<List<CmData>>> loader,
                AsyncTaskLoaderResult<List<CmData>> data) {
            // Clearing first makes a refresh replace the list instead of appending to it. On error
            // the list stays empty, and the empty view shows the error text.
            adapter.clear();
            if(data.isError()) {
                emptyView.setText(R.string.dialog_error_download_lm_list);
            } else {
                // The shared page (type 1) has its own empty message; the other types share one.
                if(type==1) {
                    emptyView.setText(R.string.no_course_material_shared);
                } else {
                    emptyView.setText(R.string.no_course_material);
                }
                for(CmData lm : data.getData()) adapter.add(lm);
            }
            progress.setVisibility(View.GONE);
        }

        @Override
        public void onLoaderReset(Loader<AsyncTaskLoaderResult<List<CmData>>> arg0) {
            // Drops the items so the adapter keeps no data from a loader that has been reset.
            adapter.clear();
        }
    }
}
