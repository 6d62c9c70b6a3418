/*
 * Reads the creator map from the intent, shows the name and loads the photo with Glide into a
 * round image, falling back to a placeholder, then on first creation adds NUHomeFragment with
 * creator_id and creator_name as arguments. Up and back both finish the screen.
 */
package com.mob.app.kipaji.serviceprovider;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.mob.app.kipaji.R;
import com.mob.app.kipaji.home.NUHomeFragment;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Map;

/**
 * One creator's page: photo and name from the "bundle" map (id, name, photo), then that creator's
 * media in NUHomeFragment.
 */
public class SPContentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sp_content_layout);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("");
        }

        // Unchecked cast: the extra is the creator's string map from ItemAdapter.
        Map<String, String> creator = (Map<String, String>) getIntent().getSerializableExtra("bundle");

        TextView nameTv = findViewById(R.id.sp_name);
        nameTv.setText(creator.get("name"));
        CircleImageView imageView = findViewById(R.id.sp_image);
        // Glide ties the load to this activity, so it stops when the screen is destroyed; a null
        // or failing photo URL shows the placeholder.
        Glide.with(this).load(creator.get("photo")).error(R.drawable.user_placeholder).into(imageView);

        // Name and photo are set on every creation, but the fragment only on the first; after
        // recreation the restored fragment keeps its arguments.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putString("creator_id", creator.get("id"));
            args.putString("creator_name", creator.get("name"));
            NUHomeFragment fragment = new NUHomeFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up acts as back, and every item counts as handled.
        if (android.R.id.home == item.getItemId()) onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
