package com.jaiselrahman.filepicker.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jaiselrahman.filepicker.config.Configurations;
import com.jaiselrahman.filepicker.model.MediaFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the file picker that FileManager starts: lists the files under external storage
 * that the "CONFIGS" extra allows and returns the one clicked as "MEDIA_FILES".
 */
public class FilePickerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Configurations configs = (Configurations) getIntent().getSerializableExtra("CONFIGS");
        ListView listView = new ListView(this);
        setContentView(listView);

        List<File> files = new ArrayList<>();
        // The walk can be long on a device, so it runs off the main thread.
        new Thread(() -> {
            List<File> found = new ArrayList<>();
            collect(Environment.getExternalStorageDirectory(), configs, found);
            Collections.sort(found);
            runOnUiThread(() -> {
                files.addAll(found);
                List<String> names = new ArrayList<>();
                for (File file : files)
                    names.add(file.getName());
                listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
            });
        }).start();

        // One tap returns that single file and closes the activity, unlike the library's picker,
        // which lets the user select several files up to the maximum selection.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            ArrayList<MediaFile> picked = new ArrayList<>();
            picked.add(new MediaFile(files.get(position).getPath()));
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("MEDIA_FILES", picked));
            finish();
        });
    }

    private static void collect(File dir, Configurations configs, List<File> found) {
        File[] children = dir.listFiles();
        if (children == null)
            return;
        for (File child : children) {
            if (child.isDirectory())
                collect(child, configs, found);
            else if (configs.accepts(child))
                found.add(child);
        }
    }
}
