package com.dravirix.neirushop.api.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * ShopData also inherits from BaseEntity. Under Java serialization, BaseEntity's own fields are
 * written only if BaseEntity is itself Serializable.
 */
public class ShopData extends BaseEntity implements Serializable {

	/**
	 * Fixed explicitly, so the serialized form stays compatible across recompiles as long as the
	 * fields stay compatible. Changing this number makes previously written ShopData objects fail
	 * to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private String shop_id;// "1",
	private String region_id;// "3",
	private String avatar;
	/**
	 * To serialize a ShopData, every element in categories (CatData) and in region_path
	 * (SimpleRegionData) must be Serializable. Otherwise writing a non-empty list throws
	 * NotSerializableException.
	 */
	private ArrayList<CatData> categories;
	private String shop_name;
	private String tel;
	private String mobile;
	private String addr_title;
	private String addr_detail;
	private String addr_longitude;// 0,
	private String addr_latitude;// 0,
	/**
	 * to_the_door and to_the_shop are held as strings rather than booleans, so callers compare
	 * text values and must allow for null.
	 */
	private String to_the_door;// 0
	private String to_the_shop;// 1
	/**
	 * The opening times are plain text. Nothing checks their format or that the start comes before
	 * the end.
	 */
	private String open_time_start;// "10:00",
	private String open_time_end;// "22:00",
	private String open_time_note;
	private String license_img;
	/**
	 * The two owner ID-card images are separate fields and are set independently of each other and
	 * of license_img.
	 */
	private String shop_owner_id_card_img1;// "",
	private String shop_owner_id_card_img2;// ""
	/**
	 * The getter returns this same ArrayList, not a copy, so changes made through it change this
	 * shop.
	 */
	private ArrayList<SimpleRegionData> region_path;

	private String certification_status;
	/**
	 * Only the schedule-settings id is kept here. The schedule itself is not part of ShopData.
	 */
	private String schedule_settings_id;
	/**
	 * has_worker, has_product and has_set_pwd are text flags with no boolean conversion in this
	 * class, and they are not recomputed from any other field.
	 */
	private String has_worker;
	private String has_product;
	private String qr_code;
	/**
	 * The three background values are independent fields with no list or ordering between them,
	 * and each one can be null on its own.
	 */
	private String background;
	private String background2;
	private String background3;

	private String description;
	private String has_set_pwd;

	public String getHas_set_pwd() {
		return has_set_pwd;
	}

	public void setHas_set_pwd(String has_set_pwd) {
		this.has_set_pwd = has_set_pwd;
	}

	public String getShop_id() {
		return shop_id;
	}

	public void setShop_id(String shop_id) {
		this.shop_id = shop_id;
	}

	public String getRegion_id() {
		return region_id;
	}

	public void setRegion_id(String region_id) {
		this.region_id = region_id;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public ArrayList<CatData> getCategories() {
		return categories;
	}

	public void setCategories(ArrayList<CatData> categories) {
		this.categories = categories;
	}

	public String getShop_name() {
		return shop_name;
	}

	public void setShop_name(String shop_name) {
		this.shop_name = shop_name;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getAddr_title() {
		return addr_title;
	}

	public void setAddr_title(String addr_title) {
		this.addr_title = addr_title;
	}

	public String getAddr_detail() {
		return addr_detail;
	}

	public void setAddr_detail(String addr_detail) {
		this.addr_detail = addr_detail;
	}

	public String getAddr_longitude() {
		return addr_longitude;
	}

	public void setAddr_longitude(String addr_longitude) {
		this.addr_longitude = addr_longitude;
	}

	public String getAddr_latitude() {
		return addr_latitude;
	}

	public void setAddr_latitude(String addr_latitude) {
		this.addr_latitude = addr_latitude;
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

	public String getOpen_time_start() {
		return open_time_start;
	}

	public void setOpen_time_start(String open_time_start) {
		this.open_time_start = open_time_start;
	}

	public String getOpen_time_end() {
		return open_time_end;
	}

	public void setOpen_time_end(String open_time_end) {
		this.open_time_end = open_time_end;
	}

	public String getOpen_time_note() {
		return open_time_note;
	}

	public void setOpen_time_note(String open_time_note) {
		this.open_time_note = open_time_note;
	}

	public String getLicense_img() {
		return license_img;
	}

	public void setLicense_img(String license_img) {
		this.license_img = license_img;
	}

	public String getShop_owner_id_card_img1() {
		return shop_owner_id_card_img1;
	}

	public void setShop_owner_id_card_img1(String shop_owner_id_card_img1) {
		this.shop_owner_id_card_img1 = shop_owner_id_card_img1;
	}

	public String getShop_owner_id_card_img2() {
		return shop_owner_id_card_img2;
	}

	public void setShop_owner_id_card_img2(String shop_owner_id_card_img2) {
		this.shop_owner_id_card_img2 = shop_owner_id_card_img2;
	}

	public ArrayList<SimpleRegionData> getRegion_path() {
		return region_path;
	}

	public void setRegion_path(ArrayList<SimpleRegionData> region_path) {
		this.region_path = region_path;
	}

	public String getCertification_status() {
		return certification_status;
	}

	public void setCertification_status(String certification_status) {
		this.certification_status = certification_status;
	}

	public String getSchedule_settings_id() {
		return schedule_settings_id;
	}

	public void setSchedule_settings_id(String schedule_settings_id) {
		this.schedule_settings_id = schedule_settings_id;
	}

	public String getHas_worker() {
		return has_worker;
	}

	public void setHas_worker(String has_worker) {
		this.has_worker = has_worker;
	}

	public String getHas_product() {
		return has_product;
	}

	public void setHas_product(String has_product) {
		this.has_product = has_product;
	}

	public String getQr_code() {
		return qr_code;
	}

	public void setQr_code(String qr_code) {
		this.qr_code = qr_code;
	}

	public String getBackground() {
		return background;
	}

	public void setBackground(String background) {
		this.background = background;
	}

	public String getBackground2() {
		return background2;
	}

	public void setBackground2(String background2) {
		this.background2 = background2;
	}

	public String getBackground3() {
		return background3;
	}

	public void setBackground3(String background3) {
		this.background3 = background3;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String toString() {
		// Prints every declared field, showing categories and region_path through the lists' own
		// toString. Fields inherited from BaseEntity are not included.
		return "ShopData [shop_id=" + shop_id + ", region_id=" + region_id
				+ ", avatar=" + avatar + ", categories=" + categories
				+ ", shop_name=" + shop_name + ", tel=" + tel + ", mobile="
				+ mobile + ", addr_title=" + addr_title + ", addr_detail="
				+ addr_detail + ", addr_longitude=" + addr_longitude
				+ ", addr_latitude=" + addr_latitude + ", to_the_door="
				+ to_the_door + ", to_the_shop=" + to_the_shop
				+ ", open_time_start=" + open_time_start + ", open_time_end="
				+ open_time_end + ", open_time_note=" + open_time_note
				+ ", license_img=" + license_img + ", shop_owner_id_card_img1="
				+ shop_owner_id_card_img1 + ", shop_owner_id_card_img2="
				+ shop_owner_id_card_img2 + ", region_path=" + region_path
				+ ", certification_status=" + certification_status
				+ ", schedule_settings_id=" + schedule_settings_id
				+ ", has_worker=" + has_worker + ", has_product=" + has_product
				+ ", qr_code=" + qr_code + ", background=" + background
				+ ", background2=" + background2 + ", background3="
				+ background3 + ", description=" + description
				+ ", has_set_pwd=" + has_set_pwd + "]";
	}



}
