/*
 * Stores an optional block ordinal for a Ruby line breakpoint, where null, the starting value,
 * means no ordinal is set. getState returns the object itself, and loadState copies the ordinal
 * from a loaded state.
 */
package org.jetbrains.plugins.ruby.ruby.debugger.breakpoints;

import com.intellij.util.xmlb.annotations.Attribute;
import com.intellij.util.xmlb.annotations.OptionTag;
import com.intellij.xdebugger.breakpoints.XBreakpointProperties;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RubyLineBreakpointProperties extends XBreakpointProperties<RubyLineBreakpointProperties> {

  @Attribute private Integer myBlockOrdinal = null;

  public RubyLineBreakpointProperties() {
  }

  @OptionTag("block-ordinal")
  public Integer getBlockOrdinal() {
    return myBlockOrdinal;
  }

  public void setBlockOrdinal(@Nullable Integer blockOrdinal) {
    myBlockOrdinal = blockOrdinal;
  }

  @Nullable
  @Override
  public RubyLineBreakpointProperties getState() {
    return this;
  }

  @Override
  public void loadState(@NotNull RubyLineBreakpointProperties state) {
    // Only the ordinal is copied, so a null in the loaded state clears any ordinal already set.
    myBlockOrdinal = state.myBlockOrdinal;
  }

}
