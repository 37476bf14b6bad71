/*
 * Kept at runtime so DataAPIReader can find it by reflection; value sets the field's order.
 */
package com.eldaria.elabora.api.data;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface DataAPI {
	public int value();
}
