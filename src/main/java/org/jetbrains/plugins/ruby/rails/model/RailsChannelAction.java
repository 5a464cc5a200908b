/*
 * Represents a channel action: a public instance method of a channel class. fromMethod rejects
 * singleton methods, non-public methods and the subscribed and unsubscribed lifecycle callbacks.
 * It then resolves the channel from the enclosing class and returns null if there is none.
 */
package org.jetbrains.plugins.ruby.rails.model;

import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RSingletonMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.Visibility;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

public class RailsChannelAction extends RailsItem {
  /**
   * These lifecycle callbacks are never treated as actions.
   */
  public static final List<String> SUBSCRIPTION_METHODS = ContainerUtil.immutableList("subscribed", "unsubscribed");

  private final RMethod myMethod;
  private final RailsChannel myChannel;

  protected RailsChannelAction(@NotNull RailsChannel channel, @NotNull RMethod method) {
    super(channel.getModule());
    myMethod = method;
    myChannel = channel;
  }

  @NotNull
  public String getName() {
    String name = myMethod.getName();
    // Asserts rather than returning null, because callers expect a non-null action name.
    assert name != null;
    return name;
  }

  @Nullable
  public static RailsChannelAction fromMethod(@NotNull RMethod method) {
    if (!validateMethod(method)) {
      return null;
    }

    RContainer container = method.getParentContainer();
    if (!(container instanceof RClass)) {
      return null;
    }

    // The channel is resolved through the class's file, so it may wrap a different channel class
    // in that file.
    final RailsChannel channel = RailsChannel.fromClass((RClass)container);
    return channel != null ? new RailsChannelAction(channel, method) : null;
  }

  private static boolean validateMethod(RMethod method) {
    // Unlike controller actions, methods that take arguments are accepted here.
    return !(method instanceof RSingletonMethod)
           && method.getVisibility() == Visibility.PUBLIC
           && !SUBSCRIPTION_METHODS.contains(method.getName());
  }

  public RMethod getMethod() {
    return myMethod;
  }

  public RailsChannel getChannel() {
    return myChannel;
  }
}
