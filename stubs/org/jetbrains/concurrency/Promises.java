// Stand-in for the host platform's org.jetbrains.concurrency.Promises.
package org.jetbrains.concurrency;

public class Promises {
}
