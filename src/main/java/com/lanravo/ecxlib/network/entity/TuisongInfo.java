/*
 * Data holder for one record: an id, a Resource with a separate rsname, a count, a target and two
 * date strings.
 */
package com.lanravo.ecxlib.network.entity;

public class TuisongInfo {
	private String id;
	/**
	 * rs and rsname are stored independently, so setting one never updates the other.
	 */
	private Resource rs;
	private String rsname;
	/**
	 * Defaults to 0 when never set.
	 */
	private int num;
	private String target;
	/**
	 * tuisongDate and closedate are unparsed strings with no format checks.
	 */
	private String tuisongDate;
	private String tuisongStudentid;
	private String closedate;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public Resource getRs() {
		return rs;
	}
	public void setRs(Resource rs) {
		this.rs = rs;
	}
	public String getRsname() {
		return rsname;
	}
	public void setRsname(String rsname) {
		this.rsname = rsname;
	}
	public int getNum() {
		return num;
	}
	public void setNum(int num) {
		this.num = num;
	}
	public String getTarget() {
		return target;
	}
	public void setTarget(String target) {
		this.target = target;
	}
	public String getTuisongDate() {
		return tuisongDate;
	}
	public void setTuisongDate(String tuisongDate) {
		this.tuisongDate = tuisongDate;
	}
	public String getTuisongStudentid() {
		return tuisongStudentid;
	}
	public void setTuisongStudentid(String tuisongStudentid) {
		this.tuisongStudentid = tuisongStudentid;
	}
	public String getClosedate() {
		return closedate;
	}
	public void setClosedate(String closedate) {
		this.closedate = closedate;
	}
	
}
