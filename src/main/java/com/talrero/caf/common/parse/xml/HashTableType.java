/*
 * Binds a hashtable element as a list of entry children and rebuilds it as a java.util.Hashtable.
 */
package com.talrero.caf.common.parse.xml;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType
@XmlRootElement(name = "hashtable")
@XmlAccessorType(XmlAccessType.FIELD)
public class HashTableType<K, V> implements IUnmarshalType {

  @XmlElement(name = "entry")
  private List<EntryType<K, V>> hashtable = new LinkedList<EntryType<K, V>>();

  public List<EntryType<K, V>> getHashTable() {
    return hashtable;
  }

  public void setHashTable(List<EntryType<K, V>> hashtable) {
    this.hashtable = hashtable;
  }

  @Override
  public Object getRawValue() {
    Hashtable map = new Hashtable();
    for(EntryType<K, V> e: hashtable){
      // Key and value are unwrapped through JAXBUtil.convert; a later duplicate key overwrites an
      // earlier one, and a null key or value makes Hashtable.put throw NullPointerException.
      map.put(JAXBUtil.convert(e.getEntry().get(0)), JAXBUtil.convert(e.getEntry().get(1)));
     
    }
    return map;
  }
}
