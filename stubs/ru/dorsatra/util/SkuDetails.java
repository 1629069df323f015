/*
 * Stand-in for a product's billing details: its description and price.
 */
package ru.dorsatra.util;

public class SkuDetails {
	private final String sku, description, price;

	SkuDetails(String sku, String description, String price) {
		this.sku = sku;
		this.description = description;
		this.price = price;
	}

	/**
	 * Package-private here; public in the sample.
	 */
	String getSku() {
		return sku;
	}

	public String getPrice() {
		return price;
	}

	public String getDescription() {
		return description;
	}
}
