/*
 * Shop screen that shows a loading layout until the PurchaseHelper singleton has its inventory. It
 * then shows either the shop, with a spinner of six single categories and an all-categories
 * button, or an error layout with a reload button. It registers itself as the helper's load and
 * purchase listener, and isBuyingOne and isBuyingAll allow only one purchase at a time. After a
 * successful purchase it resets StaticData's category fields and opens CategoriesActivity, waiting
 * for the helper's inventory reload if that is still running.
 */
package ru.dorsatra.logic;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import ru.dorsatra.util.SkuDetails;

public class ShopActivity extends ActivityTemplate implements PurchaseHelper.DataLoadListener, PurchaseHelper.PurchaseFinishedListener, AdapterView.OnItemSelectedListener {
	/**
	 * Set once the shop layout has been built from loaded data; the buy handlers and
	 * onItemSelected require it.
	 */
	private boolean isDataLoaded = false;
	private boolean isBuyingOne = false;
	private boolean isBuyingAll = false;
	private List<String> skus;
	/**
	 * Set when a purchase succeeds while the helper is reloading, so that onDataLoaded opens the
	 * category list instead of redrawing the shop.
	 */
	private boolean needRedirect = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isScrollPositionSaved = false;
		setContentView(R.layout.activity_loading);
		
		PurchaseHelper helper = PurchaseHelper.getInstance(this);
		
		// If the helper has already finished, with data or with an error, the result is shown now;
		// otherwise onDataLoaded or onDataLoadError shows it later.
		if (helper.isDataLoaded) {
			loadData(helper.isLoadingError);
		} else {
			helper.setDataLoadListener(this);
		}
		
