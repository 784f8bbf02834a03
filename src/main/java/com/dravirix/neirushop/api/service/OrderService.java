/*
 * Declares order queries and actions: a filtered search, fixed-category lists paged by an offset,
 * order detail, comments, in-progress orders and a state-changing action. In OrderServiceImpl each
 * method becomes one HTTP request, and its JSON reply is returned as an ExtJsonForm.
 */
package com.dravirix.neirushop.api.service;

import android.content.Context;

import com.dravirix.neirushop.util.ExtJsonForm;

import java.util.Map;

/**
 * Offsets are an int for the filtered search but a String for the category lists, so callers must
 * convert them differently for each method.
 */
public interface OrderService {
	/**
	 * 搜索订单	
	 */
	public  ExtJsonForm getOrderList(Context context, Map<String, String> param, int offset) throws Exception;
	
	/**
	 * Takes no offset, unlike the other list methods, so the request carries no paging parameter.
	 */
	public ExtJsonForm getOrderListTodo(Context context) throws Exception; 

	/**
	 * 订单详情
	 */
	public  ExtJsonForm getOrderDetail(Context context, String orderId) throws Exception;
	
	/**
	 * 对订单处理
	 */
	public  ExtJsonForm setOrderAction(Context context, String orderId,String actionParam) throws Exception;
	
	/**
	 * 获取进行中订单
	 */
	public  ExtJsonForm getWorkeringOrder(Context context) throws Exception;
	
	/**
	 * 待服务订单列表
	 */
	public  ExtJsonForm getOrderListToService(Context context,String offset) throws Exception;
	/**
	 * 待设置工厂订单列表
	 */
	public  ExtJsonForm getOrderListToSetworker(Context context,String offset) throws Exception;
	/**
	 * 历史已完成订单列表
	 */
	public  ExtJsonForm getOrderListHistory(Context context,String offset) throws Exception;
	/**
	 * 新增订单及确认服务订单列表
	 */
	public  ExtJsonForm getOrderListNew(Context context,String offset) throws Exception;
	/**
	 * 服务中 订单列表
	 */
	public  ExtJsonForm getOrderListServing(Context context,String offset) throws Exception;
	
	/**
	 * 获取订单评论
	 */
	public  ExtJsonForm getOrderComment(Context context, String orderId) throws Exception;

}
