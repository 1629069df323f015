/*
 * Process-wide wrapper around the in-app billing helper for seven category SKUs. Creating the
 * singleton starts billing setup, and a successful setup queries the inventory with SKU details,
 * fills inventory and details and tells a weakly held DataLoadListener. A failed setup or query
 * sets both status flags and reports an error instead. Purchases go through makePurchase, and
 * their outcome goes to a weakly held PurchaseFinishedListener. A successful purchase first starts
 * a fresh inventory query, so isDataLoaded is false again while that listener runs.
 */
package ru.dorsatra.logic;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.dorsatra.util.IabHelper;
import ru.dorsatra.util.IabResult;
import ru.dorsatra.util.Inventory;
import ru.dorsatra.util.Purchase;
import ru.dorsatra.util.SkuDetails;

public class PurchaseHelper implements IabHelper.OnIabSetupFinishedListener, IabHelper.QueryInventoryFinishedListener, IabHelper.OnIabPurchaseFinishedListener {
	public static interface DataLoadListener {
		public void onDataLoaded();
		public void onDataLoadError();
	}
	
	public static interface PurchaseFinishedListener {
		public void onPurchaseSuccesful(String sku);
		public void onPurchaseFailed();
	}
	
	public static final String SKU_ALL = "cat.all";
	public static final String SKU_BEST = "cat.best";
	public static final String SKU_FUNNY = "cat.funny";
	public static final String SKU_GRAPHIC = "cat.graphic";
	public static final String SKU_MATH = "cat.math";
	public static final String SKU_SAVVY = "cat.savvy";
	public static final String SKU_TRICK = "cat.trick";
	
	/**
	 * The single shared instance; getInstance creates it lazily and reload replaces it.
	 */
	private static PurchaseHelper instance;
	
	public IabHelper iabHelper;
	public Inventory inventory;
	public Map<String, SkuDetails> details;
	/**
	 * isDataLoaded means the last setup or query attempt has finished, successfully or not, and
	 * isLoadingError tells which; ShopActivity reads both directly.
	 */
	public boolean isDataLoaded = false;
	public boolean isLoadingError = false;
	
	/**
	 * Listeners are held weakly so this static singleton does not keep a closed activity
	 * reachable; a collected listener is simply not called.
	 */
	private WeakReference<DataLoadListener> loadListenerReference;
	private WeakReference<PurchaseFinishedListener> purchaseListenerReference;
	
	private PurchaseHelper(Context context) {
		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
		
		iabHelper = new IabHelper(context, base64EncodedPublicKey);
		iabHelper.startSetup(this);
	}
	
	/**
	 * Builds a new instance, which starts billing setup and the inventory query again, so callers
	 * must register their load listener on the returned object.
	 */
	public static PurchaseHelper reload(Context context) {
		instance = null;
		return getInstance(context);
	}
	
	public static PurchaseHelper getInstance(Context context) {
		if (instance == null) {
			instance = new PurchaseHelper(context);
		}
		
		return instance;
	}

	@Override
	public void onIabSetupFinished(IabResult result) {
		if (!result.isSuccess()) {
			Log.d("Logic", "Problem setting up In-app Billing: " + result);
			// Marks loading as finished with an error, so later readers of isDataLoaded do not
			// wait for a query that will never run.
			isDataLoaded = true;
			isLoadingError = true;
			if (loadListenerReference != null) {
				DataLoadListener listener = loadListenerReference.get();
				if (listener != null) {
					listener.onDataLoadError();
				}
			}
		} else {
			loadData(); 
		}
	}
	
	private void loadData() {
		// Cleared first, so until onQueryInventoryFinished runs, readers treat inventory and
		// details as stale.
		isDataLoaded = false;
		List<String> additionalSkuList = new ArrayList<String>();
		additionalSkuList.add(SKU_ALL);
		additionalSkuList.add(SKU_BEST);
		additionalSkuList.add(SKU_FUNNY);
		additionalSkuList.add(SKU_GRAPHIC);
		additionalSkuList.add(SKU_MATH);
		additionalSkuList.add(SKU_SAVVY);
		additionalSkuList.add(SKU_TRICK);
		// The true argument asks for SKU details as well as owned purchases for the listed SKUs.
		iabHelper.queryInventoryAsync(true, additionalSkuList, this);
	}

