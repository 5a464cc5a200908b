// Stand-in for the host platform's org.jetbrains.concurrency.AsyncPromise.
package org.jetbrains.concurrency;

public class AsyncPromise<T> {
}
