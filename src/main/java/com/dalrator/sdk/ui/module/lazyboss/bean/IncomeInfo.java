/*
 * Mutable value holder for one income record: a date string, the amount due, the amount actually
 * received and an order number, filled by the full constructor or by the setters.
 */
package com.dalrator.sdk.ui.module.lazyboss.bean;

public class IncomeInfo {
	String date;
	double dueFrom;
	double realIncome;
	String orderNumber;

	public IncomeInfo() {
		super();
	}

	public IncomeInfo(String date, double dueFrom, double realIncome,
			String orderNumber) {
		super();
		this.date = date;
		this.dueFrom = dueFrom;
		this.realIncome = realIncome;
		this.orderNumber = orderNumber;
	}

	public String getDate() {
		return date;
	}

	public double getDueFrom() {
		return dueFrom;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public double getRealIncome() {
		return realIncome;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setDueFrom(double dueFrom) {
		this.dueFrom = dueFrom;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	public void setRealIncome(double realIncome) {
		this.realIncome = realIncome;
	}

	/**
	 * Joins date, dueFrom and realIncome with fixed labels between them and leaves orderNumber
	 * out; the doubles print in Java's default form, e.g. 12.0.
	 */
	public String toShowString() {
		return date + "应收" + dueFrom + ",实收" + realIncome;
	}

	@Override
	public String toString() {
		return "IncomeInfo [date=" + date + ", dueFrom=" + dueFrom
				+ ", realIncome=" + realIncome + ", orderNumber=" + orderNumber
				+ "]";
	}

}
