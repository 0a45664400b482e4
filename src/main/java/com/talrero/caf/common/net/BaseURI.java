package com.talrero.caf.common.net;

/* 
This class parses a URI string into its constituent parts and provides the makeAbsolute method. 
*/

public class BaseURI 

{
  protected String m_baseURI = null;      //  The real URI
  protected String m_pathURI = null;      //  Everything up to the query or fragment
  protected String m_scheme = null;       //  Raw scheme
  protected String m_serverURI = null;    //  http://host.example:8080
  protected String m_containerURI = null; //  http://host.example:8080/folder/folder/.../folder
  protected String m_containerPath = null;//  /folder/folder/.../folder
  
  public BaseURI(){
    super();
  }

  public BaseURI(String baseURI) {
  	super();
  	setBaseURI( baseURI );
  }

  //   Get/Set BaseURI property
  //   ------------------------
  public String getBaseURI() {
    return (m_baseURI);
  }

  public void setBaseURI(String x) {
    m_baseURI = x;
    m_pathURI = m_baseURI;
    m_scheme = m_baseURI;
    m_serverURI = m_baseURI;
    m_containerURI = m_baseURI;
    // Null or empty input leaves every part equal to the input and the container path "/".
    m_containerPath = "/";

    if (m_baseURI != null && m_baseURI.length() > 0) {

      // Trim off everything if there is a query or fragment
      // ---------------------------------------------------
      String pathURI = x;
      int inx = pathURI.indexOf('?');
      // Only the first '?' is cut; a '#' is looked for only when there is no '?'.
      if (inx != -1) {
        pathURI = pathURI.substring(0, inx);
      } else {
        inx = pathURI.indexOf('#');
        if (inx != -1) {
          pathURI = pathURI.substring(0, inx);
        }
      }

      m_pathURI = pathURI;
      m_scheme = pathURI; //  No :// seperator is considered a custom scheme
      m_serverURI = pathURI; // Everything is on the server if there is no protocol
      m_containerURI = pathURI;
      inx = pathURI.indexOf(':');
      
      if( inx != -1 ) {
        // Skips the assumed "://" so the search finds the first slash after the host.
        int idxFirstSlash = inx + 3; // ://
        m_scheme = pathURI.substring( 0, inx + 1 );
        idxFirstSlash = pathURI.indexOf('/', idxFirstSlash );
        if( idxFirstSlash != -1 ) {
          // URI was valid, but did we get a true protocol?
          int idxLastSlash = pathURI.lastIndexOf('/');
          m_serverURI = pathURI.substring( 0, idxFirstSlash );
          m_containerURI = pathURI.substring( 0, idxLastSlash );
          // When the only slash is the one after the host, the container path stays "/".
          if( idxFirstSlash < idxLastSlash ) {
            m_containerPath = pathURI.substring( idxFirstSlash, idxLastSlash );
          }
        }
      }
    }
  }
  // 
  //  Transform URI to an absolute address, when possible
  //
  public String makeAbsolute( String theURI ) 
  {
    char c = 0;
    if( theURI.length() == 0 ) {
      return m_baseURI;
    }
    c=theURI.charAt(0);
    if( c == '#' ) {
      return theURI;
    }
    else if( c == '?' ) {
      // Update the query of the request
      // -------------------------------
      return m_pathURI + theURI;
    }
    else if( c == '/' ) {
      // Update the file of the request
      // ------------------------------
      if( theURI.length() > 1 && theURI.charAt(1) == '/' ) {
        return m_scheme + theURI;
      }
      return( m_serverURI+theURI );
    } else if( c == '.' ) {
      // Calculate the new path on the server
      // ------------------------------------
      int nextChar = 0;
      int nUpDirs = 0;

      // Consumes leading "./" and "../" segments and counts each "../". For "../../x.html" this
      // gives nextChar 6, nUpDirs 2 and the remainder "x.html".
      while ( c == '.' && nextChar+1 < theURI.length() ) {
        c=theURI.charAt( nextChar+1 ); // c is used to track ./ and ../ in uri
        
        if ( c == '.' ) {
          if ( nextChar+2 < theURI.length() ) {
            int t1=theURI.charAt( nextChar+2 ); // t1 is used to track ../ in uri
            if ( t1 == '/' ) {
              nextChar += 3;
              nUpDirs ++;
            } else {
              break;
            }
          } else {
            break;
          }
        } else if ( c == '/' ) {
          nextChar += 2;
        } else {
          break;
        }
        if ( nextChar >= theURI.length() ) {
          break;
        }
        
        c=theURI.charAt( nextChar );
      }

      if ( nextChar > 0 ) {
        theURI = theURI.substring( nextChar );
      }
      if ( nUpDirs > 0 ) {
        int divider = m_containerPath.lastIndexOf( '/' );
        // Walks up one slash in the container path per extra "../". With container path "/a/b" and
        // two ups the divider reaches 0, so the result is server + "/" + remainder.
        while ( --nUpDirs > 0 && divider > 0 ) {
          divider = m_containerPath.lastIndexOf( '/', divider - 1 );
        }
        String new_wp = "";
        if ( divider > 0 ){
          new_wp = m_containerPath.substring( 0, divider );
        }
        StringBuffer path = new StringBuffer( m_serverURI.length() + new_wp.length() + 1 + theURI.length() );
        
        path.append( m_serverURI );
        path.append( new_wp );
        path.append( '/' );
        path.append( theURI );
        return path.toString();
      }
    } else {
      // If the URI contains a colon then it's not relative.
      // ---------------------------------------------------
      int inx = theURI.indexOf( '/' );
      int cinx = theURI.indexOf( ':' );
      // A colon before any slash marks a scheme, as in "mailto:x", so the URI is returned
      // unchanged.
      if ( cinx > 0 && ( cinx < inx || inx == -1 )){
        return theURI;
      }
    }

    // Relative addressing

    StringBuffer path = new StringBuffer( m_containerURI.length() + 1 + theURI.length() );
    path.append( m_containerURI );
    path.append( '/' );
    path.append( theURI );
    return path.toString();
  }

}
