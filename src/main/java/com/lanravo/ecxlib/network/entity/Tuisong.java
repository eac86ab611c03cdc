/*
 * Data holder linking a course id, type, close date and teacher id to a Resource, with target
 * classids and studentids. It is not Serializable, unlike Course and School.
 */
package com.lanravo.ecxlib.network.entity;

public class Tuisong {
	private String courseid;
	private String type;
	/**
	 * Kept as an unparsed string; no date checks happen here.
	 */
	private String closedate;
	private String teacherid;
	private Resource rs;
	/**
	 * classids and studentids are each a single string; any splitting into separate ids is left to
	 * callers.
	 */
	private String classids;
	private String studentids;
	public String getCourseid() {
		return courseid;
	}
	public void setCourseid(String courseid) {
		this.courseid = courseid;
	}
	public String getClosedate() {
		return closedate;
	}
	public void setClosedate(String closedate) {
		this.closedate = closedate;
	}
	public Resource getRs() {
		return rs;
	}
	public void setRs(Resource rs) {
		this.rs = rs;
	}
	public String getTeacherid() {
		return teacherid;
	}
	public void setTeacherid(String teacherid) {
		this.teacherid = teacherid;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getClassids() {
		return classids;
	}
	public void setClassids(String classids) {
		this.classids = classids;
	}
	public String getStudentids() {
		return studentids;
	}
	public void setStudentids(String studentids) {
		this.studentids = studentids;
	}
	
	
}
