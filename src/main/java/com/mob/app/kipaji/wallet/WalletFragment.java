/*
 * Shows the user's wallet balance. Once the view is inflated and the network is up, it sends the
 * stored user id to a balance endpoint through VolleyService, with this fragment as the IResult
 * callback. notifySuccess parses the "balance" field, adds commas and puts the currency string in
 * front. balanceTv is the shared state: it is bound in onViewCreated before the request starts and
 * is written only in notifySuccess.
 */
package com.mob.app.kipaji.wallet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.error.VolleyError;
import com.mob.app.kipaji.R;
import com.mob.app.kipaji.storage.Preferences;
import com.mob.app.kipaji.utils.IResult;
import com.mob.app.kipaji.utils.InternetConnectivity;
import com.mob.app.kipaji.utils.NumberFormatter;
import com.mob.app.kipaji.utils.VolleyService;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletFragment extends Fragment implements IResult {

    private TextView balanceTv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.wallet_inflated, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        balanceTv = view.findViewById(R.id.balance);

        // Without a connection no request is sent, so the balance view keeps whatever text the
        // layout gives it.
        if (InternetConnectivity.isNetworkAvailable(getContext())) {
            try {
                Preferences preferences = new Preferences(getContext());
                JSONObject detailsJson = new JSONObject();
                detailsJson.put("id", preferences.getUserId());
                // Passing this makes the fragment receive the result through notifySuccess or
                // notifyError.
                VolleyService volleyService = new VolleyService(this, getContext());
                volleyService.sendStringRequest("get_balance", "https://app-gateway.example/appsgateway/userbalance", detailsJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void notifySuccess(String requestType, String response) {
        // The response can arrive after the fragment is detached, and getString needs an attached
        // context, so the update is skipped in that case.
        if (getActivity() != null && getContext() != null) {
            try {
                JSONObject responseObject = new JSONObject(response);
                String rawBalance = responseObject.getString("balance");
                NumberFormatter formatter = new NumberFormatter();
                String formattedBalance;
                // A balance with a decimal point is parsed as a double; any other value must fit in
                // an int.
                if (rawBalance.contains(".")) {
                    double balance = Double.parseDouble(rawBalance);
                    formattedBalance = formatter.addCommas(balance);
                } else {
                    int balance = Integer.parseInt(rawBalance);
                    formattedBalance = formatter.addCommas(balance);
                }
                String tsh = getString(R.string.tsh);
                StringBuilder sb = new StringBuilder();
                // For a formatted value F, the text becomes the tsh string, one space, then F.
                String finalBalance = sb.append(tsh).append(" ").append(formattedBalance).toString();
                balanceTv.setText(finalBalance);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
    }
}
