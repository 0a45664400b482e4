/*
 * Binds a java.util.HashMap-array element whose map and hashtable children are gathered into two
 * lists. getRawValue flattens them into one HashMap array, with each child first unwrapped through
 * its own getRawValue.
 */
package com.talrero.caf.common.parse.xml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType
@XmlRootElement(name = "java.util.HashMap-array")
@XmlAccessorType(XmlAccessType.FIELD)
public class HashMapArrayType<K, V> implements IUnmarshalType {

  @XmlElement(name = "map")
  List<MapType<K, V>> mapArray = new ArrayList<MapType<K, V>>();

  public List<MapType<K,V>> getMapArray() {
    return mapArray;
  }

  public void setMapArray(List<MapType<K,V>> mapArray) {
    this.mapArray = mapArray;
  }

  @XmlElement(name = "hashtable")
  List<HashTableType<K, V>> hashTableArray = new ArrayList<HashTableType<K, V>>();

  public List<HashTableType<K,V>> getHashTableArray() {
    return hashTableArray;
  }

  public void setHashTableArray(List<HashTableType<K,V>> hashTableArray) {
    this.hashTableArray = hashTableArray;
  }

  /**
   * Maps come first, then hashtables, so the original interleaving is lost. The result is a
   * HashMap[]; hashtable elements are copied into HashMaps.
   */
  @Override
  public Object getRawValue() {
    List map = new ArrayList();
    for(MapType<K, V> e: mapArray){
      map.add(e.getRawValue());
    }
    for(HashTableType<K, V> e: hashTableArray){
      // Hashtable is not a HashMap subclass, so without this copy toArray into a HashMap array
      // would throw ArrayStoreException.
      map.add(new HashMap((Map) e.getRawValue()));
    }
    // The array length is the number of map children plus hashtable children; with neither it is
    // empty.
    return map.toArray(new HashMap[map.size()]);
  }
}
