/*
 * Binds a list of AppInfo entries to rows inflated from the running-app item layout. Each row
 * shows the icon and label, and below Android O also a memory size. The constructor copies the
 * given list into the adapter's own list. removeItem and clearItems change only that copy and send
 * the matching change notices, so the RecyclerView can animate them.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.clean;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolix.fingerprintpassword.fingerprintapplock.R;

import java.util.ArrayList;
import java.util.List;

public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppViewHolder> {
    /**
     * Filled by addAll in the constructor, so removals here never touch the caller's list.
     */
    private List<AppInfo> apps = new ArrayList();
    private Context context;
    private LayoutInflater inflater;
    private PackageManager packageManager;

    static class AppViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView name;
        public TextView size;

        public AppViewHolder(View view) {
            super(view);
            this.icon = view.findViewById(R.id.iv_appsIcon);
            this.name = view.findViewById(R.id.tv_appName);
            this.size = view.findViewById(R.id.tv_size);
        }
    }

    public AppListAdapter(Context context, List<AppInfo> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.packageManager = this.context.getPackageManager();
        this.apps.addAll(list);
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new AppViewHolder(this.inflater.inflate(R.layout.item_running_app, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(AppViewHolder appViewHolder, int position) {
        AppInfo appInfo = this.apps.get(position);
        Drawable icon = appInfo.getIcon();
        // A null icon is set explicitly so a recycled row does not keep the previous app's
        // picture.
        if (icon != null) {
            appViewHolder.icon.setImageDrawable(icon);
        } else {
            appViewHolder.icon.setImageDrawable(null);
        }
        appViewHolder.name.setText(appInfo.getLabel());
        // The size text is written only below Android O; for example, a size of 120 shows as
        // "120MB".
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            appViewHolder.size.setText(appInfo.getMemorySize() + "MB");
        }
    }

    @Override
    public int getItemCount() {
        return this.apps != null ? this.apps.size() : 0;
    }

    public void removeItem(int position) {
        // Does nothing on an empty list. Otherwise it removes the row at the given position and
        // notifies that single slot.
        if (this.apps.size() > 0) {
            this.apps.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void clearItems() {
        if (this.apps.size() > 0) {
            // Announces removal of rows 0 through size minus one, then empties the list.
            notifyItemRangeRemoved(0, this.apps.size());
            this.apps.clear();
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an item's id shifts when rows above it are removed.
        return position;
    }
}
