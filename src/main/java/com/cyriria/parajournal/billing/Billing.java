package com.cyriria.parajournal.billing;

import android.app.Activity;
import android.content.Context;

import com.cyriria.parajournal.ParaJournalApp;
import com.cyriria.parajournal.database.FlightLogDatabase;
import com.cyriria.parajournal.setup.SettingsRow;
import com.cyriria.parajournal.setup.SetupActivity;
import com.cyriria.parajournal.utilities.AnalyticsLogger;

public class Billing {
	private static final String LOGTAG = "BILLING";
	
	// Subscription product identifiers
	private static final String SUBSCRIPTION_YEARLY_SKU 		= "parajournal.premiumsubscription.yearly";
	private static final String product 						= "PREMIUM SUBSCRIPTION (Yearly)";
	private static final int SUBSCRIPTION_YEARLY_SKU_PROCID 	= 10001;

	// Context and activity
	private Context context;
	private Activity callerActivity;

	// Timestamp of the last confirmed subscription, 1 if unpaid.  0 until retrieved from DB.
	private long puppyValue = 0;
	
	private int subscriptionResult = UNDETERMINED;
	public static final int UNDETERMINED = 0;	// Default value. Payment status used to determine dialogs to display by caller.
	public static final int UNSUBSCRIBED = 10;	// No subscription found in inventory.
	public static final int SUBSCRIBED = 20;	// Subscription found or recently confirmed.

	// Billing
	private IabHelper helper;
	