	@Override
	public void onQueryInventoryFinished(IabResult result, Inventory inv) {
		if (result.isFailure()) {
			isDataLoaded = true;
			isLoadingError = true;
			if (loadListenerReference != null) {
				DataLoadListener listener = loadListenerReference.get();
				if (listener != null) {
					listener.onDataLoadError();
				}
			}
			
			Log.e("Logic", "Inventory query error!");
			return;
		}
		
		inventory = inv;
		details = new HashMap<String, SkuDetails>();
		details.put(SKU_ALL, inv.getSkuDetails(SKU_ALL));
		details.put(SKU_BEST, inv.getSkuDetails(SKU_BEST));
		details.put(SKU_FUNNY, inv.getSkuDetails(SKU_FUNNY));
		details.put(SKU_GRAPHIC, inv.getSkuDetails(SKU_GRAPHIC));
		details.put(SKU_MATH, inv.getSkuDetails(SKU_MATH));
		details.put(SKU_SAVVY, inv.getSkuDetails(SKU_SAVVY));
		details.put(SKU_TRICK, inv.getSkuDetails(SKU_TRICK));
		
		Log.d("Logic", "All: " + details.get(SKU_ALL).getPrice() + " " + inv.hasPurchase(SKU_ALL));
		Log.d("Logic", "Best: " + details.get(SKU_BEST).getPrice() + " " + inv.hasPurchase(SKU_BEST));
		Log.d("Logic", "Funny: " + details.get(SKU_FUNNY).getPrice() + " " + inv.hasPurchase(SKU_FUNNY));
		Log.d("Logic", "Graphic: " + details.get(SKU_GRAPHIC).getPrice() + " " + inv.hasPurchase(SKU_GRAPHIC));
		Log.d("Logic", "Math: " + details.get(SKU_MATH).getPrice() + " " + inv.hasPurchase(SKU_MATH));
		Log.d("Logic", "Savvy: " + details.get(SKU_SAVVY).getPrice() + " " + inv.hasPurchase(SKU_SAVVY));
		Log.d("Logic", "Trick: " + details.get(SKU_TRICK).getPrice() + " " + inv.hasPurchase(SKU_TRICK));
		
		// When isDataLoaded is true and isLoadingError is false, inventory and details are both
		// filled.
		isDataLoaded = true;
		if (loadListenerReference != null) {
			DataLoadListener listener = loadListenerReference.get();
			if (listener != null) {
				listener.onDataLoaded();
			}
		}
	}
	
	public void setDataLoadListener(DataLoadListener listener) {
		loadListenerReference = new WeakReference<DataLoadListener>(listener);
	}
	
	public void makePurchase(Activity activity, String sku, int request, PurchaseFinishedListener listener) {
		iabHelper.flagEndAsync();
		// The listener is replaced on each call, so only the latest caller learns the outcome.
		purchaseListenerReference = new WeakReference<PurchaseFinishedListener>(listener);
		// The result comes back through the activity's onActivityResult, which must pass it to
		// iabHelper.handleActivityResult for onIabPurchaseFinished to run.
		iabHelper.launchPurchaseFlow(activity, sku, request, this, "YOUR_DEVELOPER_PAYLOAD");
	}
	
	@Override
	public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
		Log.d("Logic", "Purchase finished: " + !result.isFailure());
		if (purchaseListenerReference != null) {
			PurchaseFinishedListener listener = purchaseListenerReference.get();
			if (listener != null) {
				// Nothing happens when no listener was set or it was collected, and that includes
				// the inventory reload after a success.
				if (result.isFailure()) {
					listener.onPurchaseFailed();
				} else {
					isDataLoaded = false;
					// Querying again makes the new purchase visible to hasPurchase, but the
					// listener is told before that query finishes.
					loadData();
					listener.onPurchaseSuccesful(purchase.getSku());
				}
			}
		}
	}
	
	public boolean isAnythingPurchased() {
		// This also covers a failed setup. Otherwise the method ORs hasPurchase over all seven
		// SKUs, so owning only cat.math returns true.
		if (isLoadingError) {
			return false;
		}

		boolean output = false;
		output |= inventory.hasPurchase(PurchaseHelper.SKU_ALL);
		output |= inventory.hasPurchase(PurchaseHelper.SKU_BEST);
		output |= inventory.hasPurchase(PurchaseHelper.SKU_FUNNY);
		output |= inventory.hasPurchase(PurchaseHelper.SKU_GRAPHIC);
		output |= inventory.hasPurchase(PurchaseHelper.SKU_MATH);
		output |= inventory.hasPurchase(PurchaseHelper.SKU_SAVVY);
		output |= inventory.hasPurchase(PurchaseHelper.SKU_TRICK);
		
		return output;
	}
}
