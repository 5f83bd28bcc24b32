/*
 * Sends a byte array to a ClamAV daemon at the configured host, port and timeout and returns a
 * Filescan with the scan time, the daemon's version reply, the result status and the type
 * "antivirus". If the scan throws, the result is "ERROR" and the other fields stay unset.
 */
package edu.si.ocio.edan.security;

import com.philvarner.clamavj.ClamScan;
import com.philvarner.clamavj.ScanResult;

import edu.si.ocio.edan.content.objects.Filescan;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;

import org.apache.log4j.Logger;

public class VirusScanner {

	private String host = "127.0.0.1";
	private Integer port = 3310;

	/**
	 * Passed to ClamScan unchanged; its unit is whatever ClamScan expects.
	 */
	private Integer timeout= 200;


	protected static Logger logger = Logger.getLogger(VirusScanner.class);

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public Integer getPort() {
		return port;
	}

	public void setPort(Integer port) {
		this.port = port;
	}

	public Integer getTimeout() {
		return timeout;
	}

	public void setTimeout(Integer timeout) {
		this.timeout = timeout;
	}

	public Filescan scanFile(byte [] bytes){
		
		ClamScan clamScan = new ClamScan(this.host, this.port, this.timeout);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		// The time is taken before the scan, so scanDate marks the start of the scan.
		Timestamp curTimeStamp =  new Timestamp(System.currentTimeMillis());

		
		// The version query runs outside the try block, so anything it throws reaches the caller
		// instead of producing "ERROR".
		String version = clamScan.cmd("VERSION".getBytes());
		Filescan scan = new Filescan();
		try{
		ScanResult result = clamScan.scan(bytes);
		scan.setScanDate(dateFormat.format(curTimeStamp));
		scan.setScanner(version);
		scan.setScanResult(result.getStatus().toString());
		scan.setScanType("antivirus");
		}
		catch (Exception e){
			logger.error(e.toString());
			// When scan itself throws, date, scanner and type are never set.
			scan.setScanResult("ERROR");
		}
		return scan;
			
	}

}
