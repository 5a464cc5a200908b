/*
 * Gathers the constants declared directly inside a holder. Given a stub, it reads the constant
 * stub children. Without one, it walks the PSI tree with a visitor that skips nested holders. Each
 * call returns a new list, empty when nothing qualifies.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.utils;

import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RConstantHolder;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RColonReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RTopConstReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RConstantHolderUtil {
  private RConstantHolderUtil() {
  }

  @NotNull
  public static <E> List<RConstant> collectConstantDeclarations(RConstantHolder holder,
                                                                StubElement<? extends E> greenStub) {
    final List<RConstant> list = new ArrayList<>();
    if (greenStub != null) {
      // Only immediate CONSTANT stub children are examined, and only those reporting isDeclaration
      // are kept.
      for (RConstant child : greenStub.getChildrenByType(RubyStubElementTypes.CONSTANT, new RConstant[0])) {
        if (child.isDeclaration()) {
          list.add(child);
        }
      }
    }
    else {
      RubyElementVisitor myVisitor = new RubyElementVisitor() {
        @Override
        public void visitRConstant(final RConstant m) {
          // A constant counts if it is itself a declaration, or if its parent colon or top-level
          // constant reference is. For example, in `A::B = 1` the reference is the declaration, so
          // B is added.
          if (RubyPsiUtil.isDeclaration(m) ||
              (((m.getParent() instanceof RColonReference) ||
                (m.getParent() instanceof RTopConstReference)) &&
               RubyPsiUtil.isDeclaration(m.getParent()))
            ) {
            RHolderUtil.addDeclaration(list, m);
          }
        }

        @Override
        public void visitElement(PsiElement element) {
          // Nested holders such as inner classes own their constants, so the walk does not descend
          // into them. The holder itself is never tested here because traversal starts at its
          // children.
          if (element instanceof RConstantHolder) {
            return;
          }
          element.acceptChildren(this);
        }
      };
      holder.acceptChildren(myVisitor);
    }
    return list;
  }
}
