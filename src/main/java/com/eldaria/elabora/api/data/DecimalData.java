package com.eldaria.elabora.api.data;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class DecimalData extends AbstractData {
	
	double value;
	int precision;
	
	public DecimalData(int precision) {
		this(0,precision);
	}
	
	public DecimalData(double value, int precision) {
		super(0);
		this.value = value;
		this.precision=precision;
		// The size passed to super is replaced once precision is known: ceil(precision/2 + 1),
		// e.g. precision 2 gives 2 bytes, precision 3 gives 3.
		bytes=(int)Math.ceil(precision/2.0+1);
	}
	
	public DecimalData(int bytes, double value, int precision) {
		super(bytes);
		this.value = value;
		this.precision=precision;
	}
	
	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	@Override
	protected int toInteger() {
		// Scales to fixed point and truncates toward zero, e.g. 12.345 at precision 2 gives 1234.
		// Scaled in decimal, so 1.15 gives 115 (the double product 114.999... truncated to 114).
		return BigDecimal.valueOf(value).movePointRight(precision).intValue();
	}

	@Override
	protected void toValue(int value) {
		// Reverses the scaling and rounds half up, e.g. 1234 at precision 2 gives 12.34.
		BigDecimal bd = new BigDecimal(value*1.0/Math.pow(10, precision));
	    this.value=bd.setScale(precision, RoundingMode.HALF_UP).doubleValue();
	}
	
	
}
