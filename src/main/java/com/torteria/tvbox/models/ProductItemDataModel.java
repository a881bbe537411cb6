package com.torteria.tvbox.models;

/**
 * An item a product holds (a channel or VOD offer), as the product_items call lists it.
 */
public class ProductItemDataModel
{
	public final long id;
	public final String title;
	public final String description;
	public final String screenshot;
	public final String poster;
	public final String cover;

	public ProductItemDataModel(long id, String title, String description, String screenshot, String poster, String cover)
	{
		this.id = id;
		this.title = title;
		this.description = description;
		this.screenshot = screenshot;
		this.poster = poster;
		this.cover = cover;
	}
}
