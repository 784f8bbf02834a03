package com.dravirix.neirushop.api.model;

/**
 * A worker row of worker_list; status ("OK"/"DELETED") and is_changed are public fields set by the
 * worker pickers.
 */
public class WorkerListData {

	private String worker_id;
	private String worker_name;
	private String worker_avatar;
	public String status;
	/**
	 * Starts false, so untouched workers read as unchanged by the pickers.
	 */
	public boolean is_changed = false;

	public String getWorker_id() {
		return worker_id;
	}

	public String getWorker_name() {
		return worker_name;
	}

	public String getWorker_avatar() {
		return worker_avatar;
	}
}
