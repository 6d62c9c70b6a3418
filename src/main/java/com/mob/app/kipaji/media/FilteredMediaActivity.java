/*
 * Opens a toolbar titled with the filter extra and, on first creation only, places NUHomeFragment
 * with the whole extras bundle as its arguments; up and back both just finish the screen.
 */
package com.mob.app.kipaji.media;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.mob.app.kipaji.R;
import com.mob.app.kipaji.home.NUHomeFragment;

/**
 * The media tabs for one subcategory. The extras filter, and creator_id and creator_name when set,
 * become NUHomeFragment's arguments.
 */
public class FilteredMediaActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filtered_media_layout);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(getIntent().getStringExtra("filter"));
        }

        // Skipped after recreation, because the fragment manager restores the fragment together
        // with its arguments.
        if (savedInstanceState == null) {
            NUHomeFragment fragment = new NUHomeFragment();
            // The extras go over as they are, so every extra the caller added reaches the
            // fragment, not only filter and the creator fields.
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (android.R.id.home == item.getItemId()) onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
