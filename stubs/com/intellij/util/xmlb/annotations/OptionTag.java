// Stand-in for the host platform's com.intellij.util.xmlb.annotations.OptionTag.
package com.intellij.util.xmlb.annotations;

@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
public @interface OptionTag {
}
