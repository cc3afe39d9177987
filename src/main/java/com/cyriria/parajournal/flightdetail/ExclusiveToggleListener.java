/*
 * Keeps the start-method and powered toggles of FlightDetailFragmentSingle mutually exclusive:
 * switching one on switches the other off.
 */
package com.cyriria.parajournal.flightdetail;

import android.widget.CompoundButton;

import com.cyriria.parajournal.R;

class ExclusiveToggleListener implements CompoundButton.OnCheckedChangeListener {
    final FlightDetailFragmentSingle mainFragment;

    ExclusiveToggleListener(FlightDetailFragmentSingle main) {
        this.mainFragment = main;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            //If toggling other start method off on behalf of currently selected method
            CompoundButton switchToToggle = buttonView.getId() == R.id.swStartMethod ? mainFragment.poweredToggle : mainFragment.startMethodToggle;

            // Unchecking the other button fires an off event, which does nothing here, so the swap
            // stops after one step. For example, turning powered on clears swStartMethod.
            switchToToggle.setChecked(false);
        }
    }
}
