/*
 * Holds fixed FQN constants for core Ruby methods, each built by appending a method-name segment
 * to a class or module FQN, so callers can compare against them instead of rebuilding the names.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn;

public final class CoreFqns {
  private CoreFqns() {}

  /**
   * Built from a parsed string rather than FQN.of, unlike the constants below.
   */
  public static final FQN CLASS_NEW = FQN.Builder.concat(FQN.Builder.fromString("Class"), "new");

  public static final FQN KERNEL_BLOCK_GIVEN = FQN.Builder.concat(FQN.of("Kernel"), "block_given?");
  public static final FQN OBJECT_CLASS = FQN.Builder.concat(FQN.of("Object"), "class");
  public static final FQN OBJECT_METHOD = FQN.Builder.concat(FQN.of("Object"), "method");
  public static final FQN OBJECT_PUBLIC_METHOD = FQN.Builder.concat(FQN.of("Object"), "public_method");
  public static final FQN OBJECT_PUBLIC_SEND = FQN.Builder.concat(FQN.of("Object"), "public_send");
  public static final FQN OBJECT_SEND = FQN.Builder.concat(FQN.of("Object"), "send");
}
