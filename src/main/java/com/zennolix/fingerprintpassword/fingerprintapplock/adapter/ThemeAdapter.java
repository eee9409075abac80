/*
 * Fills a list of theme thumbnails, each sized to the width and height given in the constructor,
 * and opens ThemeDetailActivity for a tapped theme. Each bind loads the preview with Glide and
 * sets three badges. Selected shows for the theme ThemeManager reports as current, download for a
 * remote theme whose package is missing, and new for a new theme whose package is missing. The
 * detail screen's result goes back to ThemeActivity under request code 100.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.adapter;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zennolix.fingerprintpassword.fingerprintapplock.R;
import com.zennolix.fingerprintpassword.fingerprintapplock.ThemeActivity;
import com.zennolix.fingerprintpassword.fingerprintapplock.ThemeDetailActivity;
import com.zennolix.fingerprintpassword.fingerprintapplock.theme.Theme;
import com.zennolix.fingerprintpassword.fingerprintapplock.theme.ThemeStore;
import com.zennolix.fingerprintpassword.fingerprintapplock.theme.ThemeManager;

import java.util.ArrayList;

public class ThemeAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    private ThemeActivity activity;
    private ArrayList<Theme> themes;
    private final PackageManager packageManager;
    private int itemWidth, itemHeight;

    public ThemeAdapter(ThemeActivity activity, int width, int height) {
        this.activity = activity;
        themes = new ArrayList<>();
        // Starts with every theme ThemeStore loads. setThemes can replace the list later.
        themes.addAll(ThemeStore.loadThemes().values());
        packageManager = activity.getPackageManager();
        this.itemHeight = height;
        this.itemWidth = width;
    }

    @Override
    public int getCount() {
        return themes.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position and getItemId returns 0; onItemClick reads the themes
        // list by position instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Theme theme = themes.get(position);
        ViewHolder holder;
        // A view without a holder tag is inflated fresh rather than reused.
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_theme, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
            // Inflating against parent supplies these params, which are then set to the fixed item
            // size.
            ViewGroup.LayoutParams params = convertView.getLayoutParams();
            params.height = itemHeight;
            params.width = itemWidth;
            convertView.setLayoutParams(params);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Set again on reused views too, so the preview always fills the item size.
        ViewGroup.LayoutParams params = holder.preview.getLayoutParams();
        params.height = itemHeight;
        params.width = itemWidth;
        holder.preview.setLayoutParams(params);
        com.bumptech.glide.Glide.with(activity).load(theme.getPreviewUrl()).apply(com.bumptech.glide.request.RequestOptions.placeholderOf(R.drawable.theme_preview)).into(holder.preview);
        // The selected badge compares theme ids with the current theme.
        if (ThemeManager.getInstance().getCurrentTheme().getId() == theme.getId()) {
            holder.selectedBadge.setVisibility(View.VISIBLE);
        } else {
            holder.selectedBadge.setVisibility(View.INVISIBLE);
        }
        // Theme.THEME_REMOTE marks a theme shipped as a separate package
        if (theme.getResType() == Theme.THEME_REMOTE && !isPackageInstalled(theme.getPackageName())) {
            holder.downloadBadge.setVisibility(View.VISIBLE);
        } else {
            holder.downloadBadge.setVisibility(View.INVISIBLE);
        }
        // The new badge checks only whether the package is installed, whatever the theme's
        // resource type.
        if (theme.isNew() && !isPackageInstalled(theme.getPackageName())) {
            holder.newBadge.setVisibility(View.VISIBLE);
        } else {
            holder.newBadge.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Theme theme = themes.get(position);
        Intent intent = new Intent(activity, ThemeDetailActivity.class);
        // "Theme" is the key ThemeDetailActivity reads in onCreate, and request code 100 routes
        // its result to ThemeActivity.
        intent.putExtra("Theme", theme);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivityForResult(intent, 100);
    }

    private boolean isPackageInstalled(String packageName) {
        PackageInfo packageInfo = null;
        try {
            // NameNotFoundException leaves packageInfo null, which reads as not installed; flags 0
            // request no extra details.
            packageInfo = packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return packageInfo != null;
    }

    public void setThemes(ArrayList<Theme> themes) {
        // Replaces the list by reference, dropping the themes loaded in the constructor.
        this.themes = themes;
        notifyDataSetChanged();
    }

    static class ViewHolder {
        ImageView preview, selectedBadge, downloadBadge, newBadge;

        public ViewHolder(View convertView) {
            preview = convertView.findViewById(R.id.iv_theme_preview);
            selectedBadge = convertView.findViewById(R.id.iv_selected);
            downloadBadge = convertView.findViewById(R.id.iv_download);
            newBadge = convertView.findViewById(R.id.iv_new);
        }
    }
}
