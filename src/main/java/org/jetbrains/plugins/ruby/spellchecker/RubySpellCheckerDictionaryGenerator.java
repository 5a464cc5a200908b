/*
 * Collects words for the "ruby" spellchecker dictionary by walking each Ruby PSI file and passing
 * names to the base generator's process method together with the caller's seenNames set. Class and
 * module names, method names and arguments, alias statements and symbols are always passed;
 * constants and global variables only at their declarations. Files that are not Ruby files are
 * skipped. Each visitor override calls super after processing so nested elements are still
 * visited.
 */
package org.jetbrains.plugins.ruby.spellchecker;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.spellchecker.generator.SpellCheckerDictionaryGenerator;

import java.util.HashSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RAliasStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgument;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RSingletonMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RGlobalVariable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyRecursiveElementVisitor;

public class RubySpellCheckerDictionaryGenerator extends SpellCheckerDictionaryGenerator {
  /**
   * Also used by the dictionaries action as the dictionary name under which Ruby SDK roots are
   * registered.
   */
  final static String RUBY_DIC_NAME = "ruby";

  public RubySpellCheckerDictionaryGenerator(Project project, String dictOutputFolder) {
    super(project, dictOutputFolder, RUBY_DIC_NAME);
  }

  /**
   * seenNames comes from the base generator and is handed unchanged to every process call made for
   * this file.
   */
  @Override
  protected void processFile(PsiFile file, final HashSet<String> seenNames) {
    if (!(file instanceof RFile)) return;

    file.accept(new RubyRecursiveElementVisitor() {

      @Override
      public void visitRClass(RClass rClass) {
        process(rClass.getClassName(), seenNames);
        super.visitRClass(rClass);
      }

      @Override
      public void visitRModule(RModule rModule) {
        process(rModule.getModuleName(), seenNames);
        super.visitRModule(rModule);
      }

      @Override
      public void visitRMethod(RMethod rMethod) {
        extractNames(rMethod, seenNames);
        super.visitRMethod(rMethod);
      }

      @Override
      public void visitRSingletonMethod(RSingletonMethod rsMethod) {
        extractNames(rsMethod, seenNames);
        super.visitRSingletonMethod(rsMethod);
      }

      @Override
      public void visitRConstant(RConstant rConstant) {
        // Only declaration sites are passed, so usages of a constant elsewhere add no words;
        // global variables below follow the same rule.
        if (RubyPsiUtil.isDeclaration(rConstant)) {
          process(rConstant, seenNames);
        }
        super.visitRConstant(rConstant);
      }

      @Override
      public void visitRGlobalVariable(RGlobalVariable rGlobalVariable) {
        if (RubyPsiUtil.isDeclaration(rGlobalVariable)) {
          process(rGlobalVariable, seenNames);
        }
        super.visitRGlobalVariable(rGlobalVariable);
      }

      @Override
      public void visitRAliasStatement(RAliasStatement rAliasStatement) {
        process(rAliasStatement, seenNames);
        super.visitRAliasStatement(rAliasStatement);
      }

      @Override
      public void visitRSymbol(RSymbol rSymbol) {
        process(rSymbol, seenNames);
        super.visitRSymbol(rSymbol);
      }
    });
  }

  /**
   * Both plain and singleton method visits route here, so each method contributes its name and
   * every argument. The name is also printed to standard error.
   */
  private void extractNames(@NotNull final RMethod rMethod, @NotNull final HashSet<String> seenNames) {
    System.err.println(rMethod.getName());
    // The method-name element must have at least one child; only its first child is passed to
    // process.
    process(rMethod.getMethodName().getChildren()[0], seenNames);
    for (RArgument arg : rMethod.getArguments()) {
      process(arg, seenNames);
    }
  }
}
