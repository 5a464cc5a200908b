/*
 * Marker type: each implementor is also an RIndentCOMPSTMT, so instanceof checks for it hold.
 */
package org.jetbrains.plugins.ruby.ruby.lang.formatter.models;

import org.jetbrains.plugins.ruby.ruby.lang.formatter.models.indent.RIndentCOMPSTMT;

public interface RWrapAndIndentCOMPSTMT extends RIndentCOMPSTMT {
}
