// Stand-in for the host platform's com.intellij.openapi.options.BeanConfigurable.
package com.intellij.openapi.options;

public class BeanConfigurable<T> {
}
