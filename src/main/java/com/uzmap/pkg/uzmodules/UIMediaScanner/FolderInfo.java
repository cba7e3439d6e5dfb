/*
 * Serializable record for one media folder: its name, the path of a first entry, and the FileInfo
 * entries it contains. The setters perform no checks, so any field can be null until it is set.
 */
package com.uzmap.pkg.uzmodules.UIMediaScanner;

import java.io.Serializable;
import java.util.List;

public class FolderInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	private String firstPath;
	private String folderName;
	private List<FileInfo> contentList;
	/*
	 * SetPath
	 * */
	public void setFirstPath(String firstPath) {
		this.firstPath =firstPath;
	} 
	/*
	 * GetPath
	 * */
	public String getFirstPath() {
		return firstPath;
	}
	/*
	 * 获取名称
	 * */
	public String getFolderName() {
		return folderName;
	}
	/*
	 * 设置名称
	 * */
	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}
	/*
	 * 获取列表
	 * */
	public List<FileInfo> getContentList() {
		return contentList;
	}
	public void setContentList(List<FileInfo> contentList) {
		this.contentList = contentList;
	}
}
