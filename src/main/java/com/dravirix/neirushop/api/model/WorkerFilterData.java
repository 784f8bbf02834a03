package com.dravirix.neirushop.api.model;

/**
 * A worker offered as an order filter.
 */
public class WorkerFilterData {

	private String worker_id;
	private String worker_name;

	public String getWorker_id() {
		return worker_id;
	}

	public String getWorker_name() {
		return worker_name;
	}

	/**
	 * Only the name has a setter; worker_id stays as sent.
	 */
	public void setWorker_name(String worker_name) {
		this.worker_name = worker_name;
	}
}