		findViewById(R.id.action_bar_title).setSelected(true);
	}
	
	public void reload(View v) {
		setContentView(R.layout.activity_loading);
		
		// The new helper instance restarts setup and the inventory query, so the listener is
		// registered on it rather than on the old one.
		PurchaseHelper helper = PurchaseHelper.reload(this);
		
		if (helper.isDataLoaded) {
			loadData(helper.isLoadingError);
		} else {
			helper.setDataLoadListener(this);
		}
	}
	
	private void loadData(boolean isError) {
		if (!isError) {
			setContentView(R.layout.activity_shop);
			setTypefaces(FontsLoader.ROBOTO_LIGHT, R.id.shop_info, R.id.shop_one, R.id.shop_all, R.id.shop_add_one, R.id.shop_add_all);
			setTypefaces(FontsLoader.ROBOTO_REGULAR, R.id.action_bar_title, R.id.btn_one, R.id.btn_all);
			isScrollPositionSaved = true;
			
			// The spinner position indexes this list, so this order fixes which SKU each row buys;
			// cat.all is kept out and sold only through btn_all.
			skus = new ArrayList<String>();
			skus.add(PurchaseHelper.SKU_BEST);
			skus.add(PurchaseHelper.SKU_FUNNY);
			skus.add(PurchaseHelper.SKU_GRAPHIC);
			skus.add(PurchaseHelper.SKU_MATH);
			skus.add(PurchaseHelper.SKU_SAVVY);
			skus.add(PurchaseHelper.SKU_TRICK);
			
			PurchaseHelper helper = PurchaseHelper.getInstance(this);
			List<CharSequence> values = new ArrayList<CharSequence>();
			SkuDetails detail;
			int len = skus.size();
			for (int i = 0; i < len; i++) {
				detail = helper.details.get(skus.get(i));
				values.add(detail.getDescription() + " (" + detail.getPrice() + ")");
			}
			
			ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, R.layout.spinner_item, values);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			Spinner spinner = (Spinner) findViewById(R.id.category_spinner);
			// The selection is read before the adapter is replaced and set back afterwards.
			int oldPos = spinner.getSelectedItemPosition();
			spinner.setAdapter(adapter);
			spinner.setOnItemSelectedListener(this);
			spinner.setSelection(oldPos);
			
			Button buyAllCatecories = (Button) findViewById(R.id.btn_all);
			if (helper.inventory.hasPurchase(PurchaseHelper.SKU_ALL)) {
				buyAllCatecories.setText(R.string.purchased);
			} else {
				buyAllCatecories.setText(R.string.btn_all_categories);
				buyAllCatecories.append(helper.details.get(PurchaseHelper.SKU_ALL).getPrice());
			}
			
			isDataLoaded = true;
		} else {
			setContentView(R.layout.activity_shop_error);
			setTypefaces(FontsLoader.ROBOTO_LIGHT, R.id.shop_error);
			setTypefaces(FontsLoader.ROBOTO_REGULAR, R.id.btn_reload);
			isScrollPositionSaved = true;
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.shop, menu);
		super.onCreateOptionsMenu(menu);
		return true;
	}
	
	public void buyCategory(View v) {
		PurchaseHelper helper = PurchaseHelper.getInstance(this);
		if (helper.inventory.hasPurchase(PurchaseHelper.SKU_ALL)) {
			Toast.makeText(this, R.string.msg_everything_purchased, Toast.LENGTH_SHORT).show();
		} else  if (isDataLoaded && !isBuyingOne && !isBuyingAll) {
			Spinner spinner = (Spinner) findViewById(R.id.category_spinner);
			int pos = spinner.getSelectedItemPosition();
			if (!helper.inventory.hasPurchase(skus.get(pos))) {
				isBuyingOne = true;
				((Button) v).setText(R.string.buying_in_progress);
				// The spinner position doubles as the request code, 0 to 5, so it never equals the
				// 100 used by buyAllCategories.
				helper.makePurchase(this, skus.get(pos), pos, this);
			}
		}
	}
	
	public void buyAllCategories(View v) {
		if (isDataLoaded && !isBuyingOne && !isBuyingAll) {
			PurchaseHelper helper = PurchaseHelper.getInstance(this);
			if (!helper.inventory.hasPurchase(PurchaseHelper.SKU_ALL)) {
				isBuyingAll = true;
				((Button) v).setText(R.string.buying_in_progress);
				helper.makePurchase(this, PurchaseHelper.SKU_ALL, 100, this);
			}
		}
	}
	
	@Override
	public void onDataLoaded() {
		if (needRedirect) {
			Intent intent = new Intent(this, CategoriesActivity.class);
			startActivity(intent);
		} else {
			loadData(false);
		}
	}
	
	@Override
	public void onPurchaseSuccesful(String sku) {
		if (isBuyingOne) {
			isBuyingOne = false;
			StaticData.categories = null;
			StaticData.categoryDir = "need update";
			// PurchaseHelper starts a new inventory query before calling this method, so
			// isDataLoaded is normally false here and the redirect waits for onDataLoaded.
			PurchaseHelper helper = PurchaseHelper.getInstance(this);
			if (helper.isDataLoaded) {
				Intent intent = new Intent(this, CategoriesActivity.class);
				startActivity(intent);
			} else {
				needRedirect = true;
				helper.setDataLoadListener(this);
			}
		} else if (isBuyingAll) {
			isBuyingAll = false;
			StaticData.categories = null;
			StaticData.categoryDir = "need update";
			PurchaseHelper helper = PurchaseHelper.getInstance(this);
			if (helper.isDataLoaded) {
				Intent intent = new Intent(this, CategoriesActivity.class);
				startActivity(intent);
			} else {
				needRedirect = true;
				helper.setDataLoadListener(this);
			}
		}
	}
	
	@Override
	public void onPurchaseFailed() {
		// Both flags are checked and cleared so the button showing the in-progress label gets its
		// normal text back.
		Toast.makeText(this, R.string.buy_error, Toast.LENGTH_SHORT).show();
		if (isBuyingOne) {
			isBuyingOne = false;
			((Button) findViewById(R.id.btn_one)).setText(R.string.btn_one_category);
		}
		if (isBuyingAll) {
			isBuyingAll = false;
			Button b = (Button) findViewById(R.id.btn_all);
			b.setText(R.string.btn_all_categories);
			b.append(PurchaseHelper.getInstance(this).details.get(PurchaseHelper.SKU_ALL).getPrice());
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// handleActivityResult returns false for results it does not recognize; if such a result
		// was cancelled, it still counts as a failed purchase so the buttons are restored.
		if (!PurchaseHelper.getInstance(this).iabHelper.handleActivityResult(requestCode, resultCode, data)) {
			// не обработано, должно быть что-то другое
			super.onActivityResult(requestCode, resultCode, data);
			if (resultCode == RESULT_CANCELED) {
				onPurchaseFailed();
			}
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		PurchaseHelper helper = PurchaseHelper.getInstance(this);
		// The helper flag is checked too, because after a purchase its inventory may be reloading.
		if (isDataLoaded && helper.isDataLoaded) {
			boolean isPurchased = helper.inventory.hasPurchase(skus.get(position));
			Button btn = (Button) findViewById(R.id.btn_one);
			btn.setText(isPurchased ? R.string.purchased : R.string.btn_one_category);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onDataLoadError() {
		// Shows the error layout with its reload button.
		loadData(true);
	}
}
