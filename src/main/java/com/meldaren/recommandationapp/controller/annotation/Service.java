/*
 * Annotation naming a FusionService subclass and the actors attached to it, readable at runtime on
 * types and fields.
 */
package com.meldaren.recommandationapp.controller.annotation;

import com.meldaren.recommandationapp.controller.FusionService;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.FIELD })
public @interface Service {
	Class<? extends FusionService> value() default FusionService.class;

	String name() default "";

	// Nested Actor annotations; empty by default.
	Actor[] actorList() default {};
}
