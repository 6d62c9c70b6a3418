/*
 * Shows the contract page: the title is set before the base onCreate reads it, then the contract
 * URL loads.
 */
package com.mob.app.kipaji.legal;

import android.os.Bundle;

import com.mob.app.kipaji.R;
import com.mob.app.kipaji.utils.Config;

public class ContractActivity extends Legal {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        title = getString(R.string.title_contract);
        super.onCreate(savedInstanceState);
        loadWebView(Config.CONTRACT_URL);
    }
}
