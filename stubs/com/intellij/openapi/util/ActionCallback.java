// Stand-in for the host platform's com.intellij.openapi.util.ActionCallback.
package com.intellij.openapi.util;

public class ActionCallback {
}
