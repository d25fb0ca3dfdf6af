package org.infinity.resource.bcs;

/** Stands in for Near Infinity's script types. */
public enum ScriptType {
  BAF, BCS
}
