// Stand-in for the host platform's com.intellij.openapi.util.Ref.
package com.intellij.openapi.util;

public class Ref<T> {
}
