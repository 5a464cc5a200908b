/*
 * Registers call types for the block-taking DSL methods of Shoulda, Minitest and RSpec tests with
 * the Ruby call type registry. Grouping calls get a call type whose
 * isClosureStatementsInsideCodeBlock returns false. Leaf and setup or teardown calls get a plain
 * EmptyCallType unless they are listed as ignored.
 */
package org.jetbrains.plugins.ruby.testing;

import com.google.common.collect.ImmutableSet;
import com.intellij.util.containers.ContainerUtil;

import java.util.Set;

import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.EmptyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypeProvider;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypeRegistry;
import org.jetbrains.plugins.ruby.testing.rspec.RSpecUtil;
import org.jetbrains.plugins.ruby.testing.shoulda.ShouldaUtil;
import org.jetbrains.plugins.ruby.testing.testunit.runConfigurations.TestUnitUtil;

public class TestsDSLCallTypeProvider implements RubyCallTypeProvider {

  private static final Set<String> GROUP_CALL_NAMES =
    ImmutableSet.<String>builder()
      .add(ShouldaUtil.GROUP_CALLS_SHORT_NAMES)
      .addAll(TestUnitUtil.MINITEST_GROUP_CALL_SHORT_NAMES)
      .addAll(RSpecUtil.CLASS_CONTEXT_CALLS)
      .build();

  private static final Set<String> LEAF_CALL_NAMES =
    ImmutableSet.<String>builder()
      .addAll(ShouldaUtil.TEST_SETUP_TEARDOWN_CALLS_SHORT_NAMES)
      .addAll(TestUnitUtil.TEST_SETUP_TEARDOWN_CALLS_SHORT_NAMES)
      .addAll(TestUnitUtil.MINITEST_INSTANCE_CONTEXT_CALLS_SHORT_NAMES)
      .addAll(RSpecUtil.INSTANCE_CONTEXT_CALLS)
      .build();

  /**
   * A leaf name in this set gets no call type from this provider.
   */
  private static final Set<String> IGNORED_CALL_NAMES = ImmutableSet.of("let", "let!", "subject", "test", "setup", "teardown");

  @Override
  public void registerCallTypes(RubyCallTypeRegistry registry) {
    for (String shortName : GROUP_CALL_NAMES) {
      registry.registerCallType(new EmptyCallType(shortName) {
        @Override
        public boolean isClosureStatementsInsideCodeBlock() {
          return false;
        }
      });
    }

    // Filtering applies only to leaf names; the group loop above does not consult
    // IGNORED_CALL_NAMES, so a group name listed there is still registered.
    for (String shortName : ContainerUtil.filter(LEAF_CALL_NAMES, name -> !IGNORED_CALL_NAMES.contains(name))) {
      registry.registerCallType(new EmptyCallType(shortName));
    }
  }
}
