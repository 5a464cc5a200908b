/*
 * Tracks SDKs removed from the application's SDK table so that isValid can reject them. The
 * constructor subscribes to removal events on the application message bus, and each removed SDK is
 * added to a static set shared by all callers.
 */
package org.jetbrains.plugins.ruby.ruby.sdk;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.projectRoots.ProjectJdkTable;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.messages.MessageBusConnection;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RubySdkInvalidator implements Disposable {
  /**
   * A weak set, so marking an SDK does not keep it reachable. The synchronized wrapper serializes
   * additions and lookups from different threads.
   */
  private static final Set<Sdk> INVALID_SDKS = Collections.synchronizedSet(ContainerUtil.createWeakSet());

  public RubySdkInvalidator() {
    final Application application = ApplicationManager.getApplication();
    final MessageBusConnection busConnection = application.getMessageBus().connect();
    busConnection.subscribe(ProjectJdkTable.JDK_TABLE_TOPIC, new ProjectJdkTable.Adapter() {
      @Override
      public void jdkRemoved(@NotNull Sdk jdk) {
        markAsInvalid(jdk);
      }
    });
  }

  @Override
  public void dispose() {
    // Clears the static set shared by all users of the class, not any per-instance state.
    INVALID_SDKS.clear();
  }

  public static void markAsInvalid(@Nullable Sdk sdk) {
    if (sdk != null) {
      INVALID_SDKS.add(sdk);
    }
  }

  @Contract("null -> false")
  public static boolean isValid(@Nullable Sdk sdk) {
    // Null is never valid; any other SDK counts as valid until it is marked, for example by its
    // removal event.
    return sdk != null && !INVALID_SDKS.contains(sdk);
  }
}
