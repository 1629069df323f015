/*
 * Stand-in for a billing purchase: the SKU that was bought.
 */
package ru.dorsatra.util;

public class Purchase {
	private final String sku;

	Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}
}
