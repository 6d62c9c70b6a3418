/*
 * Shows the splash layout and, when a network is available, sends two requests whose string tags
 * let notifySuccess tell the category response from the subcategory one. Each response is a JSON
 * array; every element becomes a Category or SubCategory row inserted through a view model from
 * the application-scoped factory, and errors are ignored. A timer started in onCreate routes the
 * user after 3000 ms, independently of the requests, so navigation may happen before either
 * response arrives. Preferences is created first because both the notification flag and the later
 * routing read it.
 */
package com.mob.app.kipaji.launch;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.android.volley.error.VolleyError;
import com.mob.app.kipaji.R;
import com.mob.app.kipaji.entry.CategoryViewModel;
import com.mob.app.kipaji.home.HomeActivity;
import com.mob.app.kipaji.media.SubCategoryViewModel;
import com.mob.app.kipaji.storage.Category;
import com.mob.app.kipaji.storage.Preferences;
import com.mob.app.kipaji.storage.SubCategory;
import com.mob.app.kipaji.utils.IResult;
import com.mob.app.kipaji.utils.InternetConnectivity;
import com.mob.app.kipaji.utils.VolleyService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Download some initial data:
 *  - Categories
 *  - SubCategories
 *  cache them in database
 * Then, after a short delay:
 *  - Logged in ==> Home
 *  - Not logged in ==> user type selection
 */
public class SplashActivity extends AppCompatActivity implements IResult {
    /**
     * Created in setUp during onCreate and read again by the delayed redirect.
     */
    private Preferences mPref;

    private void setUp(){
        mPref = new Preferences(SplashActivity.this);
        // Notification status is set to true on every launch, replacing whatever was stored
        // before.
        mPref.setReceiveNotificationStatus(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash_layout);
        setUp();

        // Offline, neither request is sent, but the timer below still routes the user.
        if (InternetConnectivity.isNetworkAvailable(this)) {
            // This activity is both the context and the IResult callback, so both responses come
            // back to notifySuccess or notifyError here.
            final VolleyService fetchData = new VolleyService(this, this);
            fetchData.sendStringRequest("get_categories", "https://api.example/appsgateway/fetchcat", new JSONObject());
            fetchData.sendStringRequest("get_subcategories", "https://api.example/appsgateway/fetchsubcat", new JSONObject());
        }

        // Runs 3000 ms later on the thread that created the Handler, whether or not the requests
        // have finished.
        new Handler().postDelayed(() -> {
            Intent intent;
            if (mPref.getLoginStatus()) {
                intent = new Intent(SplashActivity.this, HomeActivity.class);
                // The stored user type is forwarded under the "user" extra.
                intent.putExtra("user", mPref.getUserType());
            }
            else {
                intent = new Intent(SplashActivity.this, UserActivity.class);
            }
            startActivity(intent);
            // Finishing removes the splash from the back stack, so back from the next screen does
            // not return to it.
            SplashActivity.this.finish();
        },3000);
    }

    @Override
    public void onBackPressed() {
        this.finish();
    }

    @Override
    public void notifySuccess(String requestType, String response) {
        try {
            // Both view models are built from the application, so a null application stops before
            // any parsing.
            if (getApplication() != null) {
                if (requestType.equalsIgnoreCase("get_categories")) {
                    final CategoryViewModel categoryViewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication()).create(CategoryViewModel.class);
                    final JSONArray array_category = new JSONArray(response);
                    for (int i = 0; i < array_category.length(); i++) {
                        JSONObject jsonObject = array_category.getJSONObject(i);
                        // Each element needs an integer id and a string name; a missing key throws
                        // JSONException, which ends the loop with the earlier rows already
                        // inserted.
                        final Category category = new Category(jsonObject.getInt("id"), jsonObject.getString("name"));
                        categoryViewModel.insert(category);
                    }
                } else if (requestType.equalsIgnoreCase("get_subcategories")) {
                    final SubCategoryViewModel subCategoryViewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication()).create(SubCategoryViewModel.class);
                    final JSONArray array_sub_category = new JSONArray(response);
                    for (int i = 0; i < array_sub_category.length(); i++) {
                        JSONObject jsonObject = array_sub_category.getJSONObject(i);
                        // Subcategories also require a string status, under the same
                        // stop-on-first-bad-element rule.
                        final SubCategory subCategory = new SubCategory(jsonObject.getInt("id"), jsonObject.getString("name"), jsonObject.getString("status"));
                        subCategoryViewModel.insert(subCategory);
                    }
                }
            }
        }catch(JSONException e){
            // Parse failures are only logged; routing still happens through the timer.
            e.printStackTrace();
        }
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        // ignore
    }

}
