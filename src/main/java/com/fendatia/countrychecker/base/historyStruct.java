/*
 * Package-private serializable record of one scanned item. Every string starts empty and the flag
 * false, so historyAdapter_old can compare the strings with equals without null checks.
 */
package com.fendatia.countrychecker.base;

import java.io.Serializable;

class historyStruct implements Serializable {
			
	String scan_code = "";
	String scan_country = "";
	String scan_type = "";
	String amazon_title = "";
	String amazon_link = "";
	String amazon_price = "";
	boolean is_skaned = false;

	String ebay_title = "";
	String ebay_link = "";
	String ebay_price = "";
	
}
