/*
 * Binds a list element of string children and unwraps it into an ArrayList of String in document
 * order.
 */
package com.talrero.caf.common.parse.xml;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType
@XmlRootElement(name = "list")
@XmlAccessorType(XmlAccessType.FIELD)
public final class ListType implements IUnmarshalType {

  @XmlElement(name = "string")
  private List<StringType> list = new LinkedList<StringType>();

  public void add(StringType obj) {
    this.list.add(obj);
  }

  @Override
  public Object getRawValue() {
    List<String> out = new ArrayList<String>();
    for (StringType s : list) {
      // Each StringType's raw value is cast to String; an empty list element gives an empty list.
      out.add((String) s.getRawValue());
    }
    return out;
  }
}
