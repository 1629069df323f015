/*
 * Stand-in for the in-app billing helper: the store's billing service can't be reached here.
 * It answers unpaid. Setup succeeds and an inventory query lists every SKU asked for that is in
 * its small catalog, with no purchases; a purchase flow fails. Only a test's own call may make a
 * SKU owned or make setup fail. Results reach the listeners later, on the main thread.
 */
package ru.dorsatra.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IabHelper {

	public interface OnIabSetupFinishedListener {
		public void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		public void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		public void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	/** The store's products: SKU to description and price. */
	private static final Map<String, String[]> CATALOG = new HashMap<String, String[]>();
	static {
		CATALOG.put("cat.all", new String[] {"Все категории", "149,00 руб."});
		CATALOG.put("cat.best", new String[] {"Лучшие", "33,00 руб."});
		CATALOG.put("cat.funny", new String[] {"Шуточные", "33,00 руб."});
		CATALOG.put("cat.graphic", new String[] {"Графические", "33,00 руб."});
		CATALOG.put("cat.math", new String[] {"Математические", "33,00 руб."});
		CATALOG.put("cat.savvy", new String[] {"На смекалку", "33,00 руб."});
		CATALOG.put("cat.trick", new String[] {"С подвохом", "33,00 руб."});
	}

	private static final Set<String> owned = new HashSet<String>();
	private static boolean setupFailing = false;

	private final Handler handler = new Handler(Looper.getMainLooper());

	/** For tests only: the SKUs the user owns from now on; none makes everything unpaid again. */
	public static void setOwnedForTest(String... skus) {
		owned.clear();
		for (String sku : skus)
			owned.add(sku);
	}

	/** For tests only: whether the next setups fail as when billing is unavailable. */
	public static void setSetupFailingForTest(boolean failing) {
		setupFailing = failing;
	}

	/**
	 * Ignores both arguments; the sample helper keeps them for purchase signature checks.
	 */
	public IabHelper(Context context, String publicKey) {
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		final IabResult result = setupFailing
				? new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.")
				: new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.");
		handler.post(new Runnable() {
			public void run() {
				listener.onIabSetupFinished(result);
			}
		});
	}

	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
			final QueryInventoryFinishedListener listener) {
		final Inventory inventory = new Inventory();
		// A null moreSkus throws here, while the sample helper skips null.
		for (String sku : moreSkus) {
			String[] product = CATALOG.get(sku);
			if (querySkuDetails && product != null)
				inventory.addSkuDetails(new SkuDetails(sku, product[0], product[1]));
			if (owned.contains(sku))
				inventory.addPurchase(new Purchase(sku));
		}
		handler.post(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
			}
		});
	}

	public void launchPurchaseFlow(Activity act, final String sku, int requestCode,
			final OnIabPurchaseFinishedListener listener, String extraData) {
		final boolean isOwned = owned.contains(sku);
		handler.post(new Runnable() {
			public void run() {
				if (isOwned)
					listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(sku));
				else
					listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Purchase not paid."), null);
			}
		});
	}

	/**
	 * Does nothing; the sample helper clears its async-operation flag.
	 */
	public void flagEndAsync() {
	}

	/** No store screen is started here, so no activity result is billing's. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/**
	 * Does nothing; the sample helper unbinds the billing service.
	 */
	public void dispose() {
	}
}
