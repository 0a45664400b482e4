/*
 * JAXB binding for one map entry whose first child is the key and second the value. A
 * post-unmarshal pass turns a java.net.URI value element into a URI object and clears any other
 * value left unbound.
 */
package com.talrero.caf.common.parse.xml;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

@XmlType
@XmlRootElement(name = "entry")
@XmlAccessorType(XmlAccessType.FIELD)
public final class EntryType<K,V> extends Unmarshaller.Listener 
{
  
  /**
   * Lax binding keeps children of unknown classes as DOM Elements, which afterUnmarshal inspects.
   */
  @XmlAnyElement(lax = true)
  List<Object> entry;
  
  public List<Object> getEntry() {
    return entry;
  }
  public void setEntry(List<Object> entry) {
    this.entry = entry;
  }
  @XmlTransient
  private Map<K,V> values;
  private EntryType(){
  }
  public Map<K,V> getValues(){
    return values;
  }
  
  public void setValues(Map<K,V> values){
    this.values = values;
  }
  
  /**
   * JAXB calls this class-defined callback after filling the fields; it expects at least two
   * children, since get(1) throws otherwise.
   */
  void afterUnmarshal(Unmarshaller um, Object parent) throws JAXBException  {
    if ( this.entry.get( 1 ) == null  ) {
    } else if ( this.entry.get( 1 ) instanceof Element ) {
      Element element =  (Element)this.entry.get( 1 ) ;
      if ( URI.class.getName().equals( element.getNodeName() ) ) { 
        this.digOutString( element );
      } else {
        this.entry.set( 1, null );
      }
    } 
  }
  /**
   * Follows first children down to a leaf and takes its value as the URI; the list is replaced, so
   * any child past the value is dropped.
   */
  private void digOutString( Node node ) throws JAXBException {
    if ( node.hasChildNodes() ) {
      this.digOutString( node.getFirstChild() );
    } else {
      try {
        List<Object> list = new ArrayList<Object>();
        list.add( this.entry.get( 0 ) );
        list.add( new URI( node.getNodeValue() ) );
        this.setEntry( list );
      } catch ( URISyntaxException e ) {
        throw new JAXBException( e );
      }
    }
  }
}
