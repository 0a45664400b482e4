/*
 * Maps an XML element's text onto a field through JAXB field access and returns it, as is, as the
 * raw value of the IUnmarshalType contract.
 */
package com.talrero.caf.common.parse.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * A <code>&lt;string&gt;</code> element: its text is the value.
 */
@XmlType
@XmlRootElement(name = "string")
@XmlAccessorType(XmlAccessType.FIELD)
public final class StringType implements IUnmarshalType {

  @XmlValue
  private String value;

  /**
   * JAXB needs this no-argument constructor to create the object while unmarshalling.
   */
  public StringType() {
  }

  @Override
  public Object getRawValue() {
    // Null on an instance made with the constructor and not filled by JAXB.
    return value;
  }
}
