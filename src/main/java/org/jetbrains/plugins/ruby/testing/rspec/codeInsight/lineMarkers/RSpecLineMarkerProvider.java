/*
 * Adds method-separator line markers to RSpec specs. When the IDE's method-separator setting is
 * on, every Ruby PSI element goes to the shared Ruby separator routine, with this provider passed
 * in as the separator provider; otherwise no marker is returned.
 */
package org.jetbrains.plugins.ruby.testing.rspec.codeInsight.lineMarkers;

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzerSettings;
import com.intellij.codeInsight.daemon.LineMarkerInfo;
import com.intellij.codeInsight.daemon.LineMarkerProvider;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.lineMarkers.RubyLineMarkerProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.lineMarkers.RubyLineSeparatorProvider;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.testing.rspec.RSpecUtil;

public class RSpecLineMarkerProvider implements LineMarkerProvider, RubyLineSeparatorProvider {
  public LineMarkerInfo getLineMarkerInfo(@NotNull PsiElement element) {
    if (DaemonCodeAnalyzerSettings.getInstance().SHOW_METHOD_SEPARATORS && element instanceof RPsiElement) {
      return RubyLineMarkerProvider.getLineSeparator(this, element);
    }
    return null;
  }

  @Override
  public boolean isSeparatorAllowed(PsiElement element) {
    // Only block calls qualify: examples, disabled examples, before/after hooks and example
    // groups. Any other element, including a call written without a block, gets no separator.
    if (element instanceof RBlockCall) {
      RBlockCall blockCall = (RBlockCall)element;
      return RSpecUtil.isExampleCall(blockCall) ||
             RSpecUtil.isDisabledExampleCall(blockCall) ||
             RSpecUtil.isExampleBeforeAfterCall(blockCall) ||
             RSpecUtil.isExampleGroupCall(blockCall);
    }
    return false;
  }
}
