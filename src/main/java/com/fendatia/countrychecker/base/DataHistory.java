/*
 * Serializable value object for one history row. DBConnector.history.selectAll builds it from a
 * cursor, and the update method reads its package-private fields directly. It carries the row id,
 * scan data, title, three link and price pairs and the favorite flag, but not the date.
 */
package com.fendatia.countrychecker.base;

import java.io.Serializable;

public class DataHistory implements Serializable {
	
	int id;
	String ident;
	String scan_code;
	String scan_type;
	String product_title;
	String amazon_link;
	String amazon_price;	
	String ebay_link;
	String ebay_price;	
	String walmart_link;
	String walmart_price;	
	
	boolean is_favorite;	
	
	/**
	 * The arguments follow the selectAll column order; no value is checked or replaced, so nulls
	 * read from the cursor pass straight through.
	 */
	public DataHistory(
			int id, 
			String ident, 
			String scan_code, 
			String scan_type, 
			String product_title, 
			String amazon_link, 
			String amazon_price, 
			String ebay_link,
			String ebay_price,
			String walmart_link,
			String walmart_price,
			
			boolean is_favorite)
	{
		
		this.id = id;
		this.ident = ident;
		this.scan_code = scan_code;
		this.scan_type = scan_type;					
		this.product_title = product_title;
		this.amazon_link = amazon_link;
		this.amazon_price = amazon_price;	
		this.ebay_link = ebay_link;
		this.ebay_price = ebay_price;	
		this.walmart_link = walmart_link;
		this.walmart_price = walmart_price;
		this.is_favorite = is_favorite;
	}
	
	public int getID()
	{
		return id;
	}

	public String getIdent()
	{
		return ident;
	}
	
	public String getScanCode()
	{
		return scan_code;
	}
	
	public String getScanType()
	{
		return scan_type;
	}
	
	public String getProductTitle()
	{
		return product_title;
	}
	
	public String getAmazonLink()
	{
		return amazon_link;
	}
	
	public String getAmazonPrice()
	{
		return amazon_price;
	}
	
	public String getEbayLink()
	{
		return ebay_link;
	}
	
	public String getEbayPrice()
	{
		return ebay_price;
	}	
	
	public String getWalmartLink()
	{
		return walmart_link;
	}
	
	public String getWalmartPrice()
	{
		return walmart_price;
	}	
}
