/*
 * Plain mutable holder for one city's configuration, filled and read purely through its
 * getter/setter pairs with no validation or conversion. Most settings, including the list-like
 * values, service hours and booking window, are kept as raw strings exactly as supplied, while
 * regionList alone carries typed RegionData entries. The string region_list and the typed
 * regionList are separate fields that no code here keeps in step with each other. Unlike
 * OrderData, the class is not Serializable.
 */
package com.dravirix.neirushop.api.model;

import java.util.List;

public class CityData {

	private String city_code;
	private String service_range;
	private String image;
	private String version;
	/**
	 * Category, region, shop-filter and business lists are each held as one string; this class
	 * neither splits nor parses them.
	 */
	private String category_list;
	private String region_list;
	private String shop_filter_list;
	private String postcode;
	private String city_name;
	
	/**
	 * Time and booking-window settings are strings too, so any numeric or clock interpretation is
	 * up to the caller.
	 */
	private String locked_time_interval;
	private String start_time;
	private String end_time;
	private String booking_days;
	private  String business_list;
	private List<RegionData> regionList;
	
	
	public String getCity_code() {
		return city_code;
	}
	public void setCity_code(String city_code) {
		this.city_code = city_code;
	}
	public String getService_range() {
		return service_range;
	}
	public void setService_range(String service_range) {
		this.service_range = service_range;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getPostcode() {
		return postcode;
	}
	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getCategory_list() {
		return category_list;
	}
	public void setCategory_list(String category_list) {
		this.category_list = category_list;
	}
	public String getRegion_list() {
		return region_list;
	}
	public void setRegion_list(String region_list) {
		this.region_list = region_list;
	}
	public String getShop_filter_list() {
		return shop_filter_list;
	}
	public void setShop_filter_list(String shop_filter_list) {
		this.shop_filter_list = shop_filter_list;
	}
	public String getCity_name() {
		return city_name;
	}
	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}
	
	public String getLocked_time_interval() {
		return locked_time_interval;
	}
	public void setLocked_time_interval(String locked_time_interval) {
		this.locked_time_interval = locked_time_interval;
	}
	public String getStart_time() {
		return start_time;
	}
	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}
	public String getEnd_time() {
		return end_time;
	}
	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}
	public String getBooking_days() {
		return booking_days;
	}
	public void setBooking_days(String booking_days) {
		this.booking_days = booking_days;
	}
	public String getBusiness_list() {
		return business_list;
	}
	public void setBusiness_list(String business_list) {
		this.business_list = business_list;
	}
	public List<RegionData> getRegionList() {
		return regionList;
	}
	/**
	 * Stores the caller's list reference itself, so later changes to that list show through
	 * getRegionList.
	 */
	public void setRegionList(List<RegionData> regionList) {
		this.regionList = regionList;
	}
	
	
}
