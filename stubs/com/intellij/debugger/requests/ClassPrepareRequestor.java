// Stand-in for the host platform's com.intellij.debugger.requests.ClassPrepareRequestor.
package com.intellij.debugger.requests;

public class ClassPrepareRequestor {
}
