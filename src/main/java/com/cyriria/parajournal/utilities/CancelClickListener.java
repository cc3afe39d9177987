package com.cyriria.parajournal.utilities;

import android.view.View;

/**
 * Closes the recalculation screen without changing the flight.
 */
class CancelClickListener implements View.OnClickListener {
    final RecalculationActivity activity;

    CancelClickListener(RecalculationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
