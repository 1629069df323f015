/*
 * Robolectric tests drive the screens through AppTestBase helpers and steer billing only through
 * the IabHelper stub's static setters. Those setters must run before the screen opens, because the
 * stub reads them when setup, inventory and purchase calls are made. Every billing result is
 * posted to the main looper, so it arrives only once queued work runs. Ads are checked through the
 * AdView stub's last request, and analytics through the lines the EasyTracker stub logs.
 */
package ru.dorsatra.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.ads.AdView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import ru.dorsatra.util.IabHelper;
import ru.dorsatra.util.IabResult;

/** The shop, and the ads and analytics that billing and every screen touch. */
public class ShopTest extends AppTestBase {

	/**
	 * Opens the shop as a user does, from the main screen's shop action.
	 */
	private ShopActivity openShop() {
		MainActivity main = launch();
		select(main, R.id.action_shop);
		return next(main, ShopActivity.class);
	}

	private static AdView adView(Activity activity) {
		return (AdView) activity.findViewById(R.id.adView);
	}

	/** A text as the view draws it. */
	private static String drawn(View textView) {
		// Reads the text from the view's Layout, which is null until a layout has been made.
		return ((TextView) textView).getLayout().getText().toString();
	}

	@Test
	public void shopListsSixCategoriesWithPricesAndAnUnpaidBuyFails() {
		ShopActivity shop = openShop();
		Spinner spinner = (Spinner) shop.findViewById(R.id.category_spinner);
		// The names and prices come from the stub catalog. Its cat.all entry's price appears on
		// the buy-all button instead.
		assertEquals(6, spinner.getCount());
		assertEquals("Лучшие (33,00 руб.)", spinner.getItemAtPosition(0).toString());
		assertEquals("С подвохом (33,00 руб.)", spinner.getItemAtPosition(5).toString());
		String buyAll = "Купить все за 149,00 руб.";
		assertEquals(buyAll, drawn(shop.findViewById(R.id.btn_all)));

		View buyOne = shop.findViewById(R.id.btn_one);
		buyOne.performClick();
		assertEquals(shop.getString(R.string.buying_in_progress), text(buyOne));
		// The stub posts the unpaid result (response 1) for later, so the in-progress label stays
		// until it runs. The shop then toasts buy_error and restores the label.
		idle();
		assertEquals(shop.getString(R.string.buy_error), ShadowToast.getTextOfLatestToast());
		assertEquals(shop.getString(R.string.btn_one_category), text(buyOne));

		View buyEverything = shop.findViewById(R.id.btn_all);
		buyEverything.performClick();
		assertEquals(shop.getString(R.string.buying_in_progress), text(buyEverything));
		idle();
		// There is one toast per failed buy, and neither buy opened another screen.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(buyAll, drawn(buyEverything));
		assertNull(shadowOf(shop).getNextStartedActivity());
	}

	/** A purchase that a test has paid for, bought with one of the shop's buttons. */
	private CategoriesActivity buyPaid(String sku, int button) {
		ShopActivity shop = openShop();
		// This must come before the click, because the stub's launchPurchaseFlow reads ownership
		// when it is called.
		IabHelper.setOwnedForTest(sku);
		click(shop, button);
		return next(shop, CategoriesActivity.class);
	}

	@Test
	public void paidCategoryLeadsBackToCategoriesUnlockedWithoutAds() {
		CategoriesActivity categories = buyPaid(PurchaseHelper.SKU_BEST, R.id.btn_one);
		// Only the bought category grows: row 1 counts 3 while row 2 stays at 2.
		assertEquals("Решено: 0/3", solved(categories, 1));
		assertEquals("Решено: 0/2", solved(categories, 2));
		assertNull(adView(categories).getLoadedRequest());
	}

