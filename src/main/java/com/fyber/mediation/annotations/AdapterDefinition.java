package com.fyber.mediation.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes a mediation adapter: the network it serves, its version and the API it was built for.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AdapterDefinition {
	/**
	 * Kept at runtime, so it can be read by reflection from the adapter class.
	 */
	int apiVersion();

	String name();

	String version();

	/**
	 * Empty when the adapter declares no features.
	 */
	String[] sdkFeatures() default {};
}
