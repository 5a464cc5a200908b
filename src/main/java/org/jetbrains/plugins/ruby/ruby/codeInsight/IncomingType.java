/*
 * Five constants: none, assoc, array-to-arg, hash-to-arg and block.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight;

public enum IncomingType {
  NONE, ASSOC, ARRAY_TO_ARG, HASH_TO_ARG, BLOCK
}
