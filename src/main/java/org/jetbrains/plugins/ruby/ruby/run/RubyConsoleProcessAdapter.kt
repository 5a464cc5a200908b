package org.jetbrains.plugins.ruby.ruby.run

import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessListener
import com.intellij.openapi.util.Key

/**
 * Base class for process helpers which just want to intercept console output.
 */
abstract class RubyConsoleProcessAdapter(private val baseProcessListener: ProcessListener) : ProcessListener {

    /**
     * The wrapped listener gets the text before the subclass hook. The hook does not receive
     * outputType, so stdout and stderr are treated alike.
     */
    override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {
        baseProcessListener.onTextAvailable(event, outputType)
        onTextAvailable(event)
    }

    /**
     * Process (console) output received.
     * @param event process output event
     */
    protected abstract fun onTextAvailable(event: ProcessEvent)

    /**
     * Lifecycle events are only forwarded; subclasses get no hook for them.
     */
    override fun processTerminated(event: ProcessEvent) {
        baseProcessListener.processTerminated(event)
    }

    override fun processWillTerminate(event: ProcessEvent, willBeDestroyed: Boolean) {
        baseProcessListener.processWillTerminate(event, willBeDestroyed)
    }

    override fun startNotified(event: ProcessEvent) {
        baseProcessListener.startNotified(event)
    }
}
