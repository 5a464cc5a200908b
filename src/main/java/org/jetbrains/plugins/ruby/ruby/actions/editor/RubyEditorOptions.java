/*
 * Holds three Ruby editor flags as a service reached through getInstance. The platform stores them
 * in editor.xml under the name RubyEditorOptions. getState hands the live object to the
 * serializer, and loadState copies stored values back into it, so the instance that callers
 * already hold sees the loaded values.
 */
package org.jetbrains.plugins.ruby.ruby.actions.editor;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.util.xmlb.XmlSerializerUtil;

import org.jetbrains.annotations.NotNull;

@State(
  name = "RubyEditorOptions",
  storages = @Storage("editor.xml")
)
public class RubyEditorOptions implements PersistentStateComponent<RubyEditorOptions> {
  /**
   * Defaults: interpolation on hash is off, and RDoc highlighting and comment prolonging are on;
   * these hold until loadState overwrites them.
   */
  private boolean myStartInterpolationOnHash = false;
  private boolean myHighlightRDocInComments = true;
  private boolean myProlongComments = true;

  public static RubyEditorOptions getInstance() {
    return ServiceManager.getService(RubyEditorOptions.class);
  }

  public boolean isStartInterpolationOnHash() {
    return myStartInterpolationOnHash;
  }

  public void setStartInterpolationOnHash(boolean startInterpolationOnHash) {
    myStartInterpolationOnHash = startInterpolationOnHash;
  }

  public boolean isHighlightRDocInComments() {
    return myHighlightRDocInComments;
  }

  public void setHighlightRDocInComments(boolean highlightRDocInComments) {
    myHighlightRDocInComments = highlightRDocInComments;
  }

  public boolean isProlongComments() {
    return myProlongComments;
  }

  public void setProlongComments(boolean prolongComments) {
    myProlongComments = prolongComments;
  }

  @Override
  public RubyEditorOptions getState() {
    return this;
  }

  @Override
  public void loadState(@NotNull RubyEditorOptions state) {
    // copyBean copies the bean properties of the deserialized object onto this instance instead of
    // replacing it.
    XmlSerializerUtil.copyBean(state, this);
  }
}
