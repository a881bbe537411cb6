package com.torteria.tvbox.models;

/**
 * An item a product holds (a channel or VOD offer), as the product_items call lists it.
 */
public class ProductItemDataModel extends ProductBaseDataModel
{
	public ProductItemDataModel(long id, String title, String description, String screenshot, String poster, String cover)
	{
		super(id, title, description, screenshot, poster, cover);
	}
}
