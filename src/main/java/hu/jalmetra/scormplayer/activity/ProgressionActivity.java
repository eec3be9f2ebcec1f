/*
 * Shows the progression of one SCORM package. The package is loaded from the path in the intent,
 * and its organizations fill a spinner. Choosing an organization flattens its items into a list
 * and marks each item with the status stored for this material and organization. Clicking a
 * non-SCO item toggles it collapsed or expanded and rebuilds the list from the organization. The
 * material id and package path both come from intent extras set by the caller.
 */
package hu.jalmetra.scormplayer.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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

import java.util.List;

public class ProgressionActivity extends ActionBarActivity {
    public static final String TAG = "ProgressionActivity";
    public static final String SELECTED_PATH_FOR_PRG = "hu.jalmetra.scormplayer.SELECTED_PATH_FOR_PRG";
    public static final String SELECTED_LM_ID_FOR_PRG = "hu.jalmetra.scormplayer.SELECTED_LM_ID_FOR_PRG";
    
    private Spinner orgSpinner;
    private ListView itemListView;
    private int selectedLmId;
    private ScormPackage scorm;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Settings.updateLanguage(this);
		setContentView(R.layout.activity_progression);
		getSupportActionBar().setTitle(R.string.title_activity_progression);
		
        // Defaults to -1 when the extra is missing, and that value is then used in the progression
        // query.
        selectedLmId = getIntent().getIntExtra(SELECTED_LM_ID_FOR_PRG, -1);
		
		orgSpinner = (Spinner) findViewById(R.id.progression_spinner);
		// Every spinner selection, including the initial one, rebuilds the item list through
		// selectOrg.
		orgSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				selectOrg(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		
		itemListView = (ListView) findViewById(R.id.progression_list);
		itemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
		
		// If loading gives null, the spinner gets no adapter, so selectOrg never runs and the list
		// stays without an adapter.
		scorm = ScormPackage.load(getIntent().getStringExtra(SELECTED_PATH_FOR_PRG));
        if (scorm != null) {
            List<Organization> orgList = scorm.getOrgList();
            orgSpinner.setAdapter(new ArrayAdapter<Organization>(this,
                    android.R.layout.simple_spinner_item, orgList));
            // The spinner is enabled only with more than one organization. With a single one, its
            // initial selection of position 0 still fills the list.
            orgSpinner.setEnabled(orgList.size() > 1);
        }
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.progression, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	private void selectItem(int position) {
        // Item kiválasztása és becsukás/lekibontás
        Item item = null;
        if (itemListView != null) {
            // The row is checked before it is read, so even a SCO item gets a visible selection.
            itemListView.setItemChecked(position, true);
            item = (Item) itemListView.getItemAtPosition(position);
        }
        // Only non-SCO items toggle. A SCO item is just checked and the list is left as it is.
        if(item != null && !item.isSco()) {
            item.toggleCollapsed();

            // lista újraépítése és lista adapter frissités
            Organization org = (Organization) orgSpinner.getSelectedItem();
            // The list is rebuilt from the currently selected organization because toggling
            // changes which child items the flattened list contains.
            itemListView.setAdapter(new ScormItemAdapter(this, android.R.layout.simple_list_item_single_choice, org.getItemListForListView()));
            // Scrolls back to the toggled row, which the new adapter would otherwise lose.
            itemListView.setSelection(position);
        }
    }
	
	private void selectOrg(int position) {
		Organization org = (Organization) orgSpinner.getItemAtPosition(position);
		
		List<Item> itemListForListView = org.getItemListForListView();
		// Progression rows are fetched for this material id and organization id. Each row sets the
		// status on the list item with the matching item id.
		List<ItemProgression> progressionData = DAO_CmProgression.select(getApplicationContext(), selectedLmId, org.getId());
		for(ItemProgression p : progressionData){
			Toolkit.setItemStatusInList(itemListForListView, p.getItemId(), p.getItemStatus());
		}
		// A new adapter is set for each selection, which discards any checked row from before.
		itemListView.setAdapter(new ScormItemAdapter(this, android.R.layout.simple_list_item_single_choice, itemListForListView));
	}
}
