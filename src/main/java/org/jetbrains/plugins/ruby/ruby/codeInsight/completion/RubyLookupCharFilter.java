/*
 * Controls how a typed colon affects the completion popup in Ruby files. With an empty prefix the
 * colon extends the prefix; otherwise it closes the popup. Returning null leaves other characters
 * and files to other filters.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.completion;

import com.intellij.codeInsight.lookup.CharFilter;
import com.intellij.codeInsight.lookup.Lookup;
import com.intellij.psi.PsiFile;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;

public class RubyLookupCharFilter extends CharFilter {
  public Result acceptChar(char c, int prefixLength, Lookup lookup) {
    PsiFile file = lookup.getPsiFile();
    if (c == ':' && file instanceof RFile) {
      return prefixLength == 0 ? Result.ADD_TO_PREFIX : Result.HIDE_LOOKUP;
    }
    return null;
  }
}
