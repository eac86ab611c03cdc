/*
 * Serializable data holder for a school record: string fields plus one int pubstatus, each with a
 * plain getter and setter.
 */
package com.lanravo.ecxlib.network.entity;

import java.io.Serializable;

public class School implements Serializable {

	//"fengmianimg":"/o/中华钢笔字帖.png","name":"中华钢笔字帖","logoimg":"/o/中华钢笔字帖.png","id":"1","suolue":"中华钢笔字帖,字体工整,漂亮","pubstatus":1,"schoollogoimg":"\o\logo.png","schoolurl":""}
	private String id;
	private String name;
	private String suolue;
	private String logoimg;
	private String fengmianimg;
	/**
	 * An int, matching the bare number given for pubstatus in the sample record above; it stays 0
	 * when never set.
	 */
	private int pubstatus;
	private String schoollogoimg;
	/**
	 * Can hold an empty string, as in the sample record, so a non-null value is not always a
	 * usable link.
	 */
	private String schoolurl;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getSuolue() {
		return suolue;
	}
	public void setSuolue(String suolue) {
		this.suolue = suolue;
	}
	public String getLogoimg() {
		return logoimg;
	}
	public void setLogoimg(String logoimg) {
		this.logoimg = logoimg;
	}
	public String getFengmianimg() {
		return fengmianimg;
	}
	public void setFengmianimg(String fengmianimg) {
		this.fengmianimg = fengmianimg;
	}
	public int getPubstatus() {
		return pubstatus;
	}
	public void setPubstatus(int pubstatus) {
		this.pubstatus = pubstatus;
	}
	public String getSchoollogoimg() {
		return schoollogoimg;
	}
	public void setSchoollogoimg(String schoollogoimg) {
		this.schoollogoimg = schoollogoimg;
	}
	public String getSchoolurl() {
		return schoolurl;
	}
	public void setSchoolurl(String schoolurl) {
		this.schoolurl = schoolurl;
	}
	
}
