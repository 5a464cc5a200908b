/*
 * Reports hash keys that occur more than once, in hash literals, in pairs passed as call arguments
 * and in indexing expressions that RubyHashUtil.checkSyntax classifies as array, pair or list
 * shaped. Literal, pair and list forms go through a HashChecker: one pass counts every key by its
 * text, a second pass reports each key whose count exceeds one, so every copy of a duplicate is
 * marked. Call arguments are instead scanned backwards with a set, so only the earlier copies are
 * marked. Every report carries RubyRemoveHashKeyFix.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.hash;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspection;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RArrayIndexing;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssocList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.RAssocKey;

public class RubyDuplicatedKeysInHashInspection extends RubyInspection {

  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, final boolean onTheFly) {
    return new DuplicateKeysInHashVisitor(holder);
  }

  private static class DuplicateKeysInHashVisitor extends RubyInspectionVisitor {
    DuplicateKeysInHashVisitor(final ProblemsHolder holder) {
      super(holder);
    }

    @Override
    public void visitRAssocList(final RAssocList rAssocList) {
      checkAssocList(rAssocList.getElements());
    }

    @Override
    public void visitRListOfExpressions(final RListOfExpressions rListOfExpressions) {
      if (rListOfExpressions == null) return;
      // only argument lists inside a call are checked
      if (PsiTreeUtil.getParentOfType(rListOfExpressions, RCall.class, true) == null ) return;

      // Names already seen while walking from the last child to the first; e.g. f(a: 1, b: 2, a:
      // 3) adds a, then b, then fails on a: 1, so the earlier pair is reported and the last one
      // kept.
      final Set<String> notDuplicates = new HashSet<String>();

      PsiElement element = rListOfExpressions.getLastChild();
      while(element != null) {
        if (element instanceof RAssoc) {
          final RPsiElement key = ((RAssoc)element).getKey();
          if (key != null) {
            // Only symbol and new-style keys are compared, by name; literal keys in argument lists
            // are ignored.
            if (key instanceof RSymbol || key instanceof RAssocKey) {
              if(!notDuplicates.add(key.getName())) {
                registerProblemWithFixes((RAssoc)element);
              }
            }
          }
        }
        element = element.getPrevSibling();
      }
    }

    @Override
    public void visitRArrayIndexing(final RArrayIndexing arrayIndexing) {
      // States other than the three below are not checked here; the syntax-error states are
      // reported by RubyHashKeysTypesInspection.
      final RubyHashType state = RubyHashUtil.checkSyntax(arrayIndexing);
      switch (state){
        case ARRAY_TYPE: {
          checkArray(arrayIndexing.getIndexes());
          break;
        }
        case ASSOC_TYPE: {
          checkAssocList(arrayIndexing.getIndexes());
          break;
        }
        case LIST_TYPE: {
          checkList(arrayIndexing.getIndexes());
          break;
        }
      }
    }


    /**
     * Treats even positions as keys and odd ones as values, e.g. [a, 1, b, 2, a, 3] counts a twice
     * and b once, and both a's are reported.
     */
    private void checkList(final List<RPsiElement> indexes) {
      HashChecker checker = new HashChecker(false);

      for (int i = 0 ; i < indexes.size() ; i += 2) {
        final RPsiElement element = indexes.get(i);
        checker.acceptElement(element);
      }

      for (int i = 0 ; i < indexes.size() ; i += 2) {
        RPsiElement element = indexes.get(i);
        if (checker.checkElementCount(element)) registerProblemWithFixes(element);
      }
    }

    private void checkAssocList(final List<RPsiElement> indexes) {
      // we'll use assoc checker for visitRAssocList and visitArrayIndexing
      // to check all types of hashs
      HashChecker checker = new HashChecker(true);

      // A pair without a key passes null, which matches no checker and is neither counted nor
      // reported.
      for (RPsiElement element : indexes) {
        if (element instanceof RAssoc) {
          checker.acceptElement(((RAssoc) element).getKey());
        }
      }

      for (RPsiElement element : indexes) {
        if (element instanceof RAssoc) {
          RPsiElement key = ((RAssoc) element).getKey();
          if (checker.checkElementCount(key)) registerProblemWithFixes(key);
        }
      }
    }

    private void checkArray(final List<RPsiElement> indexes) {
      HashChecker checker = new HashChecker(false);
      // Keys are taken from the elements by RubyHashUtil.collectKeysFromArray before the same
      // count-then-report passes.
      final List<RPsiElement> elements = RubyHashUtil.collectKeysFromArray(indexes, false);
      for(RPsiElement element: elements) {
        checker.acceptElement(element);
      }
      for(RPsiElement element: elements) {
        if (checker.checkElementCount(element)) registerProblemWithFixes(element);
      }
    }

    /**
     * Marks the given key or pair with the shared duplicate-key message and a key-removal fix.
     */
    private void registerProblemWithFixes(final RPsiElement element) {
      registerProblem(element, RBundle.message("inspection.duplicated.keys.in.hash.msg"), new RubyRemoveHashKeyFix());
    }
  }

  // inner class for checking keys of hash.
  // it counts all hash keys in a first pass and reports keys met more than once in a second pass.
  // there are two modes : for 'Assoc' list and for ArrayIndexing list
  // in first mode we can encounter literals, symbols and assoc keys, in second only literals and symbols
  private final static class HashChecker {

    /**
     * One counter per key kind; a literal and a symbol with the same text fall into different maps
     * and never count as duplicates of each other.
     */
    private final List<? extends RubyHashTypeChecker> checkerList;

    HashChecker(boolean assocNode) {
      List<RubyHashTypeChecker> checkerList = new ArrayList<RubyHashTypeChecker>();
      checkerList.add(new RubyHashTypeChecker() {
          public boolean isInstance(RPsiElement element) {
            return element instanceof RLiteral;
          }

          public String getElementText(RPsiElement element) {
             return ((RLiteral)element).getContent();
          }
      });
      // In pair mode symbols and new-style keys share one map, so :a => 1 and a: 2 collide when
      // the symbol's content text equals the key's name.
      if (assocNode) {
        checkerList.add(new RubyHashTypeChecker() {
            public boolean isInstance(RPsiElement element) {
              return element instanceof RSymbol || element instanceof RAssocKey;
            }

            public String getElementText(final RPsiElement element) {
              if (element instanceof RSymbol)
                return ((RSymbol)element).getContent().getText();
              else
                return element.getName();
            }
        });
      } else {
        checkerList.add(new RubyHashTypeChecker() {
          public boolean isInstance(RPsiElement element) {
            return element instanceof RSymbol;
          }

          public String getElementText(RPsiElement element) {
             return ((RSymbol)element).getContent().getText();
          }
      });
      }
      this.checkerList = checkerList;
    }

    // returns 'true' if element was accepted 
    public boolean acceptElement(RPsiElement element) {
      boolean accepted = false;
      for (RubyHashTypeChecker checker : checkerList) {
        if (checker.isInstance(element)) {
          checker.put(element);
          accepted = true;
        }
      }
      return accepted;
    }

    // returns 'true' if element became duplicated
    public boolean checkElementCount(RPsiElement element) {
      // Only the first matching checker's count is used; an element no checker accepts yields
      // false.
      for (RubyHashTypeChecker checker : checkerList) {
        if (checker.isInstance(element)) return checker.get(element) > 1;
      }
      return false;
    }
  }

}
