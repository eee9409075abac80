/*
 * Lists launchable apps with a lock checkbox per app and a lock-all box, and keeps the lock
 * selection inside AppListAdapter. loadApps reads the saved locked-package set, builds the app
 * list in a background step, then fills, sorts and restores the selection on the adapter. Only
 * after that does it wire the lock-all listener and mark the list loaded. The search action view
 * filters the adapter as the text changes. onStop broadcasts the selected packages and writes them
 * back to preferences.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.zennolix.fingerprintpassword.fingerprintapplock.adapter.AppListAdapter;
import com.zennolix.fingerprintpassword.fingerprintapplock.bean.AppInfo;
import com.zennolix.fingerprintpassword.fingerprintapplock.core.AppListLoader;
import com.zennolix.fingerprintpassword.fingerprintapplock.util.ParallelAsyncTask;
import com.zennolix.fingerprintpassword.fingerprintapplock.util.PreferencesUtil;

import java.util.HashSet;
import java.util.List;

/**
 * Listens to the lock-all checkbox and turns its state into select-all or deselect-all on the
 * adapter.
 */
public class AppListActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Owns the app rows, their order, the search filter and the selection, and also handles row
     * clicks.
     */
    private AppListAdapter adapter;
    private View progressBar;
    private CheckBox lockAllCheckBox;
    /**
     * Becomes true only at the end of onPostExecute; onStop uses it to tell a loaded list from an
     * empty one.
     */
    private boolean appsLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupStatusBar();
        setContentView(R.layout.activity_app_list);
        initViews();
        // loadApps must follow initViews because its callbacks use progressBar, adapter and
        // lockAllCheckBox.
        loadApps();
        com.a.a.b_2.a("AppListActivity");
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleView.setText(R.string.apps);
        progressBar = findViewById(R.id.progress_bar);
        lockAllCheckBox = findViewById(R.id.cb_lock);
        ListView listView = findViewById(R.id.lv_apps);
        adapter = new AppListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);

    }

    private void loadApps() {

        ParallelAsyncTask<Void, Void, List<AppInfo>> task = new ParallelAsyncTask<Void, Void, List<AppInfo>>() {

            // One snapshot of the saved set drives both the background load and the selection
            // restore, so the two agree.
            private HashSet<String> lockedPackages;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Read before the background step starts, so runInBackground and onPostExecute
                // both see this same set.
                lockedPackages = PreferencesUtil.getLockedApps(getApplicationContext());
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected List<AppInfo> runInBackground(Void... params) {
                return AppListLoader.loadLaunchableApps(getApplicationContext(), lockedPackages);
            }

            @Override
            protected void onPostExecute(List<AppInfo> appInfos) {
                adapter.addApps(appInfos);
                adapter.sortApps();
                // Selection is restored from the saved set only after the rows are added and
                // sorted.
                adapter.restoreSelection(lockedPackages);

                // The box is only ever checked here, never unchecked, so a partial selection
                // leaves it in its layout state.
                if (adapter.isAllSelected()) {
                    lockAllCheckBox.setChecked(true);
                }
                // The listener is attached after the setChecked above, so restoring the checked
                // state does not call selectAll.
                lockAllCheckBox.setOnCheckedChangeListener(AppListActivity.this);
                progressBar.setVisibility(View.GONE);
                appsLoaded = true;
            }
        };
        task.executeInParallel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // resort the app list
        if (adapter != null) {
            // Re-sorts the existing rows each time the screen returns to the foreground.
            adapter.sortApps();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Before the list has loaded, the adapter holds no selection to save.
        if (!appsLoaded) {
            return;
        }
        // The selection is both broadcast and persisted, reading getSelectedPackages separately
        // for each.
        Intent intent = new Intent("intent_sync_locked_apps");
        intent.putExtra("intent_sync_locked_apps_key", adapter.getSelectedPackages());
        sendBroadcast(intent);
        PreferencesUtil.setLockedApps(getApplicationContext(), adapter.getSelectedPackages());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);

        // The support SearchView declared in the menu resource is the action view of the search
        // item.
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {

            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returns false so SearchView keeps its default submit behaviour, because
                // filtering already happens on each change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Filters on every keystroke; the null check guards against a menu built before
                // initViews has created the adapter.
                if (adapter != null) {
                    adapter.filterApps(s);
                }
                return true;
            }
        });
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                Log.i("AppListActivity", "onMenuItemActionExpand");
                // The title is hidden while the search field is expanded and shown again on
                // collapse.
                titleView.setVisibility(View.INVISIBLE);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                Log.i("AppListActivity", "onMenuItemActionCollapse");
                if (adapter != null) {
                    // Clearing the filter on collapse brings back the full list.
                    adapter.resetFilter();
                }
                titleView.setVisibility(View.VISIBLE);
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.i("AppListActivity", "onOptionsItemSelected");
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_search) {
            // Consumed here because the search item expands its own action view.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            if (!adapter.isAllSelected()) {
                adapter.selectAll();
            }
        } else {
            if (adapter.isAllSelected()) {
                adapter.deselectAll();
            }
        }
    }
}
