/*
 * Serializable holder that carries one JSON string in a public field.
 */
package com.dalrator.sdk.helpers;

import java.io.Serializable;

public class Transmit implements Serializable {

	public String jsonString;
}
