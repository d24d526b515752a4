/*
 * A plain holder: DriverAdapter shows the add mark while iconPath is null.
 */
package com.dalrator.sdk.ui.module.suyun;

/**
 * One picture of an application: what it shows, the file chosen for it (null until chosen), and
 * whether the application needs it.
 */
public class AuditPhotoItem {
	public String name;
	public String iconPath;
	public boolean nameMustEnter;
}
