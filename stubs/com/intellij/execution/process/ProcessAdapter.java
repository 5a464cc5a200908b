// Stand-in for the host platform's com.intellij.execution.process.ProcessAdapter.
package com.intellij.execution.process;

/** A process listener that hears nothing until a subclass overrides what it needs. */
public abstract class ProcessAdapter implements ProcessListener {
}
