// Stand-in for the host platform's com.intellij.lang.LanguageASTFactory.
package com.intellij.lang;

/** The tree node factories registered per language ("lang.ast.factory"). */
public class LanguageASTFactory extends LanguageExtension<ASTFactory> {
  public static final LanguageASTFactory INSTANCE = new LanguageASTFactory();

  private LanguageASTFactory() {
    super("com.intellij.lang.ast.factory", ASTFactory.DefaultFactoryHolder.DEFAULT);
  }
}
