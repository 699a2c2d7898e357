/*
 * Holds a department's id and name as plain strings. The fields start null, and the setters store
 * whatever they are given.
 */
package com.example.askdiseasenetone.bean;

public class DepartmentInfo {
	private String DepartmentID;
	private String DepartmentName;

	public String getDepartmentID() {
		return DepartmentID;
	}
	public void setDepartmentID(String departmentID) {
		DepartmentID = departmentID;
	}
	public String getDepartmentName() {
		return DepartmentName;
	}
	public void setDepartmentName(String departmentName) {
		DepartmentName = departmentName;
	}
}
