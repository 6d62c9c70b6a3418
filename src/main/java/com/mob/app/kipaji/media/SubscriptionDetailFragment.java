/*
 * Shows a purchase's start date, end date and days remaining, taking them from the purchase_start
 * and purchase_end arguments and formatting them through DateFormatter.
 */
package com.mob.app.kipaji.media;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mob.app.kipaji.R;
import com.mob.app.kipaji.utils.DateFormatter;

public class SubscriptionDetailFragment extends Fragment {

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.subscription_details_inflated, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		TextView timeRemainingTv = view.findViewById(R.id.time_remaining);
		TextView startDateTv = view.findViewById(R.id.start_date);
		TextView endDateTv = view.findViewById(R.id.end_date);
		
		// The "-" defaults apply only when there are no arguments; with arguments present but a
		// key missing, getString returns null instead.
		String startDate = "-";
		String endDate = "-";
		if(getArguments() != null){
			startDate = getArguments().getString("purchase_start");
			endDate = getArguments().getString("purchase_end");
		}
		DateFormatter dateFormatter = new DateFormatter();
		int days = dateFormatter.getRemainingTime(endDate);
		String fromDate = dateFormatter.formatTimeStamp(startDate, "MMM dd, yyyy");
		String toDate = dateFormatter.formatTimeStamp(endDate, "MMM dd, yyyy");

		// Only a positive count is shown, so 12 becomes "12 day(s)", while zero or a negative
		// count shows "-".
		String duration = days > 0 ? String.valueOf(days).concat(" day(s)") : "-";
		timeRemainingTv.setText(duration);
		startDateTv.setText(fromDate);
		endDateTv.setText(toDate);
	}
}
