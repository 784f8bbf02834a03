package com.dravirix.neirushop.api.model;

/**
 * One entry of the shop centre grid: a drawable resource and its label.
 */
public class ShopCenterItemData {

	/**
	 * A drawable resource id, not a url.
	 */
	private int image;
	private String text;

	public int getImage() {
		return image;
	}

	public void setImage(int image) {
		this.image = image;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
