/*
 * Reads its settings from the static ImageSelector.config in onCreate, so that field must be set
 * before the activity starts. It scans both folders recursively into images, sorts them by
 * modification time and shows them in a grid whose positions are shifted by the camera tile. Ticks
 * are kept in a separate selected list, and only done() copies that list into config.pathList, so
 * leaving through back keeps the caller's list unchanged. A successful camera capture adds the new
 * file and completes the pick at once.
 */
package com.dorsabex.yuanyintang.view.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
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
 * ticked full paths back into that same list and closes. With showCamera the first tile takes a
 * photo into external storage + filePath, which comes back the same way, added to the ticked ones.
 */
public class ImageSelectorActivity extends Activity {
    /**
     * The request code that onActivityResult matches to recognise the camera result.
     */
    private static final int REQUEST_CAMERA = 100;
    private ImageConfig config;
    /**
     * Files found by findImages, sorted newest first; grid position p shows images[p - offset].
     */
    private final List<File> images = new ArrayList<>();
    /**
     * A working copy of the ticked absolute paths; the caller's list is not touched until done.
     */
    private final ArrayList<String> selected = new ArrayList<>();
    /**
     * With single selection the limit is 1, whatever config.maxSize holds.
     */
    private int maxSize;
    /**
     * Grid positions before the first picture: 1 for the camera tile.
     */
    private int offset;
    /**
     * The file the camera writes to, kept between takePhoto and onActivityResult.
     */
    private File cameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_selector);
        config = ImageSelector.config;
        maxSize = config.mutiSelect ? config.maxSize : 1;
        offset = config.showCamera ? 1 : 0;
        // Preselected paths come from the caller's list; those outside DCIM and Pictures stay
        // selected but never appear in the grid.
        selected.addAll(config.pathList);
        findImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        findImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        // Comparing b before a reverses the order, so the larger lastModified, meaning the newer
        // file, comes first.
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
                if (position < offset) {
                    // The camera tile also respects the limit, because its photo is added to
                    // selected.
                    if (selected.size() >= maxSize) {
                        Toast.makeText(ImageSelectorActivity.this, "最多只能选" + maxSize + "张图片", Toast.LENGTH_SHORT).show();
                    } else {
                        takePhoto();
                    }
                    return;
                }
                String path = images.get(position - offset).getAbsolutePath();
                // Tapping a ticked picture unticks it even at the limit; only adding a picture is
                // refused.
                if (selected.contains(path)) {
                    selected.remove(path);
                } else if (selected.size() >= maxSize) {
                    Toast.makeText(ImageSelectorActivity.this, "最多只能选" + maxSize + "张图片", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    selected.add(path);
                }
                // Redraws the grid so the checkboxes match selected; the refused branch returns
                // before this because nothing changed.
                adapter.notifyDataSetChanged();
            }
        });
        findViewById(R.id.tv_image_selector_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });
        findViewById(R.id.tv_image_selector_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void done() {
        // Clears and refills the same list object instead of replacing it, so the caller's
        // reference sees the result.
        config.pathList.clear();
        config.pathList.addAll(selected);
        finish();
    }

    private void takePhoto() {
        // mkdirs creates the directory when it is missing and does nothing when it already exists.
        File dir = new File(Environment.getExternalStorageDirectory(), config.filePath);
        dir.mkdirs();
        // Naming the file after the current time in milliseconds gives successive photos distinct
        // names.
        cameraFile = new File(dir, System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera write the full picture to cameraFile instead of returning
        // a thumbnail in the result data.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture leaves selected unchanged and keeps the picker open.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            selected.add(cameraFile.getAbsolutePath());
            done();
        }
    }

    private void findImages(File dir) {
        // listFiles returns null for a missing or unreadable folder, and that folder is then
        // skipped.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Lowercasing makes the extension checks also match names such as .JPG or .Png.
            String name = file.getName().toLowerCase();
            // Hidden entries such as DCIM/.thumbnails are not the user's pictures.
            if (name.startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                // Recursing into subfolders includes pictures in nested albums.
                findImages(file);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                images.add(file);
            }
        }
    }

    private class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The count includes one extra slot when the camera tile is shown.
            return images.size() + offset;
        }

        @Override
        public Object getItem(int position) {
            return position < offset ? null : images.get(position - offset);
        }

        @Override
        public int getViewTypeCount() {
            // Two view types keep the camera tile's TextView from being recycled as a picture
            // cell: type 1 is the camera tile, type 0 a picture.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return position < offset ? 1 : 0;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Using the column width as the height makes every cell square.
            int side = ((GridView) parent).getColumnWidth();
            if (position < offset) {
                // The camera tile is built new on each call, never from convertView.
                TextView camera = new TextView(ImageSelectorActivity.this);
                camera.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, side));
                camera.setGravity(Gravity.CENTER);
                camera.setBackgroundColor(Color.parseColor("#333333"));
                camera.setTextColor(Color.WHITE);
                camera.setText("拍照");
                return camera;
            }
            if (convertView == null) {
                convertView = LayoutInflater.from(ImageSelectorActivity.this).inflate(R.layout.item_image_selector, parent, false);
            }
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, side));
            String path = images.get(position - offset).getAbsolutePath();
            // The thumbnail is loaded through the configured loader, and the checkbox shows
            // whether selected holds this path.
            config.imageLoader.displayImage(ImageSelectorActivity.this, path, (ImageView) convertView.findViewById(R.id.img_image_selector));
            ((CheckBox) convertView.findViewById(R.id.check_image_selector)).setChecked(selected.contains(path));
            return convertView;
        }
    }
}
