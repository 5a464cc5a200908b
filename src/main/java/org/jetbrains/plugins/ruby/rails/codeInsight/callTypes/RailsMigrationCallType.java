/*
 * Recognizes versioned migration superclass expressions such as ActiveRecord::Migration[5.2] and
 * maps each one to a compatibility class name. isCompatible accepts a call only when its receiver
 * is named ActiveRecord, it is an array-indexing form, and getVersion can parse its single
 * argument. getCallData then reuses getVersion to build a name like
 * ActiveRecord::Migration::Compatibility::V5_2.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.callTypes;

import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RArrayIndexing;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.ClassModuleCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypeRegistry;

public final class RailsMigrationCallType extends ClassModuleCallType {
  public static final RubyCallType<List<FQN>> INSTANCE = new RailsMigrationCallType();

  private static final String ACTIVE_RECORD_MIGRATION = "ActiveRecord::Migration";
  private static final String ACTIVE_RECORD_MIGRATION_COMPATIBILITY = "ActiveRecord::Migration::Compatibility";
  /**
   * Exactly one digit on each side of the dot: "5.2" matches, while "5.10", "10.0" and "6" do not.
   */
  private static final Pattern ARGUMENT_PATTERN = Pattern.compile("^(\\d)\\.(\\d)$");

  private RailsMigrationCallType() {
    super("Migration", "<error>");
  }

  @NotNull
  @Override
  public String getUniqueName() {
    return "ActiveRecord::Migration[]";
  }

  @Override
  public boolean isCompatible(@NotNull RPossibleCall possibleCall) {
    return RubyCallTypeRegistry.hasReceiverWithName(possibleCall, "ActiveRecord")
           && possibleCall instanceof RArrayIndexing
           && getVersion(possibleCall) != null;
  }

  @NotNull
  @Override
  public List<FQN> getCallData(@NotNull RPossibleCall call) {
    // Expects a call that isCompatible accepted, so getVersion yields a value; for argument 5.2
    // the result is ActiveRecord::Migration::Compatibility::V5_2.
    return Collections.singletonList(FQN.of(ACTIVE_RECORD_MIGRATION_COMPATIBILITY + "::" + getVersion(call)));
  }

  @Override
  public boolean canBeArrayIndexing() {
    // isCompatible requires an RArrayIndexing, so this type must be offered indexing expressions.
    return true;
  }

  @Nullable
  private static String getVersion(@NotNull RPossibleCall call) {
    // Both Migration[] and Migration[5, 2] fail here and are rejected.
    if (call.getArguments().size() != 1) {
      return null;
    }

    String argument = call.getArguments().get(0).getText();
    Matcher matcher = ARGUMENT_PATTERN.matcher(argument);
    if (!matcher.matches()) {
      return null;
    }

    // The whole-text match is rewritten with its two digit groups, so "5.2" becomes "V5_2".
    return matcher.replaceAll("V$1_$2");
  }

}
