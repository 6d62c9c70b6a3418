/*
 * Checks the creators list reached from the home drawer. A first load with https unreachable must
 * offer retry, and retrying fills the list from the gateway. Tapping a creator then opens
 * SPContentActivity with that creator's name and media.
 */
package com.mob.app.kipaji.serviceprovider;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.mob.app.kipaji.R;
import com.mob.app.kipaji.Support;
import com.mob.app.kipaji.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import gateway.Gateway;

@RunWith(RobolectricTestRunner.class)
public class SPFragmentTest {

    @Test
    public void creators() {
        Gateway.start();
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opened without animation, so the drawer is already open when the menu item is picked.
        drawer.openDrawer(GravityCompat.START, false);
        // A failed request offers retry, which loads the list.
        Support.serverDown(() -> {
            ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_sp, 0);
            // No frames are drawn here to run the closing slide: end it at once.
            drawer.closeDrawer(GravityCompat.START, false);
        });
        // Looked up under the container, where the creators screen puts its retry view.
        View retry = activity.findViewById(R.id.container).findViewById(R.id.retry);
        Support.waitFor(() -> retry.getVisibility() == View.VISIBLE);
        retry.performClick();

        View root = activity.findViewById(R.id.container);
        // The creator's name only appears once the request started by retry has answered.
        Support.waitFor(() -> Support.find(root, "Juma Creations") != null);
        View creator = Support.find(root, "Juma Creations");
        while (!creator.hasOnClickListeners()) creator = (View) creator.getParent();
        creator.performClick();
        // The click only records the intent, so the page is built from it by hand below.
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(SPContentActivity.class.getName(), page.getComponent().getClassName());

        SPContentActivity content = Robolectric.buildActivity(SPContentActivity.class, page).setup().get();
        assertEquals("Juma Creations", ((TextView) content.findViewById(R.id.sp_name)).getText().toString());
        View media = content.findViewById(R.id.container);
        // Both media titles are waited for, since the creator's list also arrives from a request.
        Support.waitFor(() -> Support.find(media, "Coast Rhythm") != null && Support.find(media, "Evening Laughs") != null);
    }
}
