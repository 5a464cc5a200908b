// Stand-in for the host platform's com.intellij.openapi.components.State.
package com.intellij.openapi.components;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface State {
  String name();

  Storage[] storages() default {};

  boolean reloadable() default true;

  boolean defaultStateAsResource() default false;

  String additionalExportFile() default "";

  boolean allowLoadInTests() default false;
}
