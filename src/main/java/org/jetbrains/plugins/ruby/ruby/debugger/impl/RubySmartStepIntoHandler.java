/*
 * Supplies the Ruby debugger's smart-step-into targets. It asks the current Ruby stack frame for
 * step variants on a pooled thread, then trims and filters them. It maps the rest to source
 * elements through RubyLocationMapper. computeStepIntoVariants offers these variants only while
 * the smart-step setting is on. startStepInto reports the session as resumed and then tells the
 * process to step into the chosen variant's id.
 */
package org.jetbrains.plugins.ruby.ruby.debugger.impl;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.frame.XStackFrame;
import com.intellij.xdebugger.stepping.XSmartStepIntoHandler;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.debugger.settings.RubyDebuggerSettings;
import org.rubyforge.debugcommons.model.RubyStepVariant;

public class RubySmartStepIntoHandler extends XSmartStepIntoHandler<RubySmartStepIntoVariant> {
  @NotNull private final RubyDebugProcess myProcess;
  @NotNull private final XDebugSession mySession;

  public RubySmartStepIntoHandler(@NotNull RubyDebugProcess process) {
    myProcess = process;
    mySession = myProcess.getSession();
  }

  @Override
  @NotNull
  public List<RubySmartStepIntoVariant> computeSmartStepVariants(@NotNull XSourcePosition position) {
    final XStackFrame frame = mySession.getCurrentStackFrame();
    // A null or non-Ruby frame fails the instanceof test, so no variants are offered.
    if (!(frame instanceof RubyStackFrame)) return Collections.emptyList();
    final RubyStackFrame rubyFrame = (RubyStackFrame)frame;

    // The frame query runs on a pooled thread, and get() blocks this call until it finishes; an
    // interruption or an exception thrown by the query yields an empty list.
    final Future<List<RubyStepVariant>> future = ApplicationManager.getApplication().executeOnPooledThread(rubyFrame::getSmartStepIntoVariants);
    List<RubyStepVariant> variants;
    try {
      variants = future.get();
    } catch (InterruptedException | ExecutionException e) {
      return Collections.emptyList();
    }
    if (variants == null) {
      return Collections.emptyList();

    }
    // drop the first variant when the frame cannot step from its suspension stack
    if (rubyFrame.myIsUnableToStepSuspensionStack && !variants.isEmpty()) {
      // Only the first entry is skipped, so for example [a, b, c] becomes [b, c]; an empty list is
      // left alone.
      variants = variants.subList(1, variants.size());
    }
    // Variants whose text is exactly "to_s" are removed from the popup.
    variants = ContainerUtil.filter(variants, v -> !"to_s".equals(v.getText()));
    // The position check comes after the fetch, so a non-Ruby position discards the variants
    // already fetched.
    if (!(position instanceof RubySourcePosition)) return Collections.emptyList();
    RubySourcePosition rubySourcePosition = (RubySourcePosition)position;

    // The mapper works on the position's line and file and pairs the filtered variants with source
    // elements, and a null result becomes an empty list.
    List<RubySmartStepIntoVariant> answer = new RubyLocationMapper(position.getLine(), position.getFile(), mySession.getProject()).
      getStepVariantsElements(rubySourcePosition.getLocation(), variants);
    if (answer == null) return Collections.emptyList();

    return answer;
  }

  @Override
  @NotNull
  public Promise<List<RubySmartStepIntoVariant>> computeStepIntoVariants(@NotNull XSourcePosition position) {
    if (RubyDebuggerSettings.getInstance().getState().isPerformSmartStepInto()) {
      return computeSmartStepVariantsAsync(position);
    }
    else {
      // With smart step turned off in the settings, the promise is rejected instead of offering
      // variants.
      return Promises.rejectedPromise();
    }
  }

  @Override
  public void startStepInto(@NotNull RubySmartStepIntoVariant smartStepIntoVariant) {
    mySession.sessionResumed();
    myProcess.startSmartStepInto(smartStepIntoVariant.getId());
  }

  @NotNull
  @Override
  public String getPopupTitle(@NotNull XSourcePosition position) {
    return RBundle.message("ruby.debugger.smart.step.into.title");
  }
}
