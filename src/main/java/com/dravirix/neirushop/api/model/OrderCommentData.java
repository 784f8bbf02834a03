/*
 * Carries one order review: an overall rank, three sub-scores, the free-text comment and images in
 * a single string. Scores stay strings, so any range check or numeric conversion happens outside
 * this class.
 */
package com.dravirix.neirushop.api.model;

public class OrderCommentData {
	
	private String rank;	// 综合评分
	private String zhuanye; // 专业度
	private String shoushi; // 手势
	private String xiaoguo; // 效果
	private String comment; // 评论
	/**
	 * All image references share this one string; no splitting happens here.
	 */
	private String imgs;    // 图片
	
	
	public String getRank() {
		return rank;
	}
	public void setRank(String rank) {
		this.rank = rank;
	}
	public String getZhuanye() {
		return zhuanye;
	}
	public void setZhuanye(String zhuanye) {
		this.zhuanye = zhuanye;
	}
	public String getShoushi() {
		return shoushi;
	}
	public void setShoushi(String shoushi) {
		this.shoushi = shoushi;
	}
	public String getXiaoguo() {
		return xiaoguo;
	}
	public void setXiaoguo(String xiaoguo) {
		this.xiaoguo = xiaoguo;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public String getImgs() {
		return imgs;
	}
	public void setImgs(String imgs) {
		this.imgs = imgs;
	} 
	

}
