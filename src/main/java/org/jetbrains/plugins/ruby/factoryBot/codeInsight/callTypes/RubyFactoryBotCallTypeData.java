/*
 * Immutable value holding what a factory_bot call declares, and converting it to and from stub
 * streams. The constructor drops null aliases and freezes the list, and getNames puts the name and
 * the aliases together for lookups. serialize and deserialize must handle the fields in the same
 * order: name, alias count, aliases, class name, parent, scope context.
 */
package org.jetbrains.plugins.ruby.factoryBot.codeInsight.callTypes;

import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;

/**
 * What a factory_bot model call (factory, sequence, trait) declares: its name, aliases, class and
 * parent options, and the scope context of its block. Kept in stubs.
 */
public final class RubyFactoryBotCallTypeData {
  private final @Nullable String myName;
  /**
   * Unmodifiable, and it never holds null.
   */
  private final @NotNull List<String> myAliases;
  private final @Nullable String myClassName;
  private final @Nullable String myParent;
  private final @NotNull FQN myScopeContext;

  public RubyFactoryBotCallTypeData(@Nullable String name,
                                    @NotNull List<String> aliases,
                                    @Nullable String className,
                                    @Nullable String parent,
                                    @NotNull FQN scopeContext) {
    myName = name;
    // Aliases that could not be evaluated are dropped.
    final List<String> known = new ArrayList<>(aliases.size());
    for (String alias : aliases) {
      if (alias != null) known.add(alias);
    }
    // The wrapper stops callers from changing the aliases through getAliases.
    myAliases = Collections.unmodifiableList(known);
    myClassName = className;
    myParent = parent;
    myScopeContext = scopeContext;
  }

  public @Nullable String getName() {
    return myName;
  }

  public @NotNull List<String> getAliases() {
    return myAliases;
  }

  /**
   * The name followed by the aliases: every name the model can be found by.
   */
  public @NotNull List<String> getNames() {
    // With a null name, the unmodifiable alias list itself is returned; otherwise a new list is
    // built, so name "user" with aliases ["author"] gives ["user", "author"].
    if (myName == null) return myAliases;
    final List<String> names = new ArrayList<>(myAliases.size() + 1);
    names.add(myName);
    names.addAll(myAliases);
    return names;
  }

  public @Nullable String getClassName() {
    return myClassName;
  }

  public @Nullable String getParent() {
    return myParent;
  }

  public @NotNull FQN getScopeContext() {
    return myScopeContext;
  }

  public static void serialize(@NotNull RubyFactoryBotCallTypeData data, @NotNull StubOutputStream stream) throws IOException {
    // This order must match deserialize field by field; changing one side alone breaks reading of
    // stored stubs.
    stream.writeName(data.myName);
    // The count comes first so deserialize knows how many aliases to read.
    stream.writeVarInt(data.myAliases.size());
    for (String alias : data.myAliases) {
      stream.writeName(alias);
    }
    stream.writeName(data.myClassName);
    stream.writeName(data.myParent);
    FQN.Serialization.serialize(data.myScopeContext, stream);
  }

  public static @NotNull RubyFactoryBotCallTypeData deserialize(@NotNull StubInputStream stream) throws IOException {
    final String name = stream.readNameString();
    final int count = stream.readVarInt();
    final List<String> aliases = new ArrayList<>(count);
    for (int i = 0; i < count; i++) {
      // Aliases pass through the constructor again, so any null read here is dropped.
      aliases.add(stream.readNameString());
    }
    final String className = stream.readNameString();
    final String parent = stream.readNameString();
    final FQN scopeContext = FQN.Serialization.deserialize(stream);
    return new RubyFactoryBotCallTypeData(name, aliases, className, parent, scopeContext);
  }
}
