// Stand-in for the host platform's com.intellij.lang.annotation.Annotation.
package com.intellij.lang.annotation;

public class Annotation {
}
