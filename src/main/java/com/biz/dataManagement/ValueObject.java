/*
 * Mutable holder for one named entry: an int id, a name, a data string, an int position and an
 * active flag, each read and written through plain accessors with no checks.
 */
package com.biz.dataManagement;

public class ValueObject {
	private int valId;
	private String valName;
	private String valData;
	/**
	 * Defaults to 0 and valActive to false until set, so a fresh object looks like an inactive
	 * entry at position 0.
	 */
	private int valPos;
	private boolean valActive;
	
	public int getValId() {
		return valId;
	}
	public void setValId(int valId) {
		this.valId = valId;
	}
	
	public String getValName() {
		return valName;
	}
	public void setValName(String valName) {
		this.valName = valName;
	}
	
	public String getValData() {
		return valData;
	}
	public void setValData(String valData) {
		this.valData = valData;
	}
	
	public int getValPos() {
		return valPos;
	}
	public void setValPos(int valPos) {
		this.valPos = valPos;
	}
	


	public boolean isValActive() {
		return valActive;
	}
	public void setValActive(boolean valActive) {
		this.valActive = valActive;
	}
	
	 

}
