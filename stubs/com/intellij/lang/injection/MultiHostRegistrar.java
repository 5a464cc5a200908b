// Stand-in for the host platform's com.intellij.lang.injection.MultiHostRegistrar.
package com.intellij.lang.injection;

public class MultiHostRegistrar {
}
