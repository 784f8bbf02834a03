package com.dravirix.neirushop.api.model;

/**
 * A region of a city's settings; nothing reads its members.
 */
public class RegionData {
}
