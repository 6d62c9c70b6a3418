package com.mob.app.kipaji.wallet;

import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.mob.app.kipaji.R;
import com.mob.app.kipaji.Support;
import com.mob.app.kipaji.home.HomeActivity;
import com.mob.app.kipaji.storage.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import gateway.Gateway;

@RunWith(RobolectricTestRunner.class)
public class WalletFragmentTest {

    /** The seeded spectator's balance of 5000, from the drawer's wallet item. */
    @Test
    public void wallet() {
        Gateway.start();
        Preferences preferences = new Preferences(RuntimeEnvironment.getApplication());
        preferences.setLoginStatus(true);
        preferences.setUserId("2");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_wallet, 0);
        // Robolectric runs no close animation: closing at once calls back as its end would.
        drawer.closeDrawer(GravityCompat.START, false);
        Support.waitFor(() -> home.findViewById(R.id.balance) != null
                && ((TextView) home.findViewById(R.id.balance)).getText().toString().equals("TSH 5,000"));
    }
}
