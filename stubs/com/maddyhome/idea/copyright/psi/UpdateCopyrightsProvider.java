// Stand-in for the Copyright plug-in: com.maddyhome.idea.copyright.psi.UpdateCopyrightsProvider.
package com.maddyhome.idea.copyright.psi;

public class UpdateCopyrightsProvider {
}
