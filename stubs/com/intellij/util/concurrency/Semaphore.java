// Stand-in for the host platform's com.intellij.util.concurrency.Semaphore.
package com.intellij.util.concurrency;

public class Semaphore {
}
