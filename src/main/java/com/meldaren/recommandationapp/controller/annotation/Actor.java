/*
 * Annotation naming a FusionActor subclass, readable at runtime through reflection on types and
 * fields.
 */
package com.meldaren.recommandationapp.controller.annotation;

import com.meldaren.recommandationapp.controller.FusionActor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.FIELD })
public @interface Actor {
	// The default is the abstract base class itself, which cannot be instantiated.
	Class<? extends FusionActor> value() default FusionActor.class;

	String name() default "";
}
