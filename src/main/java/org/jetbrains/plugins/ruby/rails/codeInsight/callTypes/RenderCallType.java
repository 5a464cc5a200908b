/*
 * Evaluates the arguments of render calls into template paths and indexes each rendered path under
 * its partial-file form. evaluateArgument accepts plain string literals, the value of a partial:
 * hash entry, and instance variables, which are taken by name; any other argument evaluates to
 * InvalidStringValue. indexStub takes the first evaluated path, prefixes its file name with an
 * underscore if needed and rejoins it with the parent directory.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.callTypes;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.util.PathUtil;
import com.intellij.util.containers.ContainerUtil;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.codeInsight.RenderCallIndex;
import org.jetbrains.plugins.ruby.ruby.codeInsight.values.InvalidStringValue;
import org.jetbrains.plugins.ruby.ruby.codeInsight.values.StringValue;
import org.jetbrains.plugins.ruby.ruby.codeInsight.values.StringValueUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyEvalCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls.RPossibleCallStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RInstanceVariable;

public class RenderCallType extends RubyEvalCallType {

  @NonNls private static final String RENDER = "render";

  public RenderCallType() {
    super(RENDER);
  }

  @Override
  @NotNull
  public StringValue evaluateArgument(@NotNull RPsiElement element) {
    if (element instanceof RStringLiteral) {
      // A plain string argument such as "users/form" is evaluated by the base type.
      return super.evaluateArgument(element);
    }

    if (element instanceof RAssoc) {
      final RAssoc assoc = (RAssoc) element;
      final String key = assoc.getKeyText();
      final RPsiElement value = assoc.getValue();

      // Only the partial: key counts; other keys, or a partial: entry without a value, fall
      // through to the invalid result.
      if ("partial".equals(key) && value != null) {
        return super.evaluateArgument(value);
      }
    } else if (element instanceof RInstanceVariable) {
      // The variable is not evaluated; its own name becomes a constant string.
      return StringValueUtil.createConstantStringValue(element.getName());
    }
    return InvalidStringValue.INSTANCE;
  }

  @SuppressWarnings("RedundantIfStatement")
  @Override
  public void indexStub(RPossibleCallStub<?> stub, IndexSink sink) {
    String path = ContainerUtil.getFirstItem(stub.getCallData().getData(this));
    if (path == null) return;
    String file = PathUtil.getFileName(path);
    // An empty file name leaves nothing to index.
    if (StringUtil.isEmpty(file)) return;
    // Converts to the partial file convention: "users/form" gives "_form", and "users/_form" keeps
    // "_form".
    String partialName = file.startsWith("_") ? file : "_" + file;
    String parent = PathUtil.getParentPath(path);

    // Continuing the example, the key is "users/_form"; a path with no parent, such as "form", is
    // stored as just "_form".
    sink.occurrence(RenderCallIndex.KEY, (StringUtil.isEmpty(parent) ? "" : parent + "/") + partialName);
  }
}
