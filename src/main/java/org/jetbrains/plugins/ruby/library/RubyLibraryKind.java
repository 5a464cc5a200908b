/*
 * Declares the persistent library kind with id "rubylib". New libraries of this kind start with a
 * fresh RubyLibraryProperties, and the kind adds no extra root types.
 */
package org.jetbrains.plugins.ruby.library;

import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.roots.libraries.PersistentLibraryKind;

import org.jetbrains.annotations.NotNull;

public class RubyLibraryKind extends PersistentLibraryKind<RubyLibraryProperties> {
  /**
   * One shared empty array, returned on every call.
   */
  private static final OrderRootType[] ADDITIONAL_ROOT_TYPES = new OrderRootType[0];
  /**
   * Shared instance that RubyLibraryType passes to its super constructor.
   */
  public static final RubyLibraryKind INSTANCE = new RubyLibraryKind();

  public RubyLibraryKind() {
    super("rubylib");
  }

  @Override
  @NotNull
  public RubyLibraryProperties createDefaultProperties() {
    return new RubyLibraryProperties();
  }

  @NotNull
  @Override
  public OrderRootType[] getAdditionalRootTypes() {
    return ADDITIONAL_ROOT_TYPES;
  }
}
