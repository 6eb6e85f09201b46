/*
 * Plain holder for one listing with its price, former price, picture, shop name and logo, currency
 * and a preformatted former price. Only link is public; the constructor sets every field once.
 */
package com.fendatia.countrychecker.base;

public class DataRecent {
	
	String title;
	String price;
	String picture;	
	public String link;	
	
	String old_price;
	String shop_name;
	String shop_logo;
	String currency;
	String formatedOldPrice;
	
	public DataRecent(
			String title, 
			String price,
			String picture,
			String link,			
			String old_price,
			String shop_name,
			String shop_logo,
			String currency,
			String formatedOldPrice) {
		
		this.title = title;
		this.price = price;
		this.picture = picture;
		this.link = link;
		this.old_price = old_price;
		this.shop_name = shop_name;
		this.shop_logo = shop_logo;
		this.currency = currency;
		this.formatedOldPrice = formatedOldPrice;
	}
}
