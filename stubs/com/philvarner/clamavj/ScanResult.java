/*
 * Stand-in for the clamavj scan result (see ClamScan): what clamd's reply means.
 */
package com.philvarner.clamavj;

public class ScanResult {

	public enum Status { PASSED, FAILED, ERROR }

	private final Status status;

	ScanResult(Status status) {
		this.status = status;
	}

	/**
	 * PASSED for a reply ending in OK, FAILED for one ending in FOUND, ERROR otherwise.
	 */
	ScanResult(String reply) {
		this(reply.endsWith("FOUND") ? Status.FAILED : reply.endsWith("OK") ? Status.PASSED : Status.ERROR);
	}

	public Status getStatus() {
		return status;
	}
}
