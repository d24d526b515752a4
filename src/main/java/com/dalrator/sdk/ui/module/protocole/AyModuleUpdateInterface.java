package com.dalrator.sdk.ui.module.protocole;

/**
 * A module that a login brings up to date.
 */
public interface AyModuleUpdateInterface {
}
