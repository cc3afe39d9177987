/*
 * Billing casts its caller activity to this and calls it after each paid-status inventory check.
 */
package com.cyriria.parajournal.billing;

public interface BillingInterface {
	public void billingInventoryUpdated();


}
