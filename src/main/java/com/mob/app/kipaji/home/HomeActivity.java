/*
 * Runs the app's main screen: a navigation drawer whose entries either swap a fragment into the
 * container or launch another activity, plus toolbar search and notification actions. The "user"
 * intent extra (default 1) decides which drawer entries are made visible, which home fragment is
 * shown and which profile endpoint is called, while the login status in Preferences decides the
 * drawer header, the logout link and whether profile info is fetched. A drawer selection only
 * records its id in drawerItemId; the page change happens in onDrawerClosed, reached through the
 * drawer's close callback or called directly when the drawer is already closed. The profile reply
 * is handled in notifySuccess, which refreshes the header and caches the values in Preferences so
 * setHeaderUI can show them on the next start.
 */
package com.mob.app.kipaji.home;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.error.VolleyError;
import com.bumptech.glide.Glide;
import com.google.android.material.navigation.NavigationView;
import com.mob.app.kipaji.R;
import com.mob.app.kipaji.downloads.ContentLifespanChecker;
import com.mob.app.kipaji.downloads.DownloadsFragment;
import com.mob.app.kipaji.entry.LoginActivity;
import com.mob.app.kipaji.help.HelpActivity;
import com.mob.app.kipaji.launch.UserActivity;
import com.mob.app.kipaji.legal.ContractActivity;
import com.mob.app.kipaji.legal.PolicyActivity;
import com.mob.app.kipaji.legal.TermsActivity;
import com.mob.app.kipaji.library.LibraryFragment;
import com.mob.app.kipaji.notification.NotificationActivity;
import com.mob.app.kipaji.profile.ProfileActivity;
import com.mob.app.kipaji.serviceprovider.SPFragment;
import com.mob.app.kipaji.settings.SettingsActivity;
import com.mob.app.kipaji.storage.Preferences;
import com.mob.app.kipaji.uploads.UploadsFragment;
import com.mob.app.kipaji.utils.IResult;
import com.mob.app.kipaji.utils.OnDataPass;
import com.mob.app.kipaji.utils.VolleyService;
import com.mob.app.kipaji.wallet.WalletFragment;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own drawer listener, navigation listener, logout click listener, network callback
 * and receiver of data passed in through onDataPass.
 */
public class HomeActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, DrawerLayout.DrawerListener, View.OnClickListener, IResult, OnDataPass {

    private DrawerLayout mDrawerLayout;
    private NavigationView navigationView;
    private View headerView;
    private Preferences preferences;
    /**
     * Role code from the intent: 0 shows uploads and contract, uses SPHomeFragment and the fetchc
     * endpoint; 1 shows the service provider entry, plus library, downloads and wallet when logged
     * in, and uses NUHomeFragment and fetchu.
     */
    private int user;
    private TextView nameTv, mobileTv;
    private CircleImageView profileImg;
    /**
     * showSearchIcon is read by onPrepareOptionsMenu and toggled per page; showOption comes from
     * onDataPass and is read only when the menu is created.
     */
    private boolean showSearchIcon = true, showOption = true;
    /**
     * -1 means no pending selection; onDrawerClosed resets it after every use so a later manual
     * drawer close changes nothing.
     */
    private int drawerItemId = -1;
    /**
     * Sent to SearchActivity as "tag"; the service provider page sets it to "creators" and the
     * home page puts it back to "media".
     */
    private String pageTag = "media";
    /**
     * When true on resume, it is cleared before recreate() so the reload happens once.
     */
    public static boolean doReload;


