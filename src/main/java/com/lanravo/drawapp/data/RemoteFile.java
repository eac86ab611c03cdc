/*
 * Bean for a file's id, name, format, path and save type, whose getters fill in defaults for
 * missing values.
 */
package com.lanravo.drawapp.data;

public class RemoteFile {
	private String id;
	private String name;
	private String fmt;
	private String path;
	private String savetype;
	
	/**
	 * A null id or one under two characters reads as an empty string.
	 */
	public String getId() {	if(id!=null && id.length()>=2)		return id;	return "";  }
	public void setId(String id) {this.id = id;   }
	public String getName() { if(name==null)	return getId(); return name;   }
	public void setName(String name) {    this.name = name;  }
	/**
	 * Format defaults to ecx and is lowercased, so PNG reads as png.
	 */
	public String getFmt() { if(fmt==null)		return "ecx"; return fmt.toLowerCase();    }
	public void setFmt(String fmt) {this.fmt = fmt;   }
	public String getPath() {return path; }
	public void setPath(String path) { this.path = path; }
	public String getSavetype() { return savetype; }
	public void setSavetype(String savetype) {  this.savetype = savetype; }
	
}
