// Stand-in for the host platform's com.intellij.openapi.application.impl.NonBlockingReadActionImpl.
package com.intellij.openapi.application.impl;

public class NonBlockingReadActionImpl {
}
