package com.dravirix.neirushop.api.model;

/**
 * A worker's id and name; current_date is the day chosen for this worker on screen, not sent by
 * the server.
 */
public class WorkerSimpleData {

	private String worker_id;
	private String worker_name;
	private String current_date;

	public String getWorker_id() {
		return worker_id;
	}

	public String getWorker_name() {
		return worker_name;
	}

	public String getCurrent_date() {
		return current_date;
	}

	/**
	 * Null until it is set for this worker.
	 */
	public void setCurrent_date(String current_date) {
		this.current_date = current_date;
	}
}
