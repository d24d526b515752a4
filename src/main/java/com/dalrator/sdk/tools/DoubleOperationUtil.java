/*
 * Each operation goes through BigDecimal built from Double.toString, so the decimal form of each
 * input is used: add(0.1, 0.2) gives 0.3 rather than 0.30000000000000004. The exact result is then
 * turned back into a double.
 */
package com.dalrator.sdk.tools;

import java.math.BigDecimal;

/**
 * Money arithmetic without binary rounding errors.
 */
public class DoubleOperationUtil {

	public static double add(double v1, double v2) {
		return new BigDecimal(Double.toString(v1)).add(new BigDecimal(Double.toString(v2))).doubleValue();
	}

	public static double sub(double v1, double v2) {
		return new BigDecimal(Double.toString(v1)).subtract(new BigDecimal(Double.toString(v2))).doubleValue();
	}

	public static double div(double v1, int v2, int scale) {
		// Only division rounds, to scale decimals and half up: div(10, 3, 2) gives 3.33, and a v2
		// of 0 throws ArithmeticException.
		return new BigDecimal(Double.toString(v1)).divide(new BigDecimal(v2), scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	public static double mul(double v1, double v2) {
		return new BigDecimal(Double.toString(v1)).multiply(new BigDecimal(Double.toString(v2))).doubleValue();
	}
}
