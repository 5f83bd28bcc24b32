package edu.si.ocio.edan.core.objects;

/**
 * One row of a property count query: the aliases id, status, count, k and v.
 */
public class PropertyCount {

	private String id;
	private int status;
	private int count;
	private String k;
	private String v;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getK() {
		return k;
	}

	public void setK(String k) {
		this.k = k;
	}

	public String getV() {
		return v;
	}

	public void setV(String v) {
		this.v = v;
	}
}
