// Stand-in for the host platform's com.intellij.lang.annotation.Annotator.
package com.intellij.lang.annotation;

public interface Annotator {
}
