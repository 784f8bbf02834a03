/*
 * Groups region data: a list of AllRegionData, a map from String keys to CityData, and a version
 * string. All three are plain stored references with no validation.
 */
package com.dravirix.neirushop.api.model;

import java.util.List;
import java.util.Map;

public class ProjectConfigData {

	private List<AllRegionData> all_regions;
	private Map<String, CityData> cities;
	private String version;

	public List<AllRegionData> getAll_regions() {
		return all_regions;
	}

	public void setAll_regions(List<AllRegionData> all_regions) {
		this.all_regions = all_regions;
	}

	/**
	 * Returns the stored map itself, or null if it was never set, so calling get on the result
	 * needs a null check first.
	 */
	public Map<String, CityData> getCities() {
		return cities;
	}

	public void setCities(Map<String, CityData> cities) {
		this.cities = cities;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