	@Test
	public void allPaidUnlocksEveryCategoryAndSellsNoSingleOne() {
		CategoriesActivity categories = buyPaid(PurchaseHelper.SKU_ALL, R.id.btn_all);
		for (int row = 1; row <= 6; row++)
			assertEquals("Решено: 0/3", solved(categories, row));

		select(categories, R.id.action_shop);
		ShopActivity shop = next(categories, ShopActivity.class);
		// With cat.all owned, buy-all reads as purchased and a single buy only toasts.
		assertEquals(shop.getString(R.string.purchased), text(shop.findViewById(R.id.btn_all)));
		click(shop, R.id.btn_one);
		assertEquals(shop.getString(R.string.msg_everything_purchased), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void whenBillingCantBeSetUpShopShowsErrorAndReloadLoadsIt() {
		IabHelper.setSetupFailingForTest(true);
		IabHelper.setOwnedForTest(PurchaseHelper.SKU_GRAPHIC);
		ShopActivity shop = openShop();
		// Setup fails even though cat.graphic is owned.
		assertNotNull(shop.findViewById(R.id.shop_error));

		IabHelper.setSetupFailingForTest(false);
		shop.findViewById(R.id.btn_reload).performClick();
		// Until idle runs, the new setup and inventory results wait in the queue, so no spinner
		// exists yet.
		assertNull(shop.findViewById(R.id.shop_error));
		assertNull(shop.findViewById(R.id.category_spinner));
		idle();
		assertEquals(6, ((Spinner) shop.findViewById(R.id.category_spinner)).getCount());
	}

	@Test
	public void failedInventoryQueryIsALoadErrorAndACancelledStoreRestoresTheButton() {
		ShopActivity shop = openShop();
		View buyOne = shop.findViewById(R.id.btn_one);
		buyOne.performClick();
		// This runs before any idle, so the stub's posted result has not arrived. The cancelled
		// store screen alone restores the button.
		shop.onActivityResult(0, Activity.RESULT_CANCELED, null);
		assertEquals(shop.getString(R.string.btn_one_category), text(buyOne));
		assertEquals(shop.getString(R.string.buy_error), ShadowToast.getTextOfLatestToast());

		PurchaseHelper helper = PurchaseHelper.getInstance(shop);
		helper.setDataLoadListener(shop);
		// Response 6 is non-zero, so IabResult counts it as a failure. With a null inventory, the
		// helper must end loaded with a load error, own nothing, and tell the shop.
		helper.onQueryInventoryFinished(new IabResult(6, "Error refreshing inventory."), null);
		assertTrue(helper.isDataLoaded && helper.isLoadingError);
		assertFalse(helper.isAnythingPurchased());
		assertNotNull(shop.findViewById(R.id.shop_error));
	}

	@Test
	public void afterABillingErrorCategoriesStayLockedAndShowAds() {
		IabHelper.setSetupFailingForTest(true);
		IabHelper.setOwnedForTest(PurchaseHelper.SKU_GRAPHIC);
		// While setup fails, owning cat.graphic still leaves row 3 at 2 and loads the ad.
		CategoriesActivity categories = openCategories();
		assertEquals("Решено: 0/2", solved(categories, 3));
		assertNotNull(adView(categories).getLoadedRequest());
	}

	@Test
	public void listAndReadingScreensLoadAnAdWhileNothingIsPurchased() {
		ViewActivity view = openExercise(1, 0);
		assertNotNull(adView(view).getLoadedRequest());
		// The stub AdView measures 0 by 0, so these size checks show the content gets room of its
		// own.
		assertTrue("the page is hidden", view.getPager().getHeight() > 0);
		for (int screen = 0; screen < 2; screen++) {
			// Two steps back reach the two list screens, each of which must load its own ad.
			Activity list = back();
			assertNotNull(adView(list).getLoadedRequest());
			assertTrue("the list is hidden", ((ListView) list.findViewById(R.id.listview)).getChildCount() > 0);
		}
	}

	@Test
	public void everyScreenReportsStartAndStopAndShareReportsItsEvent() {
		ViewActivity view = openExercise(1, 0);
		page(view).findViewById(R.id.share).performClick();
		back();
		List<String> hits = new ArrayList<>();
		// The stub logs "start" and "stop" with the simple class name, and each hit as its map's
		// toString.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EasyTracker"))
			hits.add(item.msg);
		for (String screen : new String[] {"MainActivity", "CategoriesActivity", "ExercisesActivity", "ViewActivity"}) {
			assertTrue(screen, hits.contains("start " + screen));
			assertTrue(screen, hits.contains("stop " + screen));
		}
		boolean shared = false;
		// A HashMap prints in no fixed order, so the event is matched by its three values.
		for (String hit : hits)
			shared |= hit.contains("share_button") && hit.contains("button_press") && hit.contains("ui_action");
		assertTrue(shared);
	}
}
