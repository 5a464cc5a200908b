/*
 * Reports dot calls that resolve to an ActiveRecord dynamic finder whose name does not start with
 * "find_by_". The class only holds a static check and cannot be instantiated.
 */
package org.jetbrains.plugins.ruby.rails.inspections.rails3.deprecations;

import com.intellij.psi.PsiReference;

import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.codeInsight.ActiveRecordType;
import org.jetbrains.plugins.ruby.rails.inspections.rails3.Rails3DeprecatedVisitor;
import org.jetbrains.plugins.ruby.ruby.codeInsight.references.RPsiPolyVariantReference;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.ResolveUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RDotReference;

public class ActiveRecordDeprecations {

  private ActiveRecordDeprecations() {
  }

  /**
   * Only poly-variant references are resolved. A finder such as "find_all_by_name" is reported
   * with "5.0" as the message argument, while "find_by_name" is not. Any symbol that is not a
   * dynamic finder gives a null name and is skipped.
   */
  public static void checkActiveRecord(final Rails3DeprecatedVisitor visitor, final RDotReference dot) {
    final PsiReference reference = dot.getReference();
    if (reference instanceof RPsiPolyVariantReference) {
      Symbol symbol = ResolveUtil.resolveToSymbolWithCaching(reference);
      String symbolName = symbol instanceof ActiveRecordType.DynamicFinder ? symbol.getName() : null;
      if (symbolName != null && !symbolName.startsWith("find_by_")) {
        visitor.registerProblem(dot, RBundle.message("inspection.rails4.dynamic.finders", "5.0"));
      }
    }
  }
}
