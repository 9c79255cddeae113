/*
 * Stand-in for the runtime's paging record, written for this project from its callers.
 */
package com.konylabs.api.ui;

import java.io.Serializable;

public class KonyRecordMetaInfo implements Serializable {

	public int startRecord;
	public int endRecord;
	public int totalRecords;
}
