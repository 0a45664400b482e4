/*
 * Implemented by bound XML wrappers that unwrap themselves into plain values.
 */
package com.talrero.caf.common.parse.xml;

public interface IUnmarshalType {

  public Object getRawValue();

}
