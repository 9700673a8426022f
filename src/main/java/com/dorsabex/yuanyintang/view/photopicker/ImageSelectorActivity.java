package com.dorsabex.yuanyintang.view.photopicker;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.dorsabex.yuanyintang.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Picker started by ImageSelector.open: a grid of the pictures in the DCIM and Pictures folders
 * of external storage, newest first. The caller's path list starts ticked; "完成" writes the
 * ticked full paths back into that same list and closes.
 */
public class ImageSelectorActivity extends Activity {
    private ImageConfig config;
    private final List<File> images = new ArrayList<>();
    private final ArrayList<String> selected = new ArrayList<>();
    private int maxSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_selector);
        config = ImageSelector.config;
        maxSize = config.mutiSelect ? config.maxSize : 1;
        selected.addAll(config.pathList);
        findImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        findImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        Collections.sort(images, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });

        final ImageAdapter adapter = new ImageAdapter();
        GridView grid = (GridView) findViewById(R.id.grid_image_selector);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = images.get(position).getAbsolutePath();
                if (selected.contains(path)) {
                    selected.remove(path);
                } else if (selected.size() >= maxSize) {
                    Toast.makeText(ImageSelectorActivity.this, "最多只能选" + maxSize + "张图片", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    selected.add(path);
                }
                adapter.notifyDataSetChanged();
            }
        });
        findViewById(R.id.tv_image_selector_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                config.pathList.clear();
                config.pathList.addAll(selected);
                finish();
            }
        });
        findViewById(R.id.tv_image_selector_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void findImages(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase();
            // Hidden entries such as DCIM/.thumbnails are not the user's pictures.
            if (name.startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                findImages(file);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                images.add(file);
            }
        }
    }

    private class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(ImageSelectorActivity.this).inflate(R.layout.item_image_selector, parent, false);
            }
            int side = ((GridView) parent).getColumnWidth();
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, side));
            String path = images.get(position).getAbsolutePath();
            config.imageLoader.displayImage(ImageSelectorActivity.this, path, (ImageView) convertView.findViewById(R.id.img_image_selector));
            ((CheckBox) convertView.findViewById(R.id.check_image_selector)).setChecked(selected.contains(path));
            return convertView;
        }
    }
}
