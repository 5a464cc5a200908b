// Stand-in for the host platform's com.intellij.openapi.actionSystem.DataKey.
package com.intellij.openapi.actionSystem;

public class DataKey<T> {
}
