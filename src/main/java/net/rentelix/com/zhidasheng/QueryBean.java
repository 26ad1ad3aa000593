/*
 * Holds one order row from the transaction list, keeping every field as a String exactly as given.
 * The constructor sets all thirteen fields in parameter order, and each field has a plain getter
 * and setter with no checks or conversion. QueryAdapter reads only state, totalSrcAmt,
 * createdDateStr, walletType and bizOrderNumber.
 */
package net.rentelix.com.zhidasheng;

public class QueryBean {
	private String bizOrderNumber;
	private String createdDate;
	/**
	 * Shown as-is in the row's time column; createdDate is kept separately and QueryAdapter does
	 * not read it.
	 */
	private String createdDateStr;
	private String headingTxnId;
	private String lastModifiedTime;
	private String mid;
	private String operator;
	private String operatorBase64;
	private String realMoney;
	private String refundFlag;
	/**
	 * QueryAdapter adds a word for "0", "1" and "9" and shows the bare amount for any other value;
	 * it is also sent on as the "deal_state" extra.
	 */
	private String state;
	/**
	 * Kept as text and shown with no numeric formatting, so its format is whatever the constructor
	 * received.
	 */
	private String totalSrcAmt;
	/**
	 * QueryAdapter picks a channel icon for "1", "2" or "3" and shows no icon otherwise.
	 */
	private String walletType;
	/**
	 * Thirteen String parameters in a row means two swapped arguments still compile, so callers
	 * must keep this exact order.
	 */
	public QueryBean(String bizOrderNumber, String createdDate,
			String createdDateStr, String headingTxnId,
			String lastModifiedTime, String mid, String operator,
			String operatorBase64, String realMoney, String refundFlag,
			String state, String totalSrcAmt, String walletType) {
		this.bizOrderNumber = bizOrderNumber;
		this.createdDate = createdDate;
		this.createdDateStr = createdDateStr;
		this.headingTxnId = headingTxnId;
		this.lastModifiedTime = lastModifiedTime;
		this.mid = mid;
		this.operator = operator;
		this.operatorBase64 = operatorBase64;
		this.realMoney = realMoney;
		this.refundFlag = refundFlag;
		this.state = state;
		this.totalSrcAmt = totalSrcAmt;
		this.walletType = walletType;
	}
	public String getBizOrderNumber() {
		return bizOrderNumber;
	}
	public void setBizOrderNumber(String bizOrderNumber) {
		this.bizOrderNumber = bizOrderNumber;
	}
	public String getCreatedDate() {
		return createdDate;
	}
	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}
	public String getCreatedDateStr() {
		return createdDateStr;
	}
	public void setCreatedDateStr(String createdDateStr) {
		this.createdDateStr = createdDateStr;
	}
	public String getHeadingTxnId() {
		return headingTxnId;
	}
	public void setHeadingTxnId(String headingTxnId) {
		this.headingTxnId = headingTxnId;
	}
	public String getLastModifiedTime() {
		return lastModifiedTime;
	}
	public void setLastModifiedTime(String lastModifiedTime) {
		this.lastModifiedTime = lastModifiedTime;
	}
	public String getMid() {
		return mid;
	}
	public void setMid(String mid) {
		this.mid = mid;
	}
	public String getOperator() {
		return operator;
	}
	public void setOperator(String operator) {
		this.operator = operator;
	}
	public String getOperatorBase64() {
		return operatorBase64;
	}
	public void setOperatorBase64(String operatorBase64) {
		this.operatorBase64 = operatorBase64;
	}
	public String getRealMoney() {
		return realMoney;
	}
	public void setRealMoney(String realMoney) {
		this.realMoney = realMoney;
	}
	public String getRefundFlag() {
		return refundFlag;
	}
	public void setRefundFlag(String refundFlag) {
		this.refundFlag = refundFlag;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getTotalSrcAmt() {
		return totalSrcAmt;
	}
	public void setTotalSrcAmt(String totalSrcAmt) {
		this.totalSrcAmt = totalSrcAmt;
	}
	public String getWalletType() {
		return walletType;
	}
	public void setWalletType(String walletType) {
		this.walletType = walletType;
	}
	
	
}
