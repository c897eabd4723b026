/*
 * Runtime-retained method annotation that MigrateAnnotations reads by reflection; if unset, route
 * is empty and params lists nothing.
 */
package com.solrovo.gfx.solrovo.dev;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

//Annotation to methods
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface MethodSpec {

	String route() default "";
	ParameterType[] params() default {};
  
}
