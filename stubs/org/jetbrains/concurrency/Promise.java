// Stand-in for the host platform's org.jetbrains.concurrency.Promise.
package org.jetbrains.concurrency;

public class Promise<T> {
}
