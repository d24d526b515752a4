/*
 * Keeps a module class name in the form Class.forName accepts. A plain "a.b.X" is kept as it is.
 * SpotliveModule.addModuleViewToRoot loads the name.
 */
package com.dalrator.sdk.ui.module.base;

/**
 * Names the module to open by its class, as X.class.toString() gives it ("class a.b.X").
 */
public class ModuleIntent {

	private final String moduleClassName;

	public ModuleIntent(String moduleClassName) {
		this.moduleClassName = moduleClassName.startsWith("class ") ? moduleClassName.substring(6) : moduleClassName;
	}

	public String getModuleClassName() {
		return moduleClassName;
	}
}
