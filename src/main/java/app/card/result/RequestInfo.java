/*
 * Plain holder for a name, title, remark and CvmType mode; each getter and setter only reads or
 * writes its public field, and any field that is never set stays null.
 */
package app.card.result;

import app.qrcode.PosConstants;

public class RequestInfo extends BaseBean {

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getRemark() {
		return remark;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getName() {
		return name;
	}

	public PosConstants.CvmType getMode() {
		return mode;
	}

	public void setMode(PosConstants.CvmType mode) {
		this.mode = mode;
	}

	public String name;
	public String title;
	public String remark;

	public PosConstants.CvmType mode;

}
