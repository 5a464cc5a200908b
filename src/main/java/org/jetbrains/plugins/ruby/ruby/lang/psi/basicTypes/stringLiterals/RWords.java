/*
 * Splits a string literal's second PSI content element, once trimmed, on runs of whitespace to
 * produce words.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals;

import com.intellij.psi.PsiElement;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface RWords extends RStringLiteral {

  @NotNull
  default List<String> getWords() {
      List<PsiElement> content = getPsiContent();
      // Fewer than three content elements yields an empty list.
      if (content.size() <= 2) {
          return Collections.emptyList();
      }
      String rawData = content.get(1).getText().trim();
      return Arrays.asList(rawData.split("\\s+"));
  }
}
