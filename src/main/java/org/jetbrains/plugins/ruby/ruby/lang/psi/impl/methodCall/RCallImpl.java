/*
 * Stub-backed PSI element for a call whose icon, presentation, name and rename behavior depend on
 * the call type from getCallType. For alias calls the name is the first argument. For attribute
 * call types the name comes from user data stored under ATTR_CALL_NAME, and setName uses that same
 * value to find which argument to rename. Every other call is named by its command text, and its
 * receiver comes from the command element or from the enclosing class or module.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.methodCall;

import com.intellij.lang.ASTNode;
import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.IncorrectOperationException;

import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RNameUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.CallTypeWithStructurePresentation;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyAttrCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls.RCallStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RCallImpl extends RPossibleCallImpl<RCallStub> {

  /**
   * When this user data is absent, attribute calls fall back to the command text for their name,
   * and setName cannot rename them.
   */
  public static final Key<String> ATTR_CALL_NAME = new Key<String>("ATTR_ACCESSOR_NAME");

  public RCallImpl(ASTNode astNode) {
    super(astNode);
  }

  public RCallImpl(RCallStub stub) {
    super(stub, RubyStubElementTypes.CALL);
  }

  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor) visitor).visitRCall(this);
    } else {
      super.accept(visitor);
    }
  }

  @Override
  public Icon getIcon(int flags) {
    return getCallType().getIcon();
  }

  @Override
  @Nullable
  public RPsiElement getReceiver() {
    final PsiElement command = getPsiCommand();
    // When the command element is itself a possible call, its receiver is returned. Otherwise the
    // containing class or module stands in as the implicit receiver.
    if (command instanceof RPossibleCall) {
      return ((RPossibleCall) command).getReceiver();
    }
    return RubyPsiUtil.getContainingRClassOrModule(this);
  }

  @Override
  public String getName() {

    final RubyCallType<?> type = getCallType();
    if (type == RubyCallTypes.ALIAS_METHOD_CALL) {
      final List<String> args = getData(RubyCallTypes.ALIAS_METHOD_CALL);
      // An alias call with an empty argument list does not fail here; it falls through to the
      // later checks and ends up named by its command.
      if (args.size() > 0) {
        return args.get(0);
      }
    }
    if (type instanceof RubyAttrCallType) {
      final String name = getUserData(ATTR_CALL_NAME);
      if (name != null) {
        return name;
      }
    }

    return getCommand();
  }

  @Override
  public ItemPresentation getPresentation() {
    final RubyCallType<?> type = getCallType();
    if (type instanceof CallTypeWithStructurePresentation) {
      // Call types that provide their own structure presentation override the default one from the
      // superclass.
      return ((CallTypeWithStructurePresentation) type).getPresentation(this);
    }
    return super.getPresentation();
  }

  @Override
  public PsiElement setName(@NonNls @NotNull String name) throws IncorrectOperationException {

    final RubyCallType<?> type = getCallType();

    if (type == RubyCallTypes.ALIAS_METHOD_CALL) {
      // Mirrors getName, which reads the alias name from the first call argument.
      RNameUtil.rename(getCallArguments().getFirstElement(), name);
      return this;
    }

    if (type instanceof RubyAttrCallType) {
      final String name2rename = getUserData(ATTR_CALL_NAME);

      if (name2rename != null) {
        // The arguments are scanned in order, and only the first one whose text equals the stored
        // name is renamed before returning.
        for (RPsiElement arg : getArguments()) {
          if (name2rename.equals(RubyPsiUtil.getElementText(arg))) {
            RNameUtil.rename(arg, name);
            return this;
          }
        }
      }
    }

    // Null means no rename happened. This covers other call types, and attribute calls that have
    // no stored name or no matching argument.
    return null;
  }
}
