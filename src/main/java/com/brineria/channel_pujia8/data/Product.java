/*
 * One purchasable item: its purchase id, name, description and consumability.
 */
package com.brineria.channel_pujia8.data;

public class Product {
	public String PurchaseID;
	public String Name;
	public String Desc;
	public boolean IsConsumable;
}
