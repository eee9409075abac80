/*
 * Shows a grid of asset wallpaper thumbnails with a final cell that opens a custom-wallpaper
 * screen, and stores the chosen index in preferences. The constructor builds the grid only while
 * the wallpaper indicator has not yet been shown; otherwise initGrid must be called later, and
 * repeated calls do nothing. Picking an asset cell stores its position, moves the check mark and
 * asks LockScreenWindow to reload the wallpaper. The last cell switches to the password page and
 * starts CustomWallpaperActivity.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.lockscreeen;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.zennolix.fingerprintpassword.fingerprintapplock.R;
import com.zennolix.fingerprintpassword.fingerprintapplock.lockscreeen.preview.CustomWallpaperActivity;
import com.zennolix.fingerprintpassword.fingerprintapplock.util.PreferencesUtil;

public class WallpaperPicker implements AdapterView.OnItemClickListener {
    private LockScreenWindow lockScreen;
    private View rootView;
    private Context context;
    /**
     * Array order matches the stored index. With six entries, positions 0 to 4 are asset
     * wallpapers and position 5 is the thumbnail for the custom-wallpaper cell.
     */
    private String[] wallpapers = new String[]{
            "file:///android_asset/wallpapers/thumb/wallpaper_thumb_0.webp",
            "file:///android_asset/wallpapers/thumb/wallpaper_thumb_1.webp",
            "file:///android_asset/wallpapers/thumb/wallpaper_thumb_2.webp",
            "file:///android_asset/wallpapers/thumb/wallpaper_thumb_3.webp",
            "file:///android_asset/wallpapers/thumb/wallpaper_thumb_4.webp",
            "file:///android_asset/wallpapers/thumb/wallpaper_thumb_5.png"};
    private GridView gridView;
    private WallpaperAdapter adapter;


    public WallpaperPicker(LockScreenWindow lockScreen, View rootView, Context context) {
        this.lockScreen = lockScreen;
        this.rootView = rootView;
        this.context = context;
        if (!PreferencesUtil.isLockScreenWallpaperIndicatorShown(this.context)) {
            initGrid();
        }
    }


    public void initGrid() {
        // The null check makes later calls no-ops once the grid has its adapter and listener.
        if (gridView == null) {
            gridView = rootView.findViewById(R.id.gridView);
            adapter = new WallpaperAdapter(context);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Every position below the last is an asset wallpaper; with six entries that means 0 to 4.
        if (position < wallpapers.length - 1) {
            // Asset wallpaper
            PreferencesUtil.setLockScreenWallpaperIndex(context, position);
            // Redrawing every cell moves the check mark, because getView reads the stored index
            // again for each cell.
            adapter.notifyDataSetChanged();
            lockScreen.loadWallpaper();
        } else {
            lockScreen.showPasswordPage();
            Intent intent = new Intent(context, CustomWallpaperActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }


    class WallpaperAdapter extends BaseAdapter {

        private Context context;

        public WallpaperAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return wallpapers.length;
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId return placeholders; the grid and click handler use only the
            // position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new view is inflated on every call, without reusing convertView, and Glide loads
            // the thumbnail from the asset path.
            View itemView = LayoutInflater.from(context).inflate(R.layout
                    .item_lockscreen_wallpaper, parent, false);
            ImageView imageView = itemView.findViewById(R.id.imageView);
            View selectedIcon = itemView.findViewById(R.id.iv_selected);
            com.bumptech.glide.Glide.with(context).load(wallpapers[position]).into(imageView);
            int wallpaperIndex = PreferencesUtil.getLockScreenWallpaperIndex(context);
            // The check mark goes on the cell matching the stored index. A stored 50000 marks the
            // last cell, which is position 5 with six entries.
            if (wallpaperIndex == position || (wallpaperIndex == 50000 && position == wallpapers.length - 1)) {
                selectedIcon.setVisibility(View.VISIBLE);
            } else {
                selectedIcon.setVisibility(View.INVISIBLE);
            }
            return itemView;
        }
    }

}
