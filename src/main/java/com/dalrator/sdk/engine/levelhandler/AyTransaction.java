/*
 * Carries what a module is opened with. AyLevelViewHandler chooses the module class from window_0
 * when it is set, and from type otherwise; it then passes the whole object to the module. The
 * object field carries extra data for the module, and createModule fills it from the item's
 * options when the opener leaves it null.
 */
package com.dalrator.sdk.engine.levelhandler;

/**
 * What a module is opened with: the item, its parent, the type code, option1 and layout, and
 * for setWindow_0 the module class itself.
 */
public class AyTransaction {

	private Long transactionId;
	private Long parentId;
	private int type;
	private String option1;
	private Long spotLayout;
	private String useAsMacro;
	private boolean ayforce;
	private Class window_0;
	private Object object;

	public AyTransaction() {
	}

	/**
	 * type stays 0 here, and the shown map has no key 0, so the module must come from setWindow_0
	 * for this transaction to open.
	 */
	public AyTransaction(Long transactionId, Long parentId) {
		this.transactionId = transactionId;
		this.parentId = parentId;
	}

	public AyTransaction(Long transactionId, Long parentId, int type, String option1, Long spotLayout) {
		this(transactionId, parentId);
		this.type = type;
		this.option1 = option1;
		this.spotLayout = spotLayout;
	}

	public Long getTransactionId() {
		return transactionId;
	}

	public Long getParentId() {
		return parentId;
	}

	public int getType() {
		return type;
	}

	public String getOption1() {
		return option1;
	}

	/**
	 * A null layout is returned as 0, so callers never unbox a null.
	 */
	public long getSpotLayout() {
		return spotLayout == null ? 0 : spotLayout;
	}

	public String getUseAsMacro() {
		return useAsMacro;
	}

	public boolean isAyforce() {
		return ayforce;
	}


	public Class getWindow_0() {
		return window_0;
	}

	/**
	 * A class set here takes priority over the type code in getModuleClass.
	 */
	public void setWindow_0(Class window_0) {
		this.window_0 = window_0;
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}
}
