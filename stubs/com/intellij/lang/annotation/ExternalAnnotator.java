// Stand-in for the host platform's com.intellij.lang.annotation.ExternalAnnotator.
package com.intellij.lang.annotation;

public class ExternalAnnotator<T, U> {
}