    /**
     * The header holds two alternative layouts, and only one is made visible, chosen by login
     * status; a tap on either closes the drawer and opens the next screen after a 200 ms delay.
     */
    private void setHeaderUI(NavigationView navigationView) {
        headerView = navigationView.getHeaderView(0);
        LinearLayout loginLP = headerView.findViewById(R.id.login_parent);
        LinearLayout profileLP = headerView.findViewById(R.id.profile_parent);

        if (preferences.getLoginStatus()) {
            headerView.setOnClickListener(v -> {

                if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                    mDrawerLayout.closeDrawer(GravityCompat.START);
                }

                new Handler().postDelayed(() -> {
                    Intent profile = new Intent(this, ProfileActivity.class);
                    profile.putExtra("user", user);
                    startActivity(profile);
                }, 200);
            });

            loginLP.setVisibility(View.GONE);
            profileLP.setVisibility(View.VISIBLE);

            nameTv = headerView.findViewById(R.id.name);
            mobileTv = headerView.findViewById(R.id.mobile);
            profileImg = headerView.findViewById(R.id.profile_image);

            nameTv.setText(preferences.getUserName());
            // The second header line shows the cached contact that notifySuccess stores, which is
            // a phone number or an email depending on country.
            mobileTv.setText(preferences.getNavHeaderTitle());
            Glide.with(getBaseContext()).load(preferences.getPhotoURL()).into(profileImg);

        } else {
            profileLP.setVisibility(View.GONE);
            loginLP.setVisibility(View.VISIBLE);

            Button loginButton = headerView.findViewById(R.id.login);

            loginButton.setOnClickListener(v -> {

                if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                    mDrawerLayout.closeDrawer(GravityCompat.START);
                }

                new Handler().postDelayed(() -> {
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("user", user);
                    startActivity(intent);
                }, 200);
            });
        }


        // The logout link is hidden first and shown only for a logged-in user; its clicks go to
        // onClick.
        TextView logout = navigationView.findViewById(R.id.logout);
        logout.setVisibility(View.GONE);

        if (preferences.getLoginStatus()) {
            logout.setOnClickListener(this);
            logout.setVisibility(View.VISIBLE);
        }


    }


    /**
     * The "get_profile_info" request type is the key notifySuccess checks before parsing the
     * reply.
     */
    private void sendRequest(String url, JSONObject jsonObject) {
        new VolleyService(this, this).sendStringRequest("get_profile_info", url, jsonObject);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        preferences = new Preferences(this);

        mDrawerLayout = findViewById(R.id.drawer_layout);
        mDrawerLayout.addDrawerListener(this);

        navigationView = findViewById(R.id.nav_view);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mDrawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        navigationView.setNavigationItemSelectedListener(this);


        if (getIntent() != null) {
            // A missing extra gives 1, so the screen falls back to the role-1 menu and home page.
            this.user = getIntent().getIntExtra("user", 1);
        }

        Menu menu = navigationView.getMenu();

        if (user == 0) {
            MenuItem uploads = menu.findItem(R.id.nav_uploads);
            uploads.setVisible(true);
            MenuItem contract = menu.findItem(R.id.nav_contract);
            contract.setVisible(true);
        }

        if (user == 1) {
            MenuItem serviceProvider = menu.findItem(R.id.nav_sp);
            serviceProvider.setVisible(true);
        }

        if (user == 1 && preferences.getLoginStatus()) {
            MenuItem library = menu.findItem(R.id.nav_library);
            library.setVisible(true);
            MenuItem downloads = menu.findItem(R.id.nav_downloads);
            downloads.setVisible(true);
            MenuItem wallet = menu.findItem(R.id.nav_wallet);
            wallet.setVisible(true);
        }

        // At startup the drawer is closed, so this selection calls onDrawerClosed directly and
        // commits the home fragment at once.
        onNavigationItemSelected(menu.findItem(R.id.nav_home));

        setHeaderUI(navigationView);

        if (preferences.getLoginStatus()) {
            initialConfig();
        }

        // A "goto_library" extra selects the library entry after home, so its fragment replaces
        // the home one before the first frame.
        if (getIntent() != null) {
            if (getIntent().hasExtra("goto_library")) {
                MenuItem library = menu.findItem(R.id.nav_library);
                onNavigationItemSelected(library);
            }
        }


    }

    private void initialConfig() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", preferences.getUserId());
            // Role 0 fetches from the fetchc endpoint and any other role from fetchu; the only
            // body field is the stored user id.
            String url = user == 0 ? "https://media-portal.example/appsgateway/fetchc" : "https://media-portal.example/appsgateway/fetchu";

            sendRequest(url, jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onBackPressed() {
        // Fragments are replaced without a back stack, so back only closes an open drawer or
        // finishes the activity.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home_menus, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        // onPrepareOptionsMenu runs after this on every menu invalidation and sets the same item
        // from showSearchIcon.
        searchItem.setVisible(showOption);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        MenuItem item = menu.findItem(R.id.action_search);
        item.setVisible(showSearchIcon);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        Intent intent = null;
        int id = item.getItemId();

        if (id == R.id.action_search) {
            intent = new Intent(this, SearchActivity.class);
            intent.putExtra("tag", pageTag);
        } else if (id == R.id.action_notification) {
            intent = new Intent(this, NotificationActivity.class);
        }

        if (intent != null) {
            startActivity(intent);
        }


        // Returns true for every item, including ones that launch nothing.
        return true;
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        drawerItemId = item.getItemId();

        // Settings and help open activities, so the checked entry is left as it was; any other
        // selection unchecks all entries and checks this one.
        if (drawerItemId != R.id.nav_settings && drawerItemId != R.id.nav_help) {
            for (int i = 0; i < navigationView.getMenu().size(); i++) {
                navigationView.getMenu().getItem(i).setChecked(false);
            }

            item.setChecked(true);
        }

        // A closed drawer sends no close callback: the page is shown at once.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawers();
        } else {
            onDrawerClosed(mDrawerLayout);
        }

        // Returning false tells NavigationView not to mark the item itself; checking was already
        // done above.
        return false;
    }

    /**
     * Clears the check that onNavigationItemSelected gave entries that only launch an activity, so
     * the previous page stays unmarked instead.
     */
    private void uncheckMenu(int resId) {
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.getMenu().findItem(resId).setChecked(false);
    }


    @Override
    public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerOpened(@NonNull View drawerView) {
    }

    /**
     * A transaction is always begun but committed only when a fragment was chosen; activity
     * entries leave the current page and title untouched. Example: nav_terms unchecks itself,
     * starts TermsActivity, and fragment stays null.
     */
    @Override
    public void onDrawerClosed(@NonNull View drawerView) {

        Fragment fragment = null;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        String title = "";

        if (drawerItemId != -1) {

            switch (drawerItemId) {

                case R.id.nav_home:

                    // Only a "creators" tag is reset here; any other tag is kept.
                    if (pageTag.equalsIgnoreCase("creators")) {
                        pageTag = "media";
                    }

                    title = getString(R.string.menu_home);

                    // Role 1 also turns the search icon on; other roles keep the icon state the
                    // previous page left.
                    if (user == 1) {
                        showSearch();
                        fragment = new NUHomeFragment();
                    } else {
                        fragment = new SPHomeFragment();
                    }

                    break;

                case R.id.nav_sp:

                    pageTag = "creators";

                    showSearch();
                    title = getString(R.string.menu_service_provider);
                    fragment = new SPFragment();

                    break;

                case R.id.nav_uploads:
                    hideSearch();
                    title = getString(R.string.menu_uploads);
                    fragment = new UploadsFragment();
                    break;

                case R.id.nav_library:
                    hideSearch();
                    title = getString(R.string.menu_my_library);
                    fragment = new LibraryFragment();
                    break;

                case R.id.nav_downloads:
                    hideSearch();
                    title = getString(R.string.menu_downloads);
                    fragment = new DownloadsFragment();
                    break;

                case R.id.nav_wallet:
                    hideSearch();
                    title = getString(R.string.menu_my_wallet);
                    fragment = new WalletFragment();
                    break;

                case R.id.nav_contract:

                    uncheckMenu(R.id.nav_contract);
                    Intent contract = new Intent(this, ContractActivity.class);
                    startActivity(contract);

                    break;

                case R.id.nav_help:

                    Intent help = new Intent(this, HelpActivity.class);
                    help.putExtra("user", user);
                    startActivity(help);

                    break;

                case R.id.nav_terms:

                    uncheckMenu(R.id.nav_terms);
                    Intent terms = new Intent(this, TermsActivity.class);
                    startActivity(terms);

                    break;

                case R.id.nav_privacy:

                    uncheckMenu(R.id.nav_privacy);
                    Intent privacy = new Intent(this, PolicyActivity.class);
                    startActivity(privacy);

                    break;

                case R.id.nav_settings:

                    Intent settings = new Intent(this, SettingsActivity.class);
                    startActivity(settings);

                    break;
            }

            if (fragment != null) {
                Objects.requireNonNull(getSupportActionBar()).setTitle(title);
                // Uses replace without addToBackStack, so only one page fragment lives in the
                // container.
                transaction.replace(R.id.container, fragment).commit();
            }
        }

        drawerItemId = -1;
    }

    /**
     * invalidateOptionsMenu makes onPrepareOptionsMenu read the new flag.
     */
    private void hideSearch() {
        showSearchIcon = false;
        invalidateOptionsMenu();
    }

    private void showSearch() {
        showSearchIcon = true;
        invalidateOptionsMenu();
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    @Override
    public void onClick(View v) {
        // Only the logout link is registered with this listener.
        switch (v.getId()) {
            case R.id.logout:

                if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                    mDrawerLayout.closeDrawer(GravityCompat.START);
                }

                new Handler().postDelayed(() ->

                        new AlertDialog.Builder(HomeActivity.this)
                                .setMessage(getString(R.string.logout_confirm))
                                .setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss())
                                .setPositiveButton(getString(R.string.menu_logout), (dialog, which) -> {
                                            // Confirming logout clears the login flag, sets the
                                            // user type back to 1, opens UserActivity and finishes
                                            // this screen; cancel only dismisses.
                                            preferences.setLoginStatus(false);
                                            preferences.setUserType(1);
                                            Intent intent = new Intent(HomeActivity.this, UserActivity.class);
                                            startActivity(intent);
                                            finish();
                                        }
                                ).show(),

                        200);

        }
    }

    @Override
    public void notifySuccess(String requestType, String response) {
        try {

            JSONObject jsonObject = new JSONObject(response);

            if (requestType.equalsIgnoreCase("get_profile_info")) {

                // Each of these keys must exist or getString throws; the JSONException is caught
                // below and the header keeps its cached values.
                String name = jsonObject.getString("name");
                String photo = jsonObject.getString("photo");
                String phone = jsonObject.getString("phone");
                String contact = jsonObject.getString("email");

                String country = jsonObject.getString("country");
                // For a country of "tanzania" (any case) the phone is shown, otherwise the email;
                // an empty value becomes "-". Example: country "Tanzania", phone "" gives "-".
                if (country.equalsIgnoreCase("tanzania")) {
                    contact = !phone.equalsIgnoreCase("") ? phone : "-";
                } else {
                    contact = contact.equalsIgnoreCase("") ? "-" : contact;
                }

                // Status is optional and cached only when the reply has it.
                if (jsonObject.has("status")) {
                    String status = jsonObject.getString("status");
                    preferences.setAccessStatus(status);
                }

                nameTv = headerView.findViewById(R.id.name);
                nameTv.setText(name.equals("") ? "n/a" : name);

                mobileTv = headerView.findViewById(R.id.mobile);
                mobileTv.setText(contact);

                profileImg = headerView.findViewById(R.id.profile_image);
                Glide.with(getBaseContext())
                        .load(photo)
                        .error(R.drawable.user_placeholder)
                        .into(profileImg);

                // store data in prefs
                preferences.setUserName(name.equals("") ? "n/a" : name);
                // Cached so setHeaderUI can fill the header on the next start before any reply
                // arrives.
                preferences.setPhotoURL(photo);
                preferences.setUserPhoneNumber(phone.equals("") ? "-" : phone);
                preferences.setNavHeaderTitle(contact);

                if (user == 0) {
                    // The rate is read only for role 0, sent as a string and parsed to int.
                    int rate = Integer.parseInt(jsonObject.getString("rate"));
                    preferences.setContractRate(rate);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Failures are ignored; the header keeps the values set from Preferences.
     */
    @Override
    public void notifyError(String requestType, VolleyError error) {

    }

    /**
     * Runs on every resume, but the same request code (500) and intent give the same
     * PendingIntent, so the alarm is replaced each time rather than added; it fires
     * ContentLifespanChecker about every 30 s (30 * 1000 ms) from now, waking the device.
     */
    private void initContentChecker() {
        Intent intent = new Intent(this, ContentLifespanChecker.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 500,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis(), 30 * 1000L, pendingIntent);

    }

    @Override
    protected void onStart() {
        super.onStart();
        if (user == 1) {
            // For role 1 a password status of 0 is raised to 1; other roles and values are left as
            // they are.
            if (preferences.getPasswordStatus() == 0) {
                preferences.setPasswordStatus(1);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // init content checker
        initContentChecker();

        // The reload branch skips the profile fetch, since onCreate of the recreated activity
        // fetches it when logged in.
        if (doReload) {
            doReload = false;
            recreate();
        } else {
            if (preferences.getLoginStatus()) {
                initialConfig();
            }
        }
    }

    @Override
    public void onDataPass(String data) {
        // Only "true" in any case gives true; any other text, or null, gives false and hides the
        // search item at menu creation.
        showOption = Boolean.parseBoolean(data);
        invalidateOptionsMenu();
    }

}
