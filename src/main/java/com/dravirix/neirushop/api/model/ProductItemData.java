/*
 * Carries one product's text fields plus two public flags that have no accessors: worker_status,
 * which starts as "DELETED", and is_changed, which starts false. toString prints every private
 * field and both flags.
 */
package com.dravirix.neirushop.api.model;

public class ProductItemData {

	private String product_id;
	private String product_name;
	private String ori_price;
	private String shop_price;
	private String door_price;
	private String status;
	private String img_url;
	/**
	 * Because of this initializer, a new instance reports "DELETED" instead of null until some
	 * code assigns the field directly.
	 */
	public String worker_status = "DELETED"; // 预先删除

	private String is_on_top;
	private String order_count;

	public String getOrder_count() {
		return order_count;
	}

	public void setOrder_count(String order_count) {
		this.order_count = order_count;
	}

	public String getIs_on_top() {
		return is_on_top;
	}

	public void setIs_on_top(String is_on_top) {
		this.is_on_top = is_on_top;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	/**
	 * Declared among the accessors but used only by direct access. Nothing in this class sets it
	 * to true, so it changes only when outside code writes it.
	 */
	public boolean is_changed = false;

	public String getProduct_id() {
		return product_id;
	}

	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}

	public String getProduct_name() {
		return product_name;
	}

	public void setProduct_name(String product_name) {
		this.product_name = product_name;
	}

	public String getOri_price() {
		return ori_price;
	}

	public void setOri_price(String ori_price) {
		this.ori_price = ori_price;
	}

	public String getShop_price() {
		return shop_price;
	}

	public void setShop_price(String shop_price) {
		this.shop_price = shop_price;
	}

	public String getDoor_price() {
		return door_price;
	}

	public void setDoor_price(String door_price) {
		this.door_price = door_price;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	@Override
	public String toString() {
		// Fields appear in a different order from their declarations, and unset values print as
		// "null".
		return "ProductItemData [product_id=" + product_id + ", product_name="
				+ product_name + ", ori_price=" + ori_price + ", shop_price="
				+ shop_price + ", door_price=" + door_price + ", status="
				+ status + ", img_url=" + img_url + ", is_on_top=" + is_on_top
				+ ", order_count=" + order_count + ", worker_status="
				+ worker_status + ", is_changed=" + is_changed + "]";
	}

}
