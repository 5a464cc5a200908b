// Stand-in for the host platform's com.intellij.lang.injection.MultiHostInjector.
package com.intellij.lang.injection;

public interface MultiHostInjector {
}
