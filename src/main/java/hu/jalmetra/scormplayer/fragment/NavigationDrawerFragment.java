/*
 * Drives the learn screen's drawer. The host activity must implement NavigationDrawerCallbacks and
 * call setUp after the view exists. setUp stores the material id, joins the toggle to the action
 * bar and fills the spinner with organizations. Selecting an organization builds its item list and
 * overlays the statuses stored for it. Tapping a folder item folds or unfolds it. Tapping a SCO
 * marks it seen, both in memory and in the database, closes the drawer and passes the SCO's title
 * and href to the host.
 */
package hu.jalmetra.scormplayer.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import hu.jalmetra.scormplayer.R;
import hu.jalmetra.scormplayer.adapter.ScormItemAdapter;
import hu.jalmetra.scormplayer.db.DAO.DAO_CmProgression;
import hu.jalmetra.scormplayer.db.bean.ItemProgression;
import hu.jalmetra.scormplayer.scorm.Item;
import hu.jalmetra.scormplayer.scorm.Organization;
import hu.jalmetra.scormplayer.scorm.ScormPackage;
import hu.jalmetra.scormplayer.util.Settings;
import hu.jalmetra.scormplayer.util.Toolkit;

import java.util.Collections;
import java.util.List;

/**
 * The learn screen's drawer: the organizations of the SCORM package in a spinner and the chosen
 * organization's items in a list. Choosing a SCO records it as seen and hands it to the activity.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Implemented by the activity that hosts the drawer.
     */
    public interface NavigationDrawerCallbacks {
        /**
         * The host gets the chosen SCO's title and href, e.g. to load the page.
         */
        void onNavigationDrawerItemSelected(String title, String href);
    }

    /**
     * This is the attached context, cast in onAttach. A host that does not implement the interface
     * fails there with a ClassCastException.
     */
    private NavigationDrawerCallbacks callbacks;
    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    private View fragmentContainerView;
    private Spinner orgSpinner;
    private ListView itemListView;
    private ScormItemAdapter adapter;
    /**
     * The material's row id. It keys the progression rows and is set only in setUp; the spinner
     * has no adapter before setUp, so selectOrg cannot run earlier.
     */
    private long lmId;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        callbacks = (NavigationDrawerCallbacks) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        orgSpinner = (Spinner) rootView.findViewById(R.id.drawer_org_spinner);
        // A Spinner also reports its initial selection once it has an adapter, so the first
        // organization's items appear without a tap.
        orgSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectOrg(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        itemListView = (ListView) rootView.findViewById(R.id.drawer_item_list);
        itemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
        return rootView;
    }

    /**
     * Joins the drawer to its layout and the action bar's home toggle, and lists the package's
     * organizations; a null package (a failed load) leaves the drawer empty.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, ScormPackage scorm, long lmId) {
        // fragmentId names this drawer's container view. Opening, closing and isDrawerOpen all act
        // on that view.
        this.fragmentContainerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;
        this.lmId = lmId;

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Opening the drawer once stores a flag, so later setUp calls no longer open the
                // drawer by themselves.
                Settings.setUserLearnedScormDrawer(getActivity(), true);
                // Makes the host rebuild its options menu each time the drawer opens or closes.
                getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                getActivity().supportInvalidateOptionsMenu();
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);
        // Matches the toggle icon to the drawer's current open or closed state.
        drawerToggle.syncState();

        // A null package leaves the spinner without an adapter, so no organization is selected and
        // the item list stays empty.
        if (scorm != null) {
            orgSpinner.setAdapter(new ArrayAdapter<Organization>(getActivity(),
                    android.R.layout.simple_spinner_item, scorm.getOrgList()));
        }
        // Until the user has opened the drawer once, it opens by itself to show where navigation
        // lives.
        if (!Settings.getUserLearnedScormDrawer(getActivity())) {
            drawerLayout.openDrawer(fragmentContainerView);
        }
    }

    public boolean isDrawerOpen() {
        // Returns false before setUp has run.
        return drawerLayout != null && drawerLayout.isDrawerOpen(fragmentContainerView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns false before setUp, or for menu items other than the toggle, so the host can
        // handle those.
        return drawerToggle != null && drawerToggle.onOptionsItemSelected(item);
    }

    private void selectOrg(int position) {
        Organization org = (Organization) orgSpinner.getItemAtPosition(position);
        // Each stored progression row of this material and organization sets the status of the
        // item with the same id. Items with no row keep the status they had.
        List<Item> items = org.getItemListForListView();
        for (ItemProgression p : DAO_CmProgression.select(getActivity(), lmId, org.getId())) {
            Toolkit.setItemStatusInList(items, p.getItemId(), p.getItemStatus());
        }
        // A null id means no row is highlighted after changing organization.
        showItems(items, null);
    }

    private void showItems(List<Item> items, String selectedItemId) {
        adapter = new ScormItemAdapter(getActivity(), R.layout.list_item_scorm_toc, items, selectedItemId);
        itemListView.setAdapter(adapter);
    }

    private void selectItem(int position) {
        Item item = adapter.getItem(position);
        Organization org = (Organization) orgSpinner.getSelectedItem();
        // A non-SCO only folds or unfolds. The list is rebuilt because its visible items change,
        // and the current highlight is kept. The list then scrolls back to the tapped row.
        if (!item.isSco()) {
            item.toggleCollapsed();
            showItems(org.getItemListForListView(), adapter.getSelectedItemId());
            itemListView.setSelection(position);
            return;
        }
        adapter.setSelectedItemId(item.getId());
        // 1 is the status stored for a seen SCO, both here and in the database row.
        item.setStatus(1);
        adapter.notifyDataSetChanged();
        // update returns the number of rows it changed. 0 means the item has no row yet, so the
        // first tap inserts one and later taps update it.
        if (DAO_CmProgression.update(getActivity(), lmId, org.getId(), item.getId(), 1) < 1) {
            DAO_CmProgression.insert(getActivity(), Collections.singletonList(
                    new ItemProgression(0, (int) lmId, org.getId(), item.getId(), 1)));
        }
        // The drawer closes before the host loads the SCO.
        drawerLayout.closeDrawer(fragmentContainerView);
        callbacks.onNavigationDrawerItemSelected(item.getTitle(), item.getHref());
    }
}
