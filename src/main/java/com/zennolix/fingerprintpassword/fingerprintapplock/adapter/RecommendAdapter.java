/*
 * Checkbox list of suggested apps built from a list of AppInfo the caller supplies. A row click
 * flips that item's checked flag and redraws the list. The list is held by reference, so getApps
 * returns the same objects with their updated flags.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolix.fingerprintpassword.fingerprintapplock.R;
import com.zennolix.fingerprintpassword.fingerprintapplock.bean.AppInfo;

import java.util.List;

public class RecommendAdapter extends BaseAdapter implements android.widget.AdapterView.OnItemClickListener {
    private Context context;
    private List<AppInfo> apps;
    private PackageManager packageManager;
    private final LayoutInflater inflater;

    public RecommendAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.packageManager = this.context.getPackageManager();
    }

    public int getCount() {
        // Zero until setApps receives a non-null list, so getView is not reached before then.
        if (this.apps == null) {
            return 0;
        }
        return this.apps.size();
    }

    public Object getItem(int position) {
        // Returns the position itself, not the AppInfo at that position.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        AppInfo appInfo = this.apps.get(position);
        if (convertView == null) {
            // Inflated against parent without attaching, so the row keeps the layout params from
            // item_recommend_lock.
            convertView = this.inflater.inflate(R.layout.item_recommend_lock, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.icon.setImageDrawable(appInfo.getIcon());
        holder.name.setText(appInfo.getLabel());
        // Reused rows get their checkbox state reset from the AppInfo on every bind.
        holder.checkbox.setChecked(appInfo.isChecked());
        return convertView;
    }

    public void setApps(List<AppInfo> apps) {
        // Stores the caller's list as it is, without copying, and redraws.
        this.apps = apps;
        notifyDataSetChanged();
    }

    public List<AppInfo> getApps() {
        return this.apps;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AppInfo appInfo = this.apps.get(position);
        appInfo.setChecked(!appInfo.isChecked());
        // Redraws the whole list rather than only the clicked row.
        notifyDataSetChanged();
    }

    static class ViewHolder {
        AppCompatCheckBox checkbox;
        ImageView icon;
        TextView name;

        public ViewHolder(View view) {
            this.icon = view.findViewById(R.id.iv_appsIcon);
            this.name = view.findViewById(R.id.tv_appName);
            this.checkbox = view.findViewById(R.id.cb);
        }
    }
}
