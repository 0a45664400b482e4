package com.talrero.caf.common.parse.xml;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The Class MapType.
 * 
 * @param <K>
 *        the key type
 * @param <V>
 *        the value type
 */
@XmlType
@XmlRootElement(name = "map")
@XmlAccessorType(XmlAccessType.FIELD)
public class MapType<K, V> implements IUnmarshalType {

  @XmlElement(name = "entry")
  private List<EntryType<K, V>> map;

  /**
   * Instantiates a new map type.
   */
  public MapType() {
    map = new LinkedList<EntryType<K, V>>();
  }

  /**
   * Gets the map.
   * 
   * @return the map
   */
  public List<EntryType<K, V>> getMap() {
    return map;
  }

  /**
   * Sets the map.
   * 
   * @param map
   *        the map
   */
  public void setMap(List<EntryType<K, V>> map) {
    this.map = map;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Object getRawValue() {
    Map<Object,Object> m = new HashMap<Object,Object>();
    for (EntryType<?,?> e : map) {
      // Each entry is read as a pair: element 0 is the key and element 1 the value, so an entry
      // with fewer than two elements throws. A repeated key keeps the value of its last entry, and
      // any order in the list is lost in the HashMap.
      m.put(JAXBUtil.convert(e.getEntry().get(0)), JAXBUtil.convert(e.getEntry().get(1)));
    }
    return m;
  }

}
