// Stand-in for the host platform's com.intellij.lang.annotation.AnnotationHolder.
package com.intellij.lang.annotation;

public class AnnotationHolder {
}
