/*
 * Gathers the class and instance variables that belong to a field holder. If a stub is given it
 * reads them from the stub; otherwise it walks the holder's PSI children with a visitor. The walk
 * keeps the first declaration of each variable text, plus the first usage of any text that is
 * never declared, so each distinct field text appears once.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.utils;

import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RFieldHolder;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RClassVariable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RField;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RInstanceVariable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RFieldHolderUtil {

  private RFieldHolderUtil () {
  }

  @NotNull
  public static <E> List<RField> collectFieldDeclarations(RFieldHolder holder, StubElement<? extends E> stub) {
    final List<RField> list = new ArrayList<RField>();

    if (stub != null) {
      // The stub path does no declaration-versus-usage filtering here; it passes RFieldHolder as
      // the holder type alongside the element class.
      RHolderUtil.collectStubElements(RField.class, RFieldHolder.class,  list,  stub);
    } else {
      //here we can really collect declarations
      final HashMap<String, RField> declarations = new HashMap<String, RField>();
      final HashMap<String, RField> usages = new HashMap<String, RField>();
      final RubyElementVisitor fieldVisitor = new RubyElementVisitor (){

        @Override
        public void visitRClassVariable(RClassVariable rClassVariable) {
          processField(rClassVariable);
        }

        @Override
        public void visitRInstanceVariable(RInstanceVariable rInstanceVariable) {
          processField(rInstanceVariable);
        }

        private void processField(RField field) {
          final String text = field.getText();
          // Once a text has a declaration, later occurrences are ignored, so the first declaration
          // in visiting order wins; a usage seen earlier stays in usages and is dropped at the
          // end.
          if (declarations.containsKey(text)){
            return;
          }
          if (RubyPsiUtil.isDeclaration(field)){
            declarations.put(text, field);
          }else{
            if (!usages.containsKey(text)){
              usages.put(text, field);
            }
          }
        }

        @Override
        public void visitElement(PsiElement element) {
          // Fields inside a nested holder belong to that holder, so the walk stops there instead
          // of descending.
          if (element instanceof RFieldHolder) return;
          else element.acceptChildren(this);
        }
      };

      holder.acceptChildren(fieldVisitor);
      // Both maps are HashMaps, so the result is not in source order.
      list.addAll(declarations.values());
      for (Map.Entry<String, RField> entry : usages.entrySet()) {
        // For example, if @a is read and later assigned, both maps hold @a, and only the
        // declaration is returned.
        if (!declarations.containsKey(entry.getKey())){
          list.add(entry.getValue());
        }
      }
    }
    return list;
  }
}
