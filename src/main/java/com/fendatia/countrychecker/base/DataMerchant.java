/*
 * Plain holder for one merchant offer; title, price and url are public, while merchant, logo and
 * sales are reachable only within the package.
 */
package com.fendatia.countrychecker.base;

public class DataMerchant {
	
	String merchant;
	String logo;
	public String title;
	public String price;
	int sales;
	public String url;
	
	public DataMerchant(String merchant, String logo, String title, String price, int sales, String url) {
		this.merchant = merchant;
		this.logo = logo;
		this.title = title;
		this.price = price;
		this.sales = sales;
		this.url = url;
	}
}
