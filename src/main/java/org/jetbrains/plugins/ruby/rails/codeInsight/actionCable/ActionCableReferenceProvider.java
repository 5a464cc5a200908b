/*
 * Gives JavaScript string literals in Rails 5 apps a reference into Ruby Action Cable channel
 * code. A literal with any upper-case character is read as a qualified channel name and linked to
 * that channel's class. An all-lower-case literal inside a call whose callee text is "@perform" is
 * read as an action name. The code climbs to the enclosing "App.cable.subscriptions.create" call,
 * takes its first argument as the channel name, and links the literal to the channel method with
 * the same name. Every other literal gets no references.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.actionCable;

import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ProcessingContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.rails.model.RailsChannel;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;

public class ActionCableReferenceProvider extends PsiReferenceProvider {
  /**
   * A single shared empty array, returned on every path that finds nothing.
   */
  private static final PsiReference[] NO_REFERENCES = PsiReference.EMPTY_ARRAY;

  @Override
  @NotNull
  public PsiReference[] getReferencesByElement(@NotNull PsiElement element, @NotNull ProcessingContext context) {
    if (element instanceof JSLiteralExpression) {
      PsiFile psiFile = element.getContainingFile();
      VirtualFile file = psiFile != null ? psiFile.getVirtualFile() : null;
      RailsApp app = file != null ? RailsApp.fromFile(element.getProject(), file) : null;
      // Literals with no backing virtual file, or outside a Rails 5 app, leave app null or
      // unsupported and fall through to the empty result.
      if (app != null && app.isRails5App()) {
        JSLiteralExpression literal = (JSLiteralExpression)element;
        String literalValue = literal.getStringValue();
        if (literalValue == null) {
          return NO_REFERENCES;
        }
        // Upper case marks a channel name, so "ChatChannel" takes this branch and "speak" takes
        // the else branch. The reference is built even when no channel matches, with a null
        // target.
        if (StringUtil.hasUpperCaseChar(literalValue)) {
          RailsChannel channel = RailsChannel.fromQualifiedName(ModuleUtilCore.findModuleForPsiElement(psiFile), literalValue);
          PsiReference[] references = {new ActionCableReference(literal, channel != null ?channel.getRClass() : null)};
          return references;
        } else {
          // param string for @perform action?
          JSCallExpression actionCall = PsiTreeUtil.getParentOfType(literal, JSCallExpression.class);
          // The literal must sit inside a call whose callee text is exactly "@perform", for
          // example the argument in @perform "speak".
          if (actionCall != null && actionCall.getFirstChild().getText().equals("@perform")) {
            JSCallExpression subscriptionCall = actionCall;
            // The search starts from the parent of the @perform call so that call is never tested
            // itself. It climbs one enclosing call at a time until a callee starts with the
            // subscription-create prefix or the tree runs out.
            do {
              subscriptionCall = PsiTreeUtil.getParentOfType(subscriptionCall.getParent(), JSCallExpression.class);
            } while (subscriptionCall != null && !subscriptionCall.getFirstChild().getText().startsWith("App.cable.subscriptions.create"));

            // Only a literal first argument can name the channel; a variable or an empty argument
            // list yields no reference.
            if (subscriptionCall != null && subscriptionCall.getArguments().length > 0 && subscriptionCall.getArguments()[0] instanceof JSLiteralExpression) {
              JSLiteralExpression channelLiteral = (JSLiteralExpression)subscriptionCall.getArguments()[0];
              String channelLiteralValue = channelLiteral.getStringValue();
              if (channelLiteralValue == null) {
                return NO_REFERENCES;
              }
              RailsChannel channel = RailsChannel.fromQualifiedName(ModuleUtilCore.findModuleForPsiElement(psiFile), channelLiteralValue);
              if (channel != null) {
                RClass rClass = channel.getRClass();

                // The first method whose name equals the literal wins. If none matches, control
                // falls through to the empty result.
                for (RMethod method : rClass.getMethods_2()) {
                  String method_name = method.getName();
                  if (method_name != null && method_name.equals(literalValue)) {
                    PsiReference[] references = {new ActionCableReference(literal, method)};
                    return references;
                  }
                }
              }
            }

          }
        }
      }
    }
    return NO_REFERENCES;
  }
}
