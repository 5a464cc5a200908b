/*
 * Shows a Ruby string in the debugger with string-style rendering, after converting its text to
 * the IDE encoding. It also lets the user jump from the value to a source location when the string
 * itself reads like a stack-trace line. computeTypeSourcePosition runs the Rails stack-trace
 * console filter over the unconverted text. If the filter yields a link to a source file, it sets
 * the navigatable's position to that file and offset.
 */
package org.jetbrains.plugins.ruby.ruby.debugger.values;

import com.intellij.execution.filters.Filter;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.XDebuggerUtil;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.frame.XNavigatable;
import com.intellij.xdebugger.frame.XValuePlace;
import com.intellij.xdebugger.frame.presentation.XStringValuePresentation;
import com.intellij.xdebugger.frame.presentation.XValuePresentation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.run.filters.RStackTraceFilter;
import org.jetbrains.plugins.ruby.ruby.debugger.RubyDebuggerSupportUtils;
import org.jetbrains.plugins.ruby.ruby.debugger.impl.RubyStackFrame;
import org.jetbrains.plugins.ruby.ruby.run.filters.OpenSrcFileHyperlinkInfo;
import org.rubyforge.debugcommons.model.RubyValue;

public class RubyStringValue extends RubyPrimitiveValue {
  public RubyStringValue(Project project,
                         XSourcePosition position,
                         RubyStackFrame frame,
                         @NotNull String name,
                         @NotNull RubyValue value,
                         boolean canEvaluate) {
    super(project, frame, position, name, value, canEvaluate);
  }

  @Override
  @NotNull
  protected XValuePresentation getPresentation(@NotNull XValuePlace place) {
    String presentationString = RubyDebuggerSupportUtils.getRubyValuePresentationString(myValue);
    presentationString = RubyDebuggerSupportUtils.convertToIdeEncoding(presentationString);

    return new XStringValuePresentation(presentationString);
  }

  @Override
  public void computeTypeSourcePosition(@NotNull XNavigatable navigatable) {
    final String value = RubyDebuggerSupportUtils.getRubyValuePresentationString(myValue);

    final RStackTraceFilter filter = new RStackTraceFilter(myProject);
    // The whole string is handed to the filter as one line whose end offset is its length; a null
    // result means no file reference was recognized, and the position is left unset.
    final Filter.Result result = filter.applyFilter(value, value.length());

    if (result == null) {
      return;
    }

    final OpenSrcFileHyperlinkInfo linkInfo = (OpenSrcFileHyperlinkInfo)result.getFirstHyperlinkInfo();
    final OpenFileDescriptor fileDescriptor = linkInfo != null ? linkInfo.getDescriptor() : null;


    if (fileDescriptor == null) {
      return;
    }

    navigatable.setSourcePosition(XDebuggerUtil.getInstance().createPositionByOffset(fileDescriptor.getFile(), fileDescriptor.getOffset()));
  }

  /**
   * Returns true for every string, though a position is set only when the filter finds a file
   * link.
   */
  @Override
  public boolean canNavigateToTypeSource() {
    return true;
  }
}
