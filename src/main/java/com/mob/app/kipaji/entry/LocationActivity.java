/*
 * Builds a toolbar with an up arrow and a search field, then on first creation adds the location
 * fragment with the caller's bundle extra. Each edit of the field is re-sent as a broadcast, and
 * the fragment's choice arrives through onDataPass, which closes the screen.
 */
package com.mob.app.kipaji.entry;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.mob.app.kipaji.R;
import com.mob.app.kipaji.utils.OnDataPass;

/**
 * Hosts LocationFragment for the "bundle" extra ("countries" or "cities"). The search text goes to
 * the fragment as a "search" broadcast, and the chosen name comes back as the result's data with
 * result code 101.
 */
public class LocationActivity extends AppCompatActivity implements OnDataPass {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_layout);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("");
        }

        EditText searchEdt = toolbar.findViewById(R.id.search);
        searchEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change sends the whole current text, not only the edit, so clearing the
                // field sends an empty query.
                Intent intent = new Intent("search");
                intent.putExtra("query", s.toString());
                sendBroadcast(intent);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Skipped after recreation, because the fragment manager restores the earlier fragment
        // with its arguments and a new one would be stacked on top.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putString("bundle", getIntent().getStringExtra("bundle"));
            LocationFragment fragment = new LocationFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }

    @Override
    public void onDataPass(String data) {
        // The name is parsed into a Uri so it travels as the result intent's data, readable with
        // getData.
        setResult(101, new Intent().setData(Uri.parse(data)));
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up acts as back; returning true for every item marks any selection as handled.
        if (android.R.id.home == item.getItemId()) onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Finishing without setResult leaves the default cancelled result with no data.
        finish();
    }
}
