/*
 * Runtime-retained annotation describing one parameter entry, read by MigrateAnnotations through
 * MethodSpec.params; no member has a default, so every value must be given.
 */
package com.solrovo.gfx.solrovo.dev;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

// Annotation to methods parameters
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER})
public @interface ParameterType {

	String fieldTypes();
	String name();
	String type();
	String dimension();
	String outputType();
	String targetType();
	String targetSpec();
}
