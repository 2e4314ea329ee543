/*
 * Stand-in for the product's licence check. The real LTLoader checks the vendor's licence keys,
 * and neither the keys nor their verification are in this source. This stand-in refuses every
 * call, so that no delivery gets past the check.
 */
package com.fenrafen.util;

/**
 * The licence check that every SMTPMailer delivery calls first.
 */
public class LTLoader {

	/**
	 * Checks the licence of a product. This stand-in always refuses.
	 *
	 * @param product the product whose licence is checked
	 * @throws Exception always: no licence is installed
	 */
	public static void loadLT(String product) throws Exception {
		throw new Exception("No licence is installed for this product");
	}
}