	public Billing(Activity caller) {
		// Store callers activity and context
		callerActivity = caller;
		context = callerActivity.getApplicationContext();
		
		// Set up billing
		String base64EncodedPublicKey = getKey();
		puppyValue = retrievePuppyValue();
		try {
			helper = new IabHelper(context, base64EncodedPublicKey);
			helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					if (!result.isSuccess())
						AnalyticsLogger.logDebug(LOGTAG, "In-app Billing setup failed: " + result);
					else {
						requestPaymentCheck();
						AnalyticsLogger.logDebug(LOGTAG, "In-app Billing is set up OK");
					}
				}
			});
		} catch (Exception e) {
			AnalyticsLogger.logError(LOGTAG, "Init failed: " + e.getMessage(), context);
		}
	}

	// Just a trivial encrypt or decrypt, based on char position in string.
	private String crypt(String input, boolean encrypt) {
		String result = "";
		if(input == null || input == "") {
			result = "";
		} else if(encrypt) {
			int y = -2;
			for (int x = 0; x < input.length(); x++) {
				y = (y > 2) ? -2 : y + 1;
				char c;
				if(x % 2 == 0) {
					c = (char) (input.charAt(x) - y);
				} else {
					c = (char) (input.charAt(x) + y);
				}
				result += Character.toString(c);
			}
		} else {
			int y = -2;
			for (int x = 0; x < input.length(); x++) {
				y = (y > 2) ? -2 : y + 1;
				char c;
				if(x % 2 == 0) {
					c = (char) (input.charAt(x) + y);
				} else {
					c = (char) (input.charAt(x) - y);
				}
				result += Character.toString(c);
			}
		}
		return result;
	}

	private String getKey() {
		String sectionA = "NIHDFhBNAihoikhI6u1B@SBDBANE>O9ALKF@DgJE>OFAmrqmp6efPin";
		String sectionB = "68VWVdJ*jt`txb{,f8ufR/lp3gxpnTXHrN7cidU42{txk,UzgaV-lJjnIaEUNDQJlNh.eiiYJ2U";
		String sectionC = "wWUhRU@67UngHoTghR3@mS`Yc2BAnNirZwyT/hKqLonbqTPn-BiOJYmNdOEoFP6OxyB7kJ*[u?vKMi>x2QF";
		String sectionD = "ooadw@T@4CNI2uB[3hi/QIB7JS?1H@63A5WI|llvxN-h_LqLz1LBfegjkXhd8HrdAxY5SozEOKCmyIgTS";
		String sectionE = "bQLSCEMahPrNQEPJbL3Ts1@MrAjD?j[rTH(-Tz.:WWcIr[lX";
		String sectionF = "dKUCHCN8bi`Oo3yr-tYjfl4CDuCwRQlI`d?CV63LNr[wHF>OBB";
		String key = sectionA + sectionB + sectionC + sectionD + sectionE + sectionF;
		return crypt(key, false);
	}
	
	// ---------------------------------------------------------------------------------
    // Initiate a new payment check.
    // Will call callers activity when it has an update.
    // ---------------------------------------------------------------------------------
    private void requestPaymentCheck() {
    	// Load the stored puppy value if it has not been retrieved yet
    	if(puppyValue == 0)
			puppyValue = retrievePuppyValue();
		helper.queryInventoryAsync(receivedInventoryListenerForCheckPaid);
    }

    public int getPaymentStatus() {
    	return subscriptionResult;
    }

    // The premium check of every screen: the state last reported to the application.
    public static boolean isPremiumUnlocked(Context context) {
    	return ((ParaJournalApp) context.getApplicationContext()).getPremiumStatus() == SUBSCRIBED;
    }

    // ---------------------------------------------------------------------------------
    // Initiate subscription purchase
    // ---------------------------------------------------------------------------------
	public boolean subscribe() {
		boolean result = false;
		if(!helper.subscriptionsSupported()) {
			AnalyticsLogger.logError(LOGTAG, "Subscription not supported", context);
		} else {
			try {
				helper.launchSubscriptionPurchaseFlow(callerActivity, SUBSCRIPTION_YEARLY_SKU, SUBSCRIPTION_YEARLY_SKU_PROCID, purchaseFinishedListener, product);
				result = true;
			} catch (Exception e) { }
		}
		return result;
	}

    IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener
    	= new IabHelper.OnIabPurchaseFinishedListener() {
    		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
				if(result.isFailure()) {
					((SetupActivity) callerActivity).onSubscriptionChangeFailed();
					AnalyticsLogger.logError(LOGTAG, "Buy failed", context);
				} else if(purchase.getSku().equals(SUBSCRIPTION_YEARLY_SKU)) {
					consumeItem();
				}

    		}
    	};

    // ---------------------------------------------------------------------------------
    // Consume the last purchase.
    // ---------------------------------------------------------------------------------
    private void consumeItem() {
        helper.queryInventoryAsync(receivedInventoryListenerForConsumption);
    }

    // ---------------------------------------------------------------------------------
    // Called when consumption is complete
    // Will update puppy value
    // ---------------------------------------------------------------------------------
    IabHelper.OnConsumeFinishedListener consumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            if (result.isSuccess()) {
                // This will update puppyValue to current time and update puppy in flightDB
                purchaseSuccess();
            } else {
            	purchaseFail();
            }
        }
    };

    // ---------------------------------------------------------------------------------
    // Record the outcome of a purchase in the puppy value
    // ---------------------------------------------------------------------------------
    private void purchaseSuccess() {
    	resetPuppyValue(true);
    }
    
    private void purchaseFail() {
    	resetPuppyValue(false);
    }

	public IabHelper getHelper() {
        return helper;
	}

    // ---------------------------------------------------------------------------------
    // Called when purchase information is fetched from google play.
    // Updates the subscription status and informs the caller.
    // ---------------------------------------------------------------------------------
	IabHelper.QueryInventoryFinishedListener receivedInventoryListenerForCheckPaid = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			if(result.isFailure()) {
				// Likely could not reach google play.  Count as subscribed if a purchase was confirmed within the last 14 days.
				subscriptionResult = (System.currentTimeMillis() - puppyValue) < 1000 * 60 * 60 * 24 * 14 ? SUBSCRIBED : UNDETERMINED;
			} else if(inventory.hasPurchase(SUBSCRIPTION_YEARLY_SKU)) {
				resetPuppyValue(true);		// Just to make sure.  May be a while since user bought something.
				subscriptionResult = SUBSCRIBED;
			} else {
				resetPuppyValue(false);		// Just to make sure.  May be a while since user bought something.
				subscriptionResult = UNSUBSCRIBED;
			}
			((BillingInterface) callerActivity).billingInventoryUpdated();
		}
	};
	
    // ---------------------------------------------------------------------------------
    // Called when purchase information is fetched from google play during purchase consumption
    // ---------------------------------------------------------------------------------
	IabHelper.QueryInventoryFinishedListener receivedInventoryListenerForConsumption = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			if (result.isFailure())
				purchaseFail();
			else
				helper.consumeAsync(inventory.getPurchase(SUBSCRIPTION_YEARLY_SKU), consumeFinishedListener);
		}
	};

	public void disposeBillingHelper() {
		if (helper != null)
			helper.dispose();
		helper = null;
	}
	
    // ---------------------------------------------------------------------------------
    // Get the DB value that tells when last synch with google was performed.
    // ---------------------------------------------------------------------------------
	private long retrievePuppyValue() {
		FlightLogDatabase dbFlightLog = FlightLogDatabase.getInstance(context);
		dbFlightLog.ensureOpen();
		String storedPuppy = dbFlightLog.getPuppyValue();
		storedPuppy = crypt(storedPuppy, false);
		long localPuppy = 0;
		try {
			localPuppy = storedPuppy == "" ? 0 : Long.valueOf(storedPuppy);
		} catch(NumberFormatException e) { }
		return localPuppy < 1 ? 1 : localPuppy;
	}
	
    // ---------------------------------------------------------------------------------
    // Update the DB value that tells when last synch with google was performed.
    // ---------------------------------------------------------------------------------
	private void resetPuppyValue(boolean purchased) {
		puppyValue = (purchased) ? System.currentTimeMillis() : 1;
		// The helper is the program's one shared instance, so it stays open for the screens.
		FlightLogDatabase dbFlightLog = FlightLogDatabase.getInstance(context);
		dbFlightLog.ensureOpen();
		SettingsRow setup = dbFlightLog.getSettings();
		setup.puppyValue = crypt(String.valueOf(puppyValue), true);
		dbFlightLog.updateSettings(setup);
	}

}
