/*
 * A RowObject that adds three strings k, v and r, where r defaults to "=" and k and v default to
 * empty. The constructors set k and v, optionally with the inherited linkedId, and the
 * single-string constructor sets only linkedId.
 */
package edu.si.ocio.edan.core.objects;

public class RowProps extends RowObject {
	
	private static final long serialVersionUID = -6503139381860522835L;

	String k = "";
	String v = "";
	String r = "=";
	
	public String getR() {
		return r;
	}

	public void setR(String r) {
		this.r = r;
	}

	public RowProps() {}
	
	public RowProps(String k, String v) {
		this.k = k;
		this.v = v;
	}
	
	public RowProps(String linkedId, String k, String v) {
		this.linkedId = linkedId;
		this.k = k;
		this.v = v;
	}
	
	public RowProps(String id) {
		linkedId = id;
	}
	
	public String getK() {
		return k;
	}
	
	public String getV() {
		return v;
	}
	
	public void setK(String k) {
		this.k = k;
	}
	
	public void setV(String v) {
		this.v = v;
	}	
}
