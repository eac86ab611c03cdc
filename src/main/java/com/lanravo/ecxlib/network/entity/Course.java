/*
 * Plain data holder for a course record. It holds strings for ids, name, image path, label,
 * description and author fields, plus Id2Name and Value2Name objects, an int tpl and a double
 * rank. Every field has a getter and setter that store or return the reference as is, with no
 * checks or copying. Unset fields stay null, 0 or 0.0. As a Serializable class, a Course goes
 * through Java serialization only if its non-null Id2Name and Value2Name members are serializable
 * too.
 */
package com.lanravo.ecxlib.network.entity;

import com.lanravo.ecxlib.network.common.Id2Name;
import com.lanravo.ecxlib.network.common.Value2Name;

import java.io.Serializable;

public class Course implements Serializable {
	private String id;
	private String name;
	/**
	 * These five Id2Name fields (subjectgroup, grade, subjectdalei, subject, tmversion) stay null
	 * until set, so readers must handle null.
	 */
	private Id2Name subjectgroup;
	private Id2Name grade;
	private Id2Name subjectdalei;
	private Id2Name subject;
	private String imgpath;
	private String label;
	private String des;
	/**
	 * The four Value2Name fields (status, open, vertify, coursetype) are likewise null until set.
	 */
	private Value2Name status;
	private Value2Name open;
	private Value2Name vertify;
	private String userid;
	private Value2Name coursetype;
	private Id2Name tmversion;
	/**
	 * Defaults to 0 when never set.
	 */
	private int tpl;
	private String authorname;
	private String authorAcatitle;
	/**
	 * Defaults to 0.0; setRank accepts any double with no range check.
	 */
	private double rank;
	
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
	public Id2Name getSubjectgroup() {
		return subjectgroup;
	}
	public void setSubjectgroup(Id2Name subjectgroup) {
		this.subjectgroup = subjectgroup;
	}
	public Id2Name getGrade() {
		return grade;
	}
	public void setGrade(Id2Name grade) {
		this.grade = grade;
	}
	public Id2Name getSubjectdalei() {
		return subjectdalei;
	}
	public void setSubjectdalei(Id2Name subjectdalei) {
		this.subjectdalei = subjectdalei;
	}
	public Id2Name getSubject() {
		return subject;
	}
	public void setSubject(Id2Name subject) {
		this.subject = subject;
	}
	public String getImgpath() {
		return imgpath;
	}
	public void setImgpath(String imgpath) {
		this.imgpath = imgpath;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public String getDes() {
		return des;
	}
	public void setDes(String des) {
		this.des = des;
	}
	public Value2Name getStatus() {
		return status;
	}
	public void setStatus(Value2Name status) {
		this.status = status;
	}
	public Value2Name getOpen() {
		return open;
	}
	public void setOpen(Value2Name open) {
		this.open = open;
	}
	public Value2Name getVertify() {
		return vertify;
	}
	public void setVertify(Value2Name vertify) {
		this.vertify = vertify;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public Value2Name getCoursetype() {
		return coursetype;
	}
	public void setCoursetype(Value2Name coursetype) {
		this.coursetype = coursetype;
	}
	public Id2Name getTmversion() {
		return tmversion;
	}
	public void setTmversion(Id2Name tmversion) {
		this.tmversion = tmversion;
	}
	public int getTpl() {
		return tpl;
	}
	public void setTpl(int tpl) {
		this.tpl = tpl;
	}
	public String getAuthorname() {
		return authorname;
	}
	public void setAuthorname(String authorname) {
		this.authorname = authorname;
	}
	public String getAuthorAcatitle() {
		return authorAcatitle;
	}
	public void setAuthorAcatitle(String authorAcatitle) {
		this.authorAcatitle = authorAcatitle;
	}
	public double getRank() {
		return rank;
	}
	public void setRank(double rank) {
		this.rank = rank;
	}
	
	
	
}
