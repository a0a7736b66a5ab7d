/*
 * Stands in for the platform class com.brinofen.atc.common.HiAmt: an exact
 * decimal amount.
 */
package com.brinofen.atc.common;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class HiAmt {
	private static final int DIV_SCALE = 10;

	private final BigDecimal value;

	public HiAmt(int amt) {
		value = BigDecimal.valueOf(amt);
	}

	public HiAmt(double amt) {
		value = BigDecimal.valueOf(amt);
	}

	public HiAmt(String amt) {
		value = new BigDecimal(amt.trim());
	}

	private HiAmt(BigDecimal amt) {
		value = amt;
	}

	public HiAmt add(HiAmt... amts) {
		BigDecimal result = value;
		for (HiAmt amt : amts) {
			result = result.add(amt.value);
		}
		return new HiAmt(result);
	}

	public HiAmt sub(HiAmt... amts) {
		BigDecimal result = value;
		for (HiAmt amt : amts) {
			result = result.subtract(amt.value);
		}
		return new HiAmt(result);
	}

	public HiAmt mul(HiAmt... amts) {
		BigDecimal result = value;
		for (HiAmt amt : amts) {
			result = result.multiply(amt.value);
		}
		return new HiAmt(result);
	}

	/** 除法，保留至少10位小数 */
	public HiAmt div(HiAmt... amts) {
		BigDecimal result = value;
		for (HiAmt amt : amts) {
			result = result.divide(amt.value, Math.max(DIV_SCALE, result.scale()), RoundingMode.HALF_UP);
		}
		return new HiAmt(result);
	}

	public int compareTo(HiAmt amt) {
		return value.compareTo(amt.value);
	}

	@Override
	public String toString() {
		return value.toPlainString();
	}
}
