// Stand-in for the GalleryFinal photo picker library (cn.finalteam.galleryfinal): our own small code.
package cn.finalteam.galleryfinal;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

/**
 * The picker screen, built in code: a title bar (back, "选择图片 (n/max)", "确定" tagged "ok") over a
 * grid (tagged "grid") of the image files under the device's Pictures folder, newest first. Files
 * that fail the ImageFilter or are in the config's leave-out list are not shown. Tapping a picture
 * ticks or unticks it, up to the maximum; "确定" hands the ticked ones back, back leaves without.
 */
public class PhotoPickActivity extends Activity {
    private final ArrayList<File> files = new ArrayList<>();
    private final ArrayList<String> picked = new ArrayList<>();
    private FunctionConfig config;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        config = GalleryFinal.getFunctionConfig();
        CoreConfig core = GalleryFinal.getCoreConfig();
        if (config == null || core == null) {
            finish();
            return;
        }
        Set<String> leftOut = new HashSet<>();
        for (PhotoInfo p : config.getFilter()) leftOut.add(p.getPhotoPath());
        // Pictures are found by walking the public Pictures folder on disk, so images kept
        // elsewhere, such as in the camera's DCIM folder, are never offered here; the GalleryFinal
        // picker instead lists the images known to the media store, grouped by folder.
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), leftOut);
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                int byTime = Long.compare(b.lastModified(), a.lastModified());
                return byTime != 0 ? byTime : a.getName().compareTo(b.getName());
            }
        });

        int bar = dp(48);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout titleBar = new LinearLayout(this);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        titleBar.setBackgroundColor(core.getThemeConfig().getTitleBarBgColor());
        ImageView back = new ImageView(this);
        back.setScaleType(ImageView.ScaleType.CENTER);
        if (core.getThemeConfig().getIconBack() != 0) back.setImageResource(core.getThemeConfig().getIconBack());
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.addView(back, bar, bar);
        title = textView(Color.WHITE);
        titleBar.addView(title, new LinearLayout.LayoutParams(0, bar, 1));
        TextView ok = textView(Color.WHITE);
        ok.setText("确定");
        ok.setTag("ok");
        ok.setPadding(dp(16), 0, dp(16), 0);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });
        titleBar.addView(ok, ViewGroup.LayoutParams.WRAP_CONTENT, bar);
        root.addView(titleBar, ViewGroup.LayoutParams.MATCH_PARENT, bar);

        final GridView grid = new GridView(this);
        grid.setTag("grid");
        grid.setNumColumns(3);
        grid.setAdapter(new ThumbAdapter(core.getImageLoader(), getResources().getDisplayMetrics().widthPixels / 3));
        if (core.getPauseOnScrollListener() != null) grid.setOnScrollListener(core.getPauseOnScrollListener());
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = files.get(position).getAbsolutePath();
                if (picked.contains(path)) {
                    picked.remove(path);
                } else if (picked.size() >= config.getMutiSelectMaxSize()) {
                    Toast.makeText(PhotoPickActivity.this, "最多选择" + config.getMutiSelectMaxSize() + "张", Toast.LENGTH_SHORT).show();
                } else {
                    picked.add(path);
                }
                updateTitle();
                ((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
            }
        });
        TextView empty = textView(Color.GRAY);
        empty.setText("没有图片");
        root.addView(empty, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        grid.setEmptyView(empty);
        root.addView(grid, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(root);
        updateTitle();
    }

    private void collect(File dir, Set<String> leftOut) {
        File[] children = dir.listFiles();
        if (children == null) return;
        for (File f : children) {
            if (f.isDirectory()) {
                collect(f, leftOut);
            } else if (!leftOut.contains(f.getAbsolutePath()) && (config.getImageFilter() != null
                    ? config.getImageFilter().filter(f.getAbsolutePath()) : f.getName().toLowerCase().matches(".*\\.(jpe?g|png)"))) {
                files.add(f);
            }
        }
    }

    private void done() {
        if (picked.isEmpty()) {
            Toast.makeText(this, "请选择图片", Toast.LENGTH_SHORT).show();
            return;
        }
        ArrayList<PhotoInfo> photos = new ArrayList<>();
        for (String path : picked) {
            // Only the path is set, so each PhotoInfo handed back keeps photoId 0 and carries no
            // width or height, whereas the GalleryFinal picker fills its PhotoInfo from the media
            // store record, including the image's id.
            PhotoInfo photo = new PhotoInfo();
            photo.setPhotoPath(path);
            photos.add(photo);
        }
        GalleryFinal.deliver(photos);
        finish();
    }

    private void updateTitle() {
        title.setText("选择图片 (" + picked.size() + "/" + config.getMutiSelectMaxSize() + ")");
    }

    private TextView textView(int color) {
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(color);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        return text;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private class ThumbAdapter extends BaseAdapter {
        private final ImageLoader loader;
        private final int size;

        ThumbAdapter(ImageLoader loader, int size) {
            this.loader = loader;
            this.size = size;
        }

        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public Object getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FrameLayout cell = (FrameLayout) convertView;
            if (cell == null) {
                cell = new FrameLayout(PhotoPickActivity.this);
                cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
                ImageView image = new ImageView(PhotoPickActivity.this);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                cell.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                TextView tick = textView(Color.WHITE);
                tick.setText("✓");
                tick.setBackgroundColor(0x99000000);
                cell.addView(tick, new FrameLayout.LayoutParams(dp(24), dp(24), Gravity.TOP | Gravity.END));
            }
            String path = files.get(position).getAbsolutePath();
            loader.displayImage(PhotoPickActivity.this, path, (ImageView) cell.getChildAt(0), size, size);
            cell.getChildAt(1).setVisibility(picked.contains(path) ? View.VISIBLE : View.GONE);
            return cell;
        }
    }
}
