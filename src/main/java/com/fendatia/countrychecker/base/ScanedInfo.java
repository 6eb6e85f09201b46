/*
 * Mutable public record of one scan's code, type, title and link and price pairs.
 */
package com.fendatia.countrychecker.base;

public class ScanedInfo {
	
	public String ident;
	public String scan_code;
	public String scan_type;
	public String product_title;
	public String amazon_link;
	public String amazon_price;	
	public String ebay_link;
	public String ebay_price;	
	public String walmart_link;
	public String walmart_price;	

	/**
	 * Resets all ten fields to empty strings rather than null, so string comparisons on them stay
	 * valid.
	 */
	public void Clean()
	{
		ident = "";
		scan_code = "";
		scan_type = "";
		product_title = "";
		amazon_link = "";
		amazon_price = "";
		ebay_link = "";
		ebay_price = "";
		walmart_link = "";
		walmart_price = "";		
	}
}
