// Stand-in for the host platform's com.intellij.openapi.application.Application.
package com.intellij.openapi.application;

import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.util.messages.MessageBus;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public interface Application extends ComponentManager {
  boolean isUnitTestMode();

  boolean isHeadlessEnvironment();

  boolean isInternal();

  MessageBus getMessageBus();

  void invokeLater(Runnable runnable);

  void invokeLater(Runnable runnable, ModalityState state);

  void invokeLater(Runnable runnable, Condition<?> expired);

  void invokeLater(Runnable runnable, ModalityState state, Condition<?> expired);

  void invokeAndWait(Runnable runnable);

  void invokeAndWait(Runnable runnable, ModalityState state);

  void runReadAction(Runnable action);

  <T> T runReadAction(Computable<T> computation);

  <T, E extends Throwable> T runReadAction(ThrowableComputable<T, E> computation) throws E;

  void runWriteAction(Runnable action);

  <T> T runWriteAction(Computable<T> computation);

  <T, E extends Throwable> T runWriteAction(ThrowableComputable<T, E> computation) throws E;

  Future<?> executeOnPooledThread(Runnable action);

  <T> Future<T> executeOnPooledThread(Callable<T> action);

  boolean isDispatchThread();

  boolean isReadAccessAllowed();

  boolean isWriteAccessAllowed();

  /**
   * These checks do nothing here; the platform reports an error when the thread or lock is wrong.
   */
  default void assertIsDispatchThread() {
  }

  default void assertReadAccessAllowed() {
  }

  default void assertWriteAccessAllowed() {
  }

  default ModalityState getDefaultModalityState() {
    return ModalityState.NON_MODAL;
  }

  default ModalityState getCurrentModalityState() {
    return ModalityState.NON_MODAL;
  }

  default boolean isActive() {
    return true;
  }

  default void saveAll() {
  }

  default void saveSettings() {
  }

  /**
   * Fixed here; the platform says whether it runs from the command line.
   */
  default boolean isCommandLine() {
    return true;
  }

  default boolean isEAP() {
    return false;
  }

  default void exit() {
  }
}
