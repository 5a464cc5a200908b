/*
 * Collects the global variable declarations of a global-variable holder, either from its stub when
 * one is given or by visiting its PSI children. The visitor keeps only occurrences that
 * RubyPsiUtil reports as declarations and does not enter nested holders.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.utils;

import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RGlobalVarHolder;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RGlobalVariable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RGlobalVarHolderUtil {

  private RGlobalVarHolderUtil() {
  }

  @NotNull
  public static List<RGlobalVariable> collectGlobalVarDeclarations(RGlobalVarHolder holder, StubElement stub) {
    final ArrayList<RGlobalVariable> list = new ArrayList<RGlobalVariable>();

    if (stub != null) {
      // The stub path takes stored elements as they are, without the isDeclaration check used in
      // the PSI walk.
      RHolderUtil.collectStubElements(RGlobalVariable.class, RGlobalVarHolder.class,  list,  stub);
    } else {
      //here we can really collect declarations
      final RubyElementVisitor myVisitor = new RubyElementVisitor (){
        @Override
        public void visitRGlobalVariable(RGlobalVariable rGlobalVariable) {
          if (RubyPsiUtil.isDeclaration(rGlobalVariable)){
            // Plain reads of a global are skipped, so a global that is only read never appears in
            // the result.
            RHolderUtil.addDeclaration(list, rGlobalVariable);
          }
        }

        @Override
        public void visitElement(PsiElement element) {
          // A nested global-variable holder owns its own declarations, so its subtree is skipped.
          if (element instanceof RGlobalVarHolder) return;
          else element.acceptChildren(this);
        }
      };
      holder.acceptChildren(myVisitor);
    }
    return list;
  }
}
