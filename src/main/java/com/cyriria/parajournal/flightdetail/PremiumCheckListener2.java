/*
 * Undoes a favourite toggle when the app's premium status is anything other than 20. It shows the
 * premiumServiceError toast and sets favouriteToggle back to the opposite of the new state; with
 * status 20 the change stands.
 */
package com.cyriria.parajournal.flightdetail;

import android.widget.CompoundButton;
import android.widget.Toast;

import com.cyriria.parajournal.ParaJournalApp;
import com.cyriria.parajournal.R;

class PremiumCheckListener2 implements CompoundButton.OnCheckedChangeListener {
    final FlightDetailFragmentSingle mainFragment;

    PremiumCheckListener2(FlightDetailFragmentSingle main) {
        this.mainFragment = main;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (((ParaJournalApp) mainFragment.getActivity().getApplicationContext()).getPremiumStatus() != 20) {
            Toast.makeText(mainFragment.getActivity(), R.string.premiumServiceError, Toast.LENGTH_LONG).show();
            mainFragment.favouriteToggle.setChecked(!isChecked);
        }
    }
}
