/*
 * Records the result of one scan of a file as four strings (date, scanner, result and type), each
 * set and read on its own with no parsing or checks.
 */
package edu.si.ocio.edan.content.objects;

/**
 * The outcome of one virus scan of a file.
 */
public class Filescan {

	/**
	 * Kept as text; no date format is parsed or enforced here.
	 */
	private String scanDate;
	private String scanner;
	private String scanResult;
	private String scanType;

	public String getScanDate() {
		return scanDate;
	}

	public void setScanDate(String scanDate) {
		this.scanDate = scanDate;
	}

	public String getScanner() {
		return scanner;
	}

	public void setScanner(String scanner) {
		this.scanner = scanner;
	}

	public String getScanResult() {
		return scanResult;
	}

	public void setScanResult(String scanResult) {
		this.scanResult = scanResult;
	}

	public String getScanType() {
		return scanType;
	}

	public void setScanType(String scanType) {
		this.scanType = scanType;
	}
}
