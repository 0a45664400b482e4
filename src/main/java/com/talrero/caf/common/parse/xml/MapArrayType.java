/*
 * Binds a map-array element, collecting map and hashtable children separately and flattening them
 * into one Map array, with every map placed before every hashtable.
 */
package com.talrero.caf.common.parse.xml;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType
@XmlRootElement(name = "map-array")
@XmlAccessorType(XmlAccessType.FIELD)
public class MapArrayType<K, V> implements IUnmarshalType {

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

  @Override
  public Object getRawValue() {
    List map = new ArrayList();
    for(MapType<K, V> e: mapArray){
      map.add(e.getRawValue());
    }
    for(HashTableType<K, V> e: hashTableArray){
      // Unlike HashMapArrayType, hashtables are added without copying, since a Hashtable is itself
      // a Map and fits the Map array.
      map.add(e.getRawValue());
    }
    // Each element is the child's own getRawValue result, and the length is the total number of
    // map and hashtable children.
    return map.toArray(new Map[map.size()]);
  }
}
