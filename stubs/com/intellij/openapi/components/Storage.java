// Stand-in for the host platform's com.intellij.openapi.components.Storage.
package com.intellij.openapi.components;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface Storage {
  String value() default "";

  String file() default "";

  boolean deprecated() default false;

  RoamingType roamingType() default RoamingType.DEFAULT;
}
