/*
 * Declares operations on a shop's workers: listing, adding, editing, deleting and reading workers,
 * and reading and setting their schedules. It also covers available and locked times, candidates
 * for an order, product lists, status and income. Every method takes an Android Context and either
 * returns an ExtJsonForm or throws.
 */
package com.dravirix.neirushop.api.service;

import android.content.Context;

import com.dravirix.neirushop.util.ExtJsonForm;

/**
 * Methods that change a worker take a workerId plus a data string, while the _engineer variants
 * take no workerId at all.
 */
public interface WorkerService {
	/**
	 * 获取技师列表
	 */
	public ExtJsonForm getWorkerList(Context context) throws Exception ; 

	/**
	 * 获取技师名称列表
	 */
	public ExtJsonForm getWorkerNameList(Context context) throws Exception ;
	
	/**
	 * 添加技师
	 */
	public ExtJsonForm addWorker(Context context,String data) throws Exception ; 
	
	/**
	 * 修改技师信息
	 */
	public ExtJsonForm changeWorkerInfo(Context context,String workerId,String data) throws Exception ; 
	
	/**
	 * 删除技师信息
	 */
	public ExtJsonForm deleteWorker(Context context,String workerId) throws Exception ; 
	
	/**
	 * 获取技师详情
	 */
	public ExtJsonForm getWorkerInfo(Context context,String workerId) throws Exception ; 

	
	
	/**
	 * This is the only method here keyed by an order id rather than a worker id.
	 */
	public ExtJsonForm getCandidateWorkerList(Context context,String orderId) throws Exception ; 
	
	/**
	 * 获取单个师傅的产品列表
	 */
	public ExtJsonForm getWorkerProduct(Context context, String status,String offset) throws Exception;
	
	/**
	 * 获取单个师傅的时间表
	 */
	public ExtJsonForm getWorkerSchedule(Context context, String workerId,String startDate,String endDate) throws Exception;
	
	/**
	 * 设置单个师傅的时间表
	 */
	public ExtJsonForm setWorkerSchedule(Context context, String workerId, String data) throws Exception;
	
	/**
	 * 获取工场状态
	 */
	public ExtJsonForm getWorkerStatus(Context context) throws Exception;
	
	/**
	 * 师傅可预定时间
	 */
	public ExtJsonForm getWorkerAvaliableTime(Context context, String workerId, String date) throws Exception;
	
	/**
	 * 师傅锁定时间
	 */
	public ExtJsonForm workerLockTime(Context context, String workerId, String time_list) throws Exception;
	
	/**
	 * 获取工厂${定价}的信息
	 */
	public ExtJsonForm getWorkerInfo_Engineer(Context context) throws Exception;
	
	/**
	 * 师傅信息修改
	 */
	public ExtJsonForm changeWorkerInfo_engineer(Context context, String data) throws Exception;
	
	/**
	 * 获取工厂收入详情
	 */
	public ExtJsonForm getWorkerIncome(Context context) throws Exception;
}
