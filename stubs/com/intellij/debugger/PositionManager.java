// Stand-in for the Java debugger's com.intellij.debugger.PositionManager.
package com.intellij.debugger;

import com.intellij.debugger.requests.ClassPrepareRequestor;
import com.sun.jdi.Location;
import com.sun.jdi.ReferenceType;
import com.sun.jdi.request.ClassPrepareRequest;

import java.util.List;

/** Maps between source positions and the Java VM's classes and locations, for one language. */
public interface PositionManager {
  SourcePosition getSourcePosition(Location location) throws NoDataException;

  List<ReferenceType> getAllClasses(SourcePosition classPosition) throws NoDataException;

  List<Location> locationsOfLine(ReferenceType type, SourcePosition position) throws NoDataException;

  ClassPrepareRequest createPrepareRequest(ClassPrepareRequestor requestor, SourcePosition position) throws NoDataException;
}
