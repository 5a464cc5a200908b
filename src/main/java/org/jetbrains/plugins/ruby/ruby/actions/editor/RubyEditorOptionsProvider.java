/*
 * Settings page titled "Ruby" that binds two RubyEditorOptions flags, interpolation on hash and
 * comment prolonging, to checkboxes through getter and setter references. RDoc highlighting has no
 * checkbox here.
 */
package org.jetbrains.plugins.ruby.ruby.actions.editor;

import com.intellij.openapi.options.BeanConfigurable;
import com.intellij.openapi.options.Configurable;

import org.jetbrains.plugins.ruby.RBundle;

public class RubyEditorOptionsProvider extends BeanConfigurable<RubyEditorOptions> implements Configurable {
  public RubyEditorOptionsProvider() {
    // In the bindings below, getInstance() returns the bean passed here, so toggling a box changes
    // the shared RubyEditorOptions service.
    super(RubyEditorOptions.getInstance(), "Ruby");
    checkBox(RBundle.message("ruby.smartkeys.option.interpolation"),
             getInstance()::isStartInterpolationOnHash,
             getInstance()::setStartInterpolationOnHash
    );
    checkBox(RBundle.message("ruby.smartkeys.option.prolong.comment"),
             getInstance()::isProlongComments,
             getInstance()::setProlongComments
    );
  }

  @Override
  public String getDisplayName() {
    return "Ruby";
  }
}
