// Stand-in for the host platform's com.intellij.util.concurrency.FutureResult.
package com.intellij.util.concurrency;

public class FutureResult<T> {
}
