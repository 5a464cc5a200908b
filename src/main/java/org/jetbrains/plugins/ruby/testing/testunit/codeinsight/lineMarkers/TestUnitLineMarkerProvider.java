/*
 * Draws method separators in Ruby files that use Test::Unit. getLineMarkerInfo acts only when the
 * IDE's "show method separators" setting is on and the element is a Ruby PSI element. It then
 * delegates to RubyLineMarkerProvider.getLineSeparator and passes this object as the separator
 * provider. isSeparatorAllowed accepts method definitions, and block calls only when TestUnitUtil
 * recognises them as test closures.
 */
package org.jetbrains.plugins.ruby.testing.testunit.codeinsight.lineMarkers;

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzerSettings;
import com.intellij.codeInsight.daemon.LineMarkerInfo;
import com.intellij.codeInsight.daemon.LineMarkerProvider;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.lineMarkers.RubyLineMarkerProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.lineMarkers.RubyLineSeparatorProvider;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.testing.testunit.runConfigurations.TestUnitUtil;

public class TestUnitLineMarkerProvider implements LineMarkerProvider, RubyLineSeparatorProvider {

  public LineMarkerInfo getLineMarkerInfo(@NotNull final PsiElement element) {
    // Returning null here means no marker for this element, including every non-Ruby element.
    if (DaemonCodeAnalyzerSettings.getInstance().SHOW_METHOD_SEPARATORS && element instanceof RPsiElement) {
      return RubyLineMarkerProvider.getLineSeparator(this, element);
    }

    return null;
  }

  public boolean isSeparatorAllowed(PsiElement element) {
    if (element instanceof RMethod) {
      return true;
    }
    // A block call such as a test closure counts like a method; any other block call gets no
    // separator.
    if (element instanceof RBlockCall) {
      return TestUnitUtil.isTestClosureCall((RBlockCall) element);
    }
    return false;
  }
}
