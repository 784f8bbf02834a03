package com.dravirix.neirushop.api.model;

/**
 * Describes one worker for display alongside a shop: id, name, avatar, title, three certificate
 * fields, service modes, order count and level. Every value is a String, stored and returned
 * without conversion. toString prints all eleven fields.
 */
public class WorkersOfShopData {
	private String worker_id;
	private String worker_name;
	private String worker_avatar;
	private String title;
	/**
	 * The three certificate fields are independent strings, and nothing links one to another or
	 * checks their values.
	 */
	private String cert_security;
	private String cert_quanlification;
	private String cert_star;
	/**
	 * These fields share their names with those in ShopData but are separate copies, so changing a
	 * shop's value does not update its workers.
	 */
	private String to_the_door;
	private String to_the_shop;
	/**
	 * order_count and level are text, so comparing them as strings gives numeric order only when
	 * they have equal length; numeric sorting needs a parse first.
	 */
	private String order_count;
	private String level;

	public String getWorker_id() {
		return worker_id;
	}

	public void setWorker_id(String worker_id) {
		this.worker_id = worker_id;
	}

	public String getOrder_count() {
		return order_count;
	}

	public void setOrder_count(String order_count) {
		this.order_count = order_count;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getWorker_name() {
		return worker_name;
	}

	public void setWorker_name(String worker_name) {
		this.worker_name = worker_name;
	}

	public String getWorker_avatar() {
		return worker_avatar;
	}

	public void setWorker_avatar(String worker_avatar) {
		this.worker_avatar = worker_avatar;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCert_security() {
		return cert_security;
	}

	public void setCert_security(String cert_security) {
		this.cert_security = cert_security;
	}

	public String getCert_quanlification() {
		return cert_quanlification;
	}

	public void setCert_quanlification(String cert_quanlification) {
		this.cert_quanlification = cert_quanlification;
	}

	public String getCert_star() {
		return cert_star;
	}

	public void setCert_star(String cert_star) {
		this.cert_star = cert_star;
	}

	public String getTo_the_door() {
		return to_the_door;
	}

	public void setTo_the_door(String to_the_door) {
		this.to_the_door = to_the_door;
	}

	public String getTo_the_shop() {
		return to_the_shop;
	}

	public void setTo_the_shop(String to_the_shop) {
		this.to_the_shop = to_the_shop;
	}

	@Override
	public String toString() {
		// Prints the fields in declaration order except that worker_id comes first and order_count
		// and level come last; null values appear as "null".
		return "WorkersOfShopData [worker_id=" + worker_id + ", worker_name="
				+ worker_name + ", worker_avatar=" + worker_avatar
				+ ", title=" + title + ", cert_security=" + cert_security
				+ ", cert_quanlification=" + cert_quanlification
				+ ", cert_star=" + cert_star + ", to_the_door=" + to_the_door
				+ ", to_the_shop=" + to_the_shop + ", order_count="
				+ order_count + ", level=" + level + "]";
	}

}
