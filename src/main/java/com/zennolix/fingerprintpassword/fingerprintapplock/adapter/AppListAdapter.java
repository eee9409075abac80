/*
 * Adapter for a list of apps with one switch per row; it also handles the list's row clicks. A
 * lock choice is kept in two places: the checked flag on each AppInfo and the selectedPackages set
 * of package names. onItemClick, selectAll and deselectAll update both, while restoreSelection
 * sets only the package set. filterApps and resetFilter rebuild shownApps from allApps. selectAll,
 * deselectAll and isAllSelected always work on allApps, so apps hidden by a filter are included.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.analytics.events.EventTracker;
import com.zennolix.fingerprintpassword.fingerprintapplock.R;
import com.zennolix.fingerprintpassword.fingerprintapplock.ad.AdManager;
import com.zennolix.fingerprintpassword.fingerprintapplock.bean.AppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Switch list of installed apps to lock. allApps holds every app added. shownApps holds the
 * rows shown, which are a subset after filterApps. Both lists share the same AppInfo objects.
 */
public class AppListAdapter extends BaseAdapter implements android.widget.AdapterView.OnItemClickListener {

    /**
     * Only the inflater is kept; the context itself is not stored.
     */
    public AppListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        if (shownApps != null) {
            return shownApps.size();
        } else {
            return 0;
        }
    }

    public Object getItem(int position) {
        return shownApps.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so the layout_ attributes on item_apps' root are not
            // applied.
            convertView = inflater.inflate(R.layout.item_apps, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Rows are reused, so icon, label and switch are set on every call; a null icon clears the
        // previous row's icon.
        AppInfo appInfo = shownApps.get(position);
        Drawable iconDrawable = appInfo.getIcon();
        try {
            if (iconDrawable != null) {
                holder.icon.setImageDrawable(iconDrawable);
            } else {
                holder.icon.setImageDrawable(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.name.setText(appInfo.getLabel());
        holder.checkbox.setChecked(appInfo.isChecked());
        return convertView;
    }

    public void restoreSelection(HashSet<String> savedSelectedPackages) {
        // A null or empty set keeps the current selection; AppInfo checked flags are not touched
        // here.
        if (savedSelectedPackages != null && savedSelectedPackages.size() > 0) {
            selectedPackages.clear();
            selectedPackages.addAll(savedSelectedPackages);
        }
    }

    public void addApps(List<AppInfo> appInfoList) {
        if (appInfoList != null && appInfoList.size() > 0) {
            // Appends to both lists without removing duplicates, so adding the same apps twice
            // shows them twice.
            allApps.addAll(appInfoList);
            shownApps.addAll(appInfoList);
            notifyDataSetChanged();
        }
    }

    public HashSet<String> getSelectedPackages() {
        // Returns the live set, so the caller sees later toggles.
        return selectedPackages;
    }

    public void sortApps() {
        if (allApps != null && allApps.size() > 0) {
            // Order comes from AppInfo's compareTo; both lists are sorted so a filtered view keeps
            // the same order.
            Collections.sort(this.allApps);
            Collections.sort(this.shownApps);
            notifyDataSetChanged();
        }
    }

    /**
     * position indexes shownApps, the rows currently shown.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AppInfo appInfo = shownApps.get(position);
        // The analytics event is sent only when an app is switched on, not when it is switched
        // off.
        boolean newState = !appInfo.isChecked();
        appInfo.setChecked(newState);
        if (newState) {
            selectedPackages.add(appInfo.getPackageName());
            HashMap<String, String> hashMap = new HashMap();
            hashMap.put("Apps", appInfo.getPackageName());
            EventTracker.logEvent("LockApps", hashMap);
        } else {
            selectedPackages.remove(appInfo.getPackageName());
        }
        ((ViewHolder) view.getTag()).checkbox.setChecked(newState);
        // Keep the matching entry of the unfiltered list in sync
        for (AppInfo info : allApps) {
            if (info.getPackageName().equals(appInfo.getPackageName())) {
                info.setChecked(newState);
                break;
            }
        }
        // Every toggle, on or off, asks AdManager to preload an ad.
        AdManager.getInstance().preloadAd("YOUR_PLACEMENT_ID");
    }

    /**
     * Matches a case-insensitive substring of the label. Results keep the order of allApps. A
     * null or empty filter changes nothing; resetFilter restores the full list.
     */
    public void filterApps(String filter) {
        if (!TextUtils.isEmpty(filter)) {
            // A filter of "MAP" becomes "map" and matches a label such as "Street Maps".
            filter = filter.toLowerCase();
            Log.i("AppsAdapter", "filter: " + filter);
            // With an empty allApps, shownApps keeps its current rows.
            if (allApps != null && allApps.size() > 0) {
                shownApps.clear();
                for (AppInfo info : allApps) {
                    if (info.getLabel().toLowerCase().contains(filter)) {
                        Log.i("AppsAdapter", "filter: " + info.getLabel());
                        shownApps.add(info);
                    }
                }
                notifyDataSetChanged();
            }
        }
    }

    public void resetFilter() {
        // Unlike filterApps, this always runs; with an empty allApps it leaves no rows.
        shownApps.clear();
        shownApps.addAll(allApps);
        Collections.sort(allApps);
        Collections.sort(shownApps);
        notifyDataSetChanged();
    }

    public boolean isAllSelected() {
        // An empty list counts as not all selected.
        if (allApps == null || allApps.size() == 0) {
            return false;
        }
        boolean checked = true;
        for (AppInfo info : allApps) {
            // Returns false at the first unchecked app without scanning the rest.
            checked &= info.isChecked();
            if (!checked) {
                return checked;
            }
        }
        return checked;
    }

    public void selectAll() {
        if (allApps != null && allApps.size() != 0) {
            // Only apps that actually change are added to selectedPackages; filtered-out apps are
            // selected too.
            for (AppInfo info : allApps) {
                if (!info.isChecked()) {
                    info.setChecked(true);
                    selectedPackages.add(info.getPackageName());
                }
            }
            notifyDataSetChanged();
        }
    }

    public void deselectAll() {
        if (allApps != null && allApps.size() != 0) {
            for (AppInfo info : allApps) {
                // Filtered-out apps are cleared as well, and each package that changes is removed
                // from selectedPackages.
                if (info.isChecked()) {
                    info.setChecked(false);
                    selectedPackages.remove(info.getPackageName());
                }
            }
            notifyDataSetChanged();
        }
    }

    private List<AppInfo> allApps = new ArrayList();
    private LayoutInflater inflater;
    private List<AppInfo> shownApps = new ArrayList<>();
    private HashSet<String> selectedPackages = new HashSet<>();

    static class ViewHolder {
        public ImageView icon;
        public SwitchCompat checkbox;
        public TextView name;

        public ViewHolder(View view) {
            this.icon = view.findViewById(R.id.iv_appsIcon);
            this.name = view.findViewById(R.id.tv_appName);
            this.checkbox = view.findViewById(R.id.sc);
        }
    }
}
