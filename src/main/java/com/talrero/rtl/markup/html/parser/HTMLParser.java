package com.talrero.rtl.markup.html.parser;

import com.talrero.rtl.markup.xml.parser.BaseParser;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/** a simple html parser, converting html to xml
 */
public class HTMLParser extends BaseParser
{

	/** buffer used for accumulating characters */
	protected char m_buf[] = null;
	
	/** a list that works as a stack for storing the element names */
	protected List m_elemStack = null ;
	
	/** attributes list */
	protected AttributesImpl m_attrs = null ;

	

	/**
	 * Method parse.
	 * @param input
	 * @throws IOException
	 * @throws SAXException
	 */
	@Override
	public void parse( InputSource input ) throws IOException, SAXException
	{
		// constants
		final int DEFAULT_ELEM_STACK_LENGTH = 64 ;
		final int DEFAULT_BUF_LENGTH = 1024 ;
		final int LITTLE_BUF_LENGTH = 16 ;
		final int MAX_LENGTH = 10 ;
		final int EOF = -1 ;

		// basic 16-chars buffer for reading smaller pieces of data
		char[] littleBuf = new char[ LITTLE_BUF_LENGTH ];
		int len = 0;

		// ensure buffers are created 
		if ( m_buf == null )
		{
			m_buf = new char[ DEFAULT_BUF_LENGTH ];			
		}
		if ( m_elemStack == null)
		{
			// perform an initialization
			m_elemStack = new ArrayList( DEFAULT_ELEM_STACK_LENGTH ) ;
		}
		else
		{
			// reinitialize
			m_elemStack.clear();
		}

		if ( m_attrs == null )
		{
			// an empty attrs list
			m_attrs = new AttributesImpl();
		}

		
		// notify we start
		m_contentHandler.startDocument();

		// reader	
		Reader in = getCharacterStream( input );
		int ch = in.read();

		// main loop
		while( ch != EOF )
		{
			// look for entity / char ref
			if ( ch == '&')
			{
				ch = in.read();

				// look for a character reference
				if ( ch == '#')
				{
					// parse the reference
					len = parseCharRef( in, m_buf, len );
					ch = in.read();
				}
					// look for an entity reference
				else if ((ch >= 'A' && (ch <= 'Z' || ch >= 'a')) &&
					     (ch <= 'z' || ch >= 192))
				{
					// append the entity to the buffer
					StringBuilder ref = new StringBuilder(MAX_LENGTH);
					ref.append( (char) ch ) ;
					int i;
					// Names are capped at MAX_LENGTH (10) chars; a longer run is cut and the next
					// char is consumed as if it were the terminator.
					for( i = 1; i < MAX_LENGTH; i++ ) {
						ch = in.read();

						if ((ch >= '0' && ch <= '9') ||
							(ch >= 'A' && ch <= 'Z') ||
							(ch >= 'a' && ch <= 'z') ||
							ch >= 192 )
						{
							ref.append( (char) ch ) ;
						}
						else break;
					}

					// append the entity ref
					len = appendEntityRef( m_buf, len, ref.toString() );

					// skip terminating ';'
					if ( ch == ';' || i == MAX_LENGTH ) ch = in.read();
				}
				else
				{
					// all other cases
					len = appendEntityRef( m_buf, len, "amp" );
					// A lone '&' becomes a literal '&' event; the following char is then added as
					// text.
					len = append( m_buf, len, ch );
					ch = in.read();
				}
			}
			// parse a tag or a PI
			else if ( ch == '<' )
			{
				// flush and get next char
				len = flush( m_buf, len );
				// Pending text is flushed before any markup so character events stay in document
				// order relative to element events.
				ch = in.read();

				// <end-of-doc>
				if ( ch == EOF ) break;

				// '<' followed by whitespace is not a tag
				if ( ch <= ' ' )
				{
					// ignore, convert to reference
					len = appendEntityRef( m_buf, len, "lt" );

					// and give back the char
					len = append( m_buf, len, ch );
					// The char after '<' is not consumed here; continue re-runs the loop with it,
					// so a control char is still filtered by the main loop's append.
					continue;
				}
				// if we have a PI
				else if ( ch == '?' )
				{
					// read PI target, terminate before any whitespace
					// <?target... or <?target ...
					boolean end = false;
					StringBuilder target = new StringBuilder(256);
					StringBuilder data = new StringBuilder(256);
					ch = in.read();

					// The target ends at the first whitespace or at "?>"; a '?' not followed by
					// '>' is kept in the target.
					while( ch != EOF && ch > ' ' )
					{
						if (ch == '?' )
						{
							ch = in.read();
							if ( ch == '>' )
							{
								end = true;
								break;
							}
							target.append('?');
						}
						target.append((char) ch);
						ch = in.read();
					}

					// read in processing instruction data
					if ( ! end )
					{
						// skip spaces
						ch = in.read();
						while( ch != EOF && ch <= ' ' ) {
							ch = in.read();
						}

						// accumulate data
						while( ch != EOF )
						{
							if (ch == '?' )
							{
								ch = in.read();
								if ( ch == '>' ) break;
								data.append('?') ;
							}

							// Control chars other than tab, CR and LF are dropped from PI data.
							if ( ch >= ' ' || ch == '\t' || ch == '\n' || ch == '\r' )
							{
								data.append((char) ch);
							}
							ch = in.read();
						}
					}

					// notify the handler, except for xml document definition
					String t = target.toString();
					// The "<?xml ...?>" declaration in any letter case is swallowed rather than
					// reported, since startDocument was already sent.
					if ( ! "xml".equalsIgnoreCase( t ) )
					{
						m_contentHandler.processingInstruction( t, data.toString() );
					}

					// get next char
					ch = in.read();
				}
					// <!
				else if ( ch == '!' )
				{
					ch = in.read();

					// <!-- ... --> comments, ignore if no handler is registered
					if ( ch == '-' )
					{
						// '-'
						in.read();

						// <!-- comment
						if ( m_lexicalHandler != null )
						{
							ch = in.read();

							// read thru the comment
							while( ch != EOF )
							{
								// search for '-'
								if ( ch == '-' )
								{
									// get the next char
									ch = in.read();

									// search for '--'
									if ( ch == '-' )
									{
										// keep any further '-' as comment text
										for(ch = in.read(); ch == '-'; ch = in.read())
										{
											len = appendComment( m_buf, len, '-' );
										}

										// look for end of comment
										if ( ch == '>' ) break;

										len = appendComment( m_buf, len, '-' );
									}

									len = appendComment( m_buf, len, '-' );
								}

								len = appendComment( m_buf, len, ch );
								ch = in.read();
							}

							// notify the handler
							m_lexicalHandler.comment( m_buf, 0, len );
							len = 0;
						}
						else
						{
							// read thru the comment	
							ch = in.read();

							// Without a lexical handler the comment is skipped; it ends at any
							// "->", so "--" is not required.
							for(;ch != EOF;)
							{
								if ( ch == '-' )
								{
									ch = in.read();
									if ( ch == '>' ) break;
								}
								else ch = in.read();
							}
						}

						// next
						ch = in.read();
					}
						// <![CDATA[ ... ]]> sections
					else if ( ch == '[' )
					{
						ch = in.read();
				        
						// <![CDATA[ ... ]]> sections
						if ( ch == 'C' )
						{
							// CDATA[
							in.read( littleBuf, 0, 5 );

							// initialize cdata start
							if ( m_lexicalHandler != null ) m_lexicalHandler.startCDATA();
						
							// read till EOF or ']]>'
							for( ch = in.read(); ch != EOF; ch = in.read() )
							{
								// check for the end
								if ( ch == ']' )
								{
									// append ] and wait for a second ]
									ch = in.read();
							    
									if ( ch == ']')
									{
										// Extra ']' before the final "]]>" are kept as content, so
										// "]]]>" yields one ']' in the text.
										for( ch = in.read(); ch == ']'; ch = in.read() )
										{
											len = append( m_buf, len, ']' );
										}

										if ( ch == '>' ) break;

										len = append( m_buf, len, ']' );
									}
									len = append( m_buf, len, ']' );
								}
				            
								// process char
								len = append( m_buf, len, ch );
							}
				            
							// flush the buffer
							len = flush( m_buf, len );
				            
							// schedule end of cdata
							if ( m_lexicalHandler != null ) m_lexicalHandler.endCDATA();
						}
						else
						{
							// ignore to end of section
							while( ch != EOF && ch != '>' )
							{
								ch = in.read();
							}
						}
				        
						// skip to next char
						ch = in.read();
					}
					else
					{
						// the dtd is not parsed
						len = flush( m_buf, len );
					
						// notify that we skipped a part of the dtd
						m_contentHandler.skippedEntity("[dtd]");
												
						// search for end of dtd
						ch = in.read();
						while( ch != EOF && ch != '>' )
						{
							// An internal subset in [...] is skipped whole so a '>' inside it does
							// not end the declaration.
							if ( ch == '[' )
							{  
								// dtd definitions in [], ignore	
								ch = in.read();
								while(  ch != EOF && ch != ']') ch = in.read();
							}

							ch = in.read();
						}

						// skip to next
						ch = in.read();
					}
				}
				// close element
				else if ( ch == '/' )
				{
					StringBuilder element =	new StringBuilder(16);
					int i = 0;

					// skip whitespace after '</'
					ch = in.read();
					while( ch != EOF && ch <= ' ' )
					{
						ch = in.read();
					}

					// accumulate element name
					while( ch != EOF && ch != '>' && ch != '<' && ch > ' ' )
					{
						element.append((char) ch);
						ch = in.read();
					}

					// search for current element
					String e = element.toString();

					// anticipate for viceversa
					String eotherCase = e.length() == 0 ? e :
						Character.isLowerCase( e.charAt(0) ) ? e.toUpperCase() : e.toLowerCase();

					// A closing tag with no matching open element is dropped silently.
					for (i = m_elemStack.size() - 1; i >= 0; i--)
					{
						// end element
						Object o = m_elemStack.get(i);
						if ( e.equals(o) || eotherCase.equals(o) )
						{
							// update the case
							if ( eotherCase.equals( o ) )
							{
								e = eotherCase;
							}

							// found
							for (int j = m_elemStack.size() - 1; j > i; j--)
							{
								String e1 = (String) m_elemStack.get( j );
								if ( ! isFormElement( e1 ) )
								{
									m_elemStack.remove(j);
									m_contentHandler.endElement( null, null, e1 );
								}
							}
							m_elemStack.remove(i);
							m_contentHandler.endElement( null, null, e );
							break;
						}
					}

					// skip '>' if present
					if ( ch == '>' ) ch = in.read();
				}
				// open element
				else
				{
					StringBuilder element = new StringBuilder(256);

					// <tag...
					// <tag ...
					// skip whitespaces
					while( ch != EOF && ch <= ' ' ) ch = in.read();

					// look for element name
					while( ch != EOF && ch != '>' && ch != '<' && ch != '/' && ch > ' ' )
					{
						element.append((char) ch);
						ch = in.read();
					}

					// get rid of trailing stuff
					while( ch != EOF && ch <= ' ' )
					{
						ch = in.read();
					}

					// search for current element
					String e = element.toString();

					// reuse attributes
					m_attrs.clear();

					// check for an attribute
					// <elem ...
					// <elem... ...
					while( ch != EOF && ch != '/' && ch != '>' && ch != '<' )
					{
						// read the attribute
						StringBuilder aName = new StringBuilder(64);

						// <elem ...<attr
						// <elem ...<attr _...
						while( ch != EOF && ch != '/' && ch != '>' && ch != '<' && ch != '=' && ch > ' ' )
						{
							aName.append((char) ch);
							ch = in.read();
						}

						// reread any trailing whitespaces
						// <elem att _...
						while( ch != EOF && ch <= ' ' ) {
							ch = in.read();
						}

						String av = null;
						String an = aName.toString();

						// attribute has a value
						if ( ch == '=' )
						{
							// The var i is reused below as the current char and then as the length
							// counter of a named reference.
							int l, i;

							// read the attribute value
							// <elem att=...
							// <elem att= value
							// <elem att = value
							for(ch = in.read(); ch != EOF && ch <= ' '; ch = in.read())
							{
								// eat any spaces after =
							}

							// accumulate the value
							StringBuilder aValue = new StringBuilder(256);

							// look for quotes
							boolean q1 = ch == '\'';
							boolean q2 = ch == '\"';
							boolean q3 = ch == '`';

							// skip the opening quote
							if ( q1 || q2 || q3 ) ch = in.read();

							// Even a quoted value ends at '>' or '<', so those chars cannot appear
							// raw in a value.
							while( ch != EOF && ch != '>' && ch != '<' )
							{
								// current char
								i = ch;

								// check termination
								if ( q1 )
								{
									if ( i == '\'' )
									{
										ch = in.read();
										break;
									}
								}
								else if ( q2 )
								{
									if ( i == '\"' )
									{
										ch = in.read();
										break;
									}
								}
								else if ( q3 )
								{
									if ( i == '`' )
									{
										ch = in.read();
										break;
									}
								}
								else if ( i <= ' ' )
								{
									// we don't have any surrounding quotes
									ch = in.read();
									break;
								}

								// check for entities
								if ( i == '&' )
								{
									ch = in.read();
									if ( ch == '#' )
									{
										// Char refs in values decode into littleBuf (16 chars) at
										// offset 0, so its earlier contents are overwritten.
										l = parseCharRef( in, littleBuf, 0 );
										aValue.append( littleBuf, 0, l );
										ch = in.read();
									}
									else if ((ch >= 'A' && (ch <= 'Z' || ch >= 'a')) &&
										     (ch <= 'z' || ch >= 192))
									{
										// read the reference
										StringBuilder ref = new StringBuilder(MAX_LENGTH);
										ref.append( (char) ch ) ;
										for( i = 1; i < MAX_LENGTH; i++ )
										{
											// read the next reference char
											ch = in.read();
											if ((ch >= '0' && ch <= '9') ||
												(ch >= 'A' && ch <= 'Z') ||
												(ch >= 'a' && ch <= 'z') ||
												ch >= 192 )
											{
												ref.append( (char) ch ) ;
											}
											else break;
										}
														
										// ok unleash the entities
										Character c = (Character) HTMLEntities.get(ref.toString()) ;
										if ( c != null )
										{
											aValue.append( c.charValue() );
										}
										else
										{
											// unknown reference, keep it as it is
											aValue.append('&').append( ref );
											if ( ch == ';' )
											{
												aValue.append(';');
											}
										}

										// skip the ';'
										if ( ch == ';' || i == MAX_LENGTH )
										{
											// read the next one
											ch = in.read();
										}
									}
									else {
										aValue.append( "&" ) ;
										aValue.append( (char) ch ) ;
										ch = in.read();
									}
								}
								else if (i < ' ' && i != '\t' && i != '\n' && i != '\r' )
								{
									// ignore
									ch = in.read();
								}
								else
								{
									// convert
									aValue.append((char) i) ;
									ch = in.read();
								}

							}
							// read value
							av = aValue.toString();

							for(; ch != EOF && ch <= ' '; ch = in.read())
							{
								// eat any spaces after the value
							}
						}

						// notify the handler
						// notice the 'CDATA' in the SAX handler interface,
						// there are no more then string data types inside
						m_attrs.addAttribute( null, null, an, "CDATA", av );
					}

					// close the elements implicitly ended by this one
					closeOptionalElements( m_elemStack, e );

					// ok notify we got an element with attributes
					//<space:element att=at att2="">
					m_contentHandler.startElement( null, null, e, m_attrs );

					// Only elements that need an explicit or implicit end are pushed; empty and
					// script elements are closed here and never enter m_elemStack.
					boolean empty = false, script = false;

					// <xyz attr attr=.../
					if ( ch == '/' )
					{
						// skip whitespace
						ch = in.read();
						while( ch != EOF && ch <= ' ' )
						{
							ch = in.read();
						}

						// terminate
						empty = true;
					}
					// <meta ...>|, <link ..>, etc
					else if ( isEmptyElement( e ) )
					{
						empty = true;
					}
					// <STYLE...>
					// <SCRIPT>
					else if ( isScriptElement( e ) )
					{
						script = true;
					}
					else
					{
						// remember and go on
						m_elemStack.add(e);
					}

					// get rid of ending '>'
					if ( ch == '>' ) ch = in.read();

					// check for empty elements
					if ( empty )
					{
						// ok we've got an empty element
						// close it
						m_contentHandler.endElement( null, null, e );
					}
					// check for script elements
					else if ( script )
					{
						// read script content, thou preserving whitespaces
						String eotherCase =
							Character.isLowerCase( e.charAt(0) ) ? e.toUpperCase() : e.toLowerCase();

						// Script and style content is raw text: markup and references are not
						// interpreted until a matching end tag.
						for( ; ch != EOF; ch = in.read() )
						{
							// look for begin of end tag
							if ( ch == '<' )
							{
								ch = in.read();
								if ( ch == '/' )
								{
									// perform a copy
									int i = 0;
									// At most MAX_LENGTH (10) chars of an end-tag name fit; longer
									// ones are copied back as text.
									for(i = 0; i < MAX_LENGTH; i++)
									{
										ch = in.read();
										if ( ch == EOF || ch == '>' ) break;
										littleBuf[i] = (char) ch;
									}
									// The exact-case test needs a closing '>' and the full length;
									// the other-case test does neither, so "</SCRIPT" without '>'
									// also ends the block.
									if ( (ch == '>' && i == e.length() &&
										 e.equals( String.valueOf(littleBuf, 0, i) ) ) ||
										 eotherCase.equals( String.valueOf(littleBuf, 0, i) ) )
									{
										// terminate
										break;
									}
									else
									{
										len = append( m_buf, len, '<' );
										len = append( m_buf, len, '/' );
										for(int j = 0; j < i; j++) {
											len = append( m_buf, len, littleBuf[j]);
										}
										// A char past the 10-char cap is left unread by the copy
										// loop and is skipped here.
										if ( ch != EOF && ch != '>' ) ch = in.read();
									}
								}
								else
								{
									// append the user ones
									len = append( m_buf, len, '<' );
								}
							}

							// process char
							len = append( m_buf, len, ch );
						}

						// flush
						len = flush( m_buf, len );

						// close element
						m_contentHandler.endElement( null, null, e );
						// This reads the char after the end tag; the tag's '>' itself was consumed
						// by the copy loop.
						ch = in.read();
					}
				}
			}
			else
			{
				// append character
				len = append( m_buf, len, ch );
				ch = in.read();
			}
		}

		// flush
		len = flush( m_buf, len );

		// close the structure, some html don't have closing structure
		for(int i = m_elemStack.size() - 1; i >= 0; i--)
		{
			String e = (String) m_elemStack.get(i);

			m_contentHandler.endElement( null, null, e );
		}
		
		// reinitialize
		m_elemStack.clear();
		
		m_contentHandler.endDocument();
	}


	/**
	 * Method flush.
	 * @param buf
	 * @param off
	 * @return the result of the operation
	 * @throws IOException
	 * @throws SAXException
	 */
	protected int flush( char[] buf, int off ) throws IOException, SAXException
	{
		// Always returns 0 so the caller's offset resets whether or not anything was sent.
		if ( off > 0 )
		{
			// notify chars
			m_contentHandler.characters( buf, 0, off );
		}
		return 0;
	}

	/**
	 * Method appendComment.
	 * @param buf
	 * @param off
	 * @param ch
	 * @return the result of the operation
	 * @throws IOException
	 * @throws SAXException
	 */
	protected int appendComment( char[] buf, int off, int ch ) throws IOException, SAXException
	{
		// ignore <32 chars
		if (ch < ' ' && ch != '\t' && ch != '\n' && ch != '\r') return off;

		// check flush
		if ( off >= buf.length ) {
			// A full comment buffer is delivered to the lexical handler as a partial comment
			// before reuse, so one long comment can reach the handler in several comment() calls.
			m_lexicalHandler.comment( buf, 0, buf.length );
			off = 0;
		}

		// append
		buf[ off++ ] = (char) ch ;

		// return new offset
		return off;
	}


	/**
	 * Method append.
	 * @param buf
	 * @param off
	 * @param ch
	 * @return the result of the operation
	 * @throws IOException
	 * @throws SAXException
	 */
	protected int append( char[] buf, int off, int ch ) throws IOException, SAXException
	{
		// ignore <32 chars
		if (ch < ' ' && ch != '\t' && ch != '\n' && ch != '\r') return off;

		// check flush
		if ( off >= buf.length )
		{
			// A full buffer is delivered as characters() before reuse, so text longer than the
			// buffer arrives in several chunks; callers must not assume one call per text run.
			m_contentHandler.characters( buf, 0, buf.length );
			off = 0;
		}

		// append
		buf[ off++ ] = (char) ch;

		// return
		return off;
	}



	/**
	 * Method append.
	 * @param buf
	 * @param off
	 * @param ch
	 * @return the result of the operation
	 * @throws IOException
	 * @throws SAXException
	 */
	protected int append( char[] buf, int off, String ch ) throws IOException, SAXException
	{
		// check available space
		int available = buf.length - ch.length();

		// check for fit
		if ( available >= off )
		{
			ch.getChars( 0, ch.length(), buf, off );
			off += ch.length();
		}
		else
		{
			// does not fit at the current offset
			ch.getChars( 0, ch.length(), buf, available );
			off += ch.length();
			// When the string runs past the buffer end, the rest is passed to a recursive call;
			// each call handles one buffer-length slice.
			off = append( buf, off, ch.substring(available) );
		}

		// return new offset
		return off;
	}
	
/**
	 * Method appendEntityRef.
	 * @param buf
	 * @param off
	 * @param ref
	 * @return the result of the operation
	 * @throws IOException
	 * @throws SAXException
	 */
	protected int appendEntityRef( char[] buf, int off, String ref ) throws IOException, SAXException
	{
		// flush current buffer
		off = flush( buf, off );
		
		// ok unleash the entities
		Character c = (Character) HTMLEntities.get( ref ) ;
		// Unknown names are reported as skipped entities and emit no characters.
		if ( c == null )
		{
			// skip
			m_contentHandler.skippedEntity( ref );
		}
		else
		{
			// ok notify the lexical handler
			if ( m_lexicalHandler != null ) m_lexicalHandler.startEntity( ref );
			off = append( buf, off, c.charValue() );
			off = flush( buf, off );
			if ( m_lexicalHandler != null ) m_lexicalHandler.endEntity( ref );
		}
				
		// return new offset
		return off;
	}
	
	/**
	 * Method parseCharRef.
	 * @param src
	 * @param buf
	 * @param off
	 * @return the result of the operation
	 * @throws IOException
	 * @throws SAXException
	 */
	protected int parseCharRef( Reader src, char[] buf, int off ) throws IOException, SAXException
	{
		// <&#xhh;> as unicode in hex or <&#nnn;> as ascii char in decimal
		int first = src.read();
		// The first char after "&#" decides the form: 'x' means hex, a digit means decimal,
		// anything else is re-emitted as literal "&#" plus that char.
		if ( first == 'x' )
		{
			// hex sequence
			int second = src.read(), third;
			if ( (second < '0' || second > '9') &&
				 (second < 'a' || second > 'f') &&
				 (second < 'A' || second > 'F') )
			{
				// append
				off = appendEntityRef( buf, off, "amp" );
				off = append( buf, off, '#' );
				off = append( buf, off, first );
				off = append( buf, off, second );
				return off;
			}

			// decode third
			third = src.read();
			if ( (third < '0' || third > '9') &&
				 (third < 'a' || third > 'f') &&
				 (third < 'A' || third > 'F') )
			{
				// append
				off = appendEntityRef( buf, off, "amp" );
				off = append( buf, off, '#' );
				off = append( buf, off, first );
				off = append( buf, off, second );
				off = append( buf, off, third );
				return off;
			}


			// keep the digits as read for the literal text
			int secondRead = second, thirdRead = third;

			// convert the hex digits to their values
			if ( ( second & 0x10 ) == 0x10 ) {
				second &= 0x0f;
			}
			else {
				second = ( second & 0x0f ) + 0x09;
			}

			if ( ( third & 0x10 ) == 0x10 ) {
				third &= 0x0f;
			}
			else {
				third= ( third & 0x0f ) + 0x09;
			}

			// next
			int fourth = src.read();
			if ((fourth >= '0' && fourth <= '9') ||
				(fourth >= 'a' && fourth <= 'f') ||
				(fourth >= 'A' && fourth <= 'F') )
			{
				// decode fifth
				int fifth = src.read();
				if ( (fifth < '0' || fifth > '9') &&
					 (fifth < 'a' || fifth > 'f') &&
					 (fifth < 'A' || fifth > 'F') )
				{
					// append
					off = appendEntityRef( buf, off, "amp" );
					off = append( buf, off, '#' );
					off = append( buf, off, first );
					off = append( buf, off, secondRead );
					off = append( buf, off, thirdRead );
					off = append( buf, off, fourth );
					off = append( buf, off, fifth );
					return off;
				}
							
				if ( ( fourth & 0x10 ) == 0x10 ) {
					fourth &= 0x0f;
				}
				else {
					fourth = ( fourth & 0x0f ) + 0x09;
				}
								
				if ( ( fifth & 0x10 ) == 0x10 ) {
					fifth &= 0x0f;
				}
				else {
					fifth = ( fifth & 0x0f ) + 0x09;
				}
														
				// ok finally kick the ascii value into buffer
				off = append( buf, off, (second << 0x0c) + ( third << 0x08 ) + ( fourth << 0x04 ) + fifth );
				int sixth = src.read();
				// A non-';' terminator is not part of the reference, so it is kept as text rather
				// than dropped; a ';' is consumed.
				if ( sixth != ';' ) off = append( buf, off, sixth);
			}
			else
			{
				// ok finally kick the ascii value into buffer
				off = append( buf, off, (second << 0x04) + third );
				if ( fourth != ';' ) off = append( buf, off, fourth);
			}
		}
		else if ( first >= '0' && first <= '9')
		{
			// decimal sequence
			// up to 5 digits
			int second = src.read();
			if ( second >= '0' && second <= '9' )
			{
				int third = src.read();
				if ( third >= '0' && third <= '9' )
				{
					int fourth = src.read();
					if ( fourth >= '0' && fourth <= '9' )
					{
						int fifth = src.read();
						if ( fifth >= '0' && fifth <= '9' )
						{
							int sixth = src.read();

							// ok finally kick the ascii value into buffer
							off = append( buf, off, (first - '0') * 10000 +
										  (second - '0') * 1000 +
										  (third - '0') * 100 + (fourth - '0') * 10 +
										  ( fifth - '0') );
							if ( sixth != ';' ) off = append( buf, off, sixth);
						}
						else
						{
							// ok finally kick the ascii value into buffer
							off = append( buf, off, (first - '0') * 1000 + (second - '0') * 100 +
										  (third - '0') * 10 + ( fourth - '0'));
							if ( fifth != ';' ) off = append( buf, off, fifth);
						}
					}
					else
					{
						// ok kick the ascii value into buffer
						off = append( buf, off, (first - '0') * 100 + (second - '0') * 10 +
									  ( third - '0') );
						if ( fourth != ';' ) off = append( buf, off, fourth);
					}
				}
				else
				{
					// ok kick the ascii value into buffer
					off = append( buf, off, (first - '0') * 10 + ( second - '0') );
					if ( third != ';' ) off = append( buf, off, third);
				}
			}
			else
			{
				// one digit only
				// ok kick the ascii value into buffer
				off = append( buf, off, ( first - '0' ) );
				if ( second != ';' ) off = append( buf, off, second);
			}
		}
		else
		{
			// not a character reference, keep it as text
			off = appendEntityRef( buf, off, "amp" );
			off = append( buf, off, '#' );
			off = append( buf, off, first );
		}

		// return the new offset
		return off;
	}

	/**
	 * Method isEmptyElement.
	 * @param curElem
	 * @return the result of the operation
	 * @throws IOException
	 * @throws SAXException
	 */
	protected boolean isEmptyElement(String curElem) throws IOException, SAXException
	{
		Integer curElemType = (Integer) HTMLElementTypes.get( curElem );
		return curElemType != null && curElemType.intValue() == HTMLParser.ELEMENT_TYPE_EMPTY;
	}


	/**
	 * Method isScriptElement.
	 * @param curElem
	 * @return the result of the operation
	 * @throws IOException
	 * @throws SAXException
	 */
	protected boolean isScriptElement(String curElem) throws IOException, SAXException
	{
		Integer curElemType = (Integer) HTMLElementTypes.get( curElem );
		return curElemType != null && curElemType.intValue() == HTMLParser.ELEMENT_TYPE_SCRIPT;
	}



	/**
	 * Method isFormElement.
	 * @param curElem
	 * @return the result of the operation
	 * @throws IOException
	 * @throws SAXException
	 */
	protected boolean isFormElement( String curElem ) throws IOException, SAXException
	{
		Integer curElemType = (Integer) HTMLElementTypes.get( curElem );
		return curElemType != null && curElemType.intValue() == HTMLParser.ELEMENT_TYPE_FORM;
	}


	/**
	 * Method closeOptionalElements.
	 * @param elemStack
	 * @param curElem
	 * @throws IOException
	 * @throws SAXException
	 */
	protected void closeOptionalElements(List elemStack, String curElem)
		throws IOException, SAXException
	{
		// look up the type
		Integer curElemType = (Integer) HTMLElementTypes.get( curElem );
		int cet = ( curElemType != null ) ? curElemType.intValue() : HTMLParser.ELEMENT_TYPE_WHATEVER;

		// Only nested, form, list and paragraph elements close pending inline elements and at most
		// one paragraph or same-named list; unknown names stop the scan.
		switch( cet )
		{
			// block level element
			case HTMLParser.ELEMENT_TYPE_NESTED:
			case HTMLParser.ELEMENT_TYPE_FORM:
			case HTMLParser.ELEMENT_TYPE_LIST:
			case HTMLParser.ELEMENT_TYPE_P:

				// if you have an element open, do close it
				for(int i = elemStack.size() - 1; i >= 0; i--)
				{
					// next element
					String e = (String) elemStack.get(i);
					Integer eType = (Integer) HTMLElementTypes.get(e);
					int et;

					// ohh... this could be anything
					if ( eType == null  ) break;
					et = eType.intValue();
					
					// inline closing
					if ( et == HTMLParser.ELEMENT_TYPE_INLINE )
					{
						elemStack.remove(i);
						m_contentHandler.endElement( null, null, e );
					}
					// <P><LI..>
					else if ( et == HTMLParser.ELEMENT_TYPE_P )
					{
						elemStack.remove( i );
						m_contentHandler.endElement( null, null, e );
						break;
					}
					// <ol><li></ol><ol><li></ol>
					else if ( et == HTMLParser.ELEMENT_TYPE_LIST )
					{
						// A list only closes an open list of the same spelling, e.g. "<ol>" inside
						// "<ol>" closes it, "<ul>" does not.
						if ( cet == HTMLParser.ELEMENT_TYPE_LIST && curElem.equals(e) )
						{
							elemStack.remove( i );
							m_contentHandler.endElement( null, null, e );
						}
						break;
					}
					else
					{
						break;
					}
				}
				break;

			// table elements
			case HTMLParser.ELEMENT_TYPE_TABLE:
			{
				for(int i = elemStack.size() - 1; i >= 0; i--)
				{
					// next element
					String e = (String) elemStack.get(i);
											
					Integer eType = (Integer) HTMLElementTypes.get(e);
					int et = (eType != null) ? eType.intValue() : HTMLParser.ELEMENT_TYPE_WHATEVER;
					
					// <table>
					if ( et == HTMLParser.ELEMENT_TYPE_TABLE
					)
					{
						// look at the curElem
						if ( "td".equals( curElem )  || "TD".equals( curElem ) ||
							 "th".equals(curElem) || "TH".equals(curElem) )
						{
							// stop only of first tag
							if ( "td".equals( e ) || "TD".equals( e ) ||
								 "th".equals( e ) || "TH".equals( e ) )
							{
								elemStack.remove( i );
								m_contentHandler.endElement( null, null, e );
							}
							
							// always break
							break;
						}
						else if ("tr".equals(curElem) || "TR".equals(curElem))
						{
							// <tr>...</tr><tr>	
							// try close TD too
							if ( "td".equals( e ) || "TD".equals( e ) ||
								 "th".equals( e ) || "TH".equals( e ) )
							{
								elemStack.remove( i );
								m_contentHandler.endElement( null, null, e );
							}
							else if ( "tr".equals( e ) || "TR".equals( e ) )
							{
								elemStack.remove( i );
								m_contentHandler.endElement( null, null, e );
								break;
							}
							else
							{
								break;
							}
						}
						else if ( "td".equals( e ) || "TD".equals( e ) ||
								  "th".equals( e ) || "TH".equals( e ) ||
								  "tr".equals( e ) || "TR".equals( e )
							) {
							elemStack.remove( i );
							m_contentHandler.endElement( null, null, e );
						}
						else
						{
							elemStack.remove( i );
							m_contentHandler.endElement( null, null, e );
							break;
						}
					}
					else if ( et == HTMLParser.ELEMENT_TYPE_NESTED ) {
						// table within cell
						if ( "table".equals( e ) || "TABLE".equals( e ) ) {
							// ignore
							break;
						}

						// close all
						elemStack.remove( i );
						m_contentHandler.endElement( null, null, e );
					}
					else if ( et != HTMLParser.ELEMENT_TYPE_FORM )
					{
						// close all
						elemStack.remove( i );
						m_contentHandler.endElement( null, null, e );
					}

				}
				break;
			}
				
			// list element
			case HTMLParser.ELEMENT_TYPE_LI:
			{
				// close the previous list item, stop at the enclosing list or nested element
				for(int i = elemStack.size() - 1; i >= 0; i--)
				{
					// next element
					String e = (String) elemStack.get( i );
					Integer eType = (Integer) HTMLElementTypes.get( e );
					int et = ( eType != null ) ? eType.intValue() : HTMLParser.ELEMENT_TYPE_WHATEVER;

					// <li><li>
					if ( et == HTMLParser.ELEMENT_TYPE_LI )
					{
						// close
						elemStack.remove( i );
						m_contentHandler.endElement( null, null, e );
						break;
					}
					else if ( et == HTMLParser.ELEMENT_TYPE_LIST ||
							  et == HTMLParser.ELEMENT_TYPE_NESTED )
					{
						break;
					}
					else
					{
						// close
						elemStack.remove( i );
						m_contentHandler.endElement( null, null, e );
					}
				}
				break;
			}

			// all other elements, nothing to close
		    default:
		    	break;
		}
	}

	/** ELEMENT_TYPE_WHATEVER */
	public static final int ELEMENT_TYPE_WHATEVER = 0;
	
	/** ELEMENT_TYPE_EMPTY */
	public static final int ELEMENT_TYPE_EMPTY = 1;					// element without content

	/** ELEMENT_TYPE_INLINE */
	public static final int ELEMENT_TYPE_INLINE = 2;				// element without pending closing

	/** ELEMENT_TYPE_P */
	public static final int ELEMENT_TYPE_P = 3;						// paragraph 

	/** ELEMENT_TYPE_TABLE */
	public static final int ELEMENT_TYPE_TABLE = 4;					// table (most elements closing, look out of optional closing)

	/** ELEMENT_TYPE_LI */
	public static final int ELEMENT_TYPE_LI = 5;					// list item (depends on the closing...)

	/** ELEMENT_TYPE_LIST */
	public static final int ELEMENT_TYPE_LIST = 6;					// list (closes apply all for this)

	/** ELEMENT_TYPE_NESTED */
	public static final int ELEMENT_TYPE_NESTED = 7;				// nested tags

	/** ELEMENT_TYPE_SCRIPT */
	public static final int ELEMENT_TYPE_SCRIPT = 8;				// script elements

	/** ELEMENT_TYPE_FORM */
	public static final int ELEMENT_TYPE_FORM = 9;					// forms


	/** HTML Elements type mapping */
	public static Map HTMLElementTypes;

	/** HTML Entities mapping */
	public static Map HTMLEntities;

	/** static constructor */
	static
	{
		// Each name is stored in lower and upper case only, so lookups of mixed-case names find no
		// type.
		HTMLElementTypes = new HashMap( 256 );
		HTMLElementTypes.put("a", new Integer(ELEMENT_TYPE_INLINE));
		HTMLElementTypes.put("A", new Integer(ELEMENT_TYPE_INLINE));
		HTMLElementTypes.put("abbr", new Integer(ELEMENT_TYPE_INLINE));
		HTMLElementTypes.put("ABBR", new Integer(ELEMENT_TYPE_INLINE));
		HTMLElementTypes.put("address", new Integer(ELEMENT_TYPE_LIST));
		HTMLElementTypes.put("ADDRESS", new Integer(ELEMENT_TYPE_LIST));
		HTMLElementTypes.put("applet", new Integer(ELEMENT_TYPE_WHATEVER));
		HTMLElementTypes.put("APPLET", new Integer(ELEMENT_TYPE_WHATEVER));
		HTMLElementTypes.put("area", new Integer(ELEMENT_TYPE_EMPTY));
		HTMLElementTypes.put("AREA", new Integer(ELEMENT_TYPE_EMPTY));
		HTMLElementTypes.put("b", new Integer(ELEMENT_TYPE_INLINE));
		HTMLElementTypes.put("B", new Integer(ELEMENT_TYPE_INLINE));
		HTMLElementTypes.put("base", new Integer(ELEMENT_TYPE_EMPTY));
		HTMLElementTypes.put("BASE", new Integer(ELEMENT_TYPE_EMPTY));
		HTMLElementTypes.put("basefont", new Integer(ELEMENT_TYPE_EMPTY));
		HTMLElementTypes.put("BASEFONT", new Integer(ELEMENT_TYPE_EMPTY));
		HTMLElementTypes.put("bdo", new Integer(ELEMENT_TYPE_INLINE));
		HTMLElementTypes.put("BDO", new Integer(ELEMENT_TYPE_INLINE));
		HTMLElementTypes.put("big", new Integer(ELEMENT_TYPE_INLINE));
		HTMLElementTypes.put("BIG", new Integer(ELEMENT_TYPE_INLINE));
    
		HTMLElementTypes.put("blockquote", new Integer(ELEMENT_TYPE_NESTED));
		HTMLElementTypes.put("BLOCKQUOTE", new Integer(ELEMENT_TYPE_NESTED));

		HTMLElementTypes.put("body", new Integer(ELEMENT_TYPE_NESTED));
		HTMLElementTypes.put("BODY", new Integer(ELEMENT_TYPE_NESTED));

		HTMLElementTypes.put("br", new Integer(ELEMENT_TYPE_EMPTY));
		HTMLElementTypes.put("BR", new Integer(ELEMENT_TYPE_EMPTY));

		HTMLElementTypes.put("button", new Integer(ELEMENT_TYPE_LIST));
		HTMLElementTypes.put("BUTTON", new Integer(ELEMENT_TYPE_LIST));

		HTMLElementTypes.put("caption", new Integer(ELEMENT_TYPE_TABLE));
		HTMLElementTypes.put("CAPTION", new Integer(ELEMENT_TYPE_TABLE));

		HTMLElementTypes.put("center", new Integer(ELEMENT_TYPE_NESTED));
		HTMLElementTypes.put("CENTER", new Integer(ELEMENT_TYPE_NESTED));

		HTMLElementTypes.put("cite", new Integer(ELEMENT_TYPE_LIST));
		HTMLElementTypes.put("CITE", new Integer(ELEMENT_TYPE_LIST));

		HTMLElementTypes.put("code", new Integer(ELEMENT_TYPE_INLINE));
		HTMLElementTypes.put("CODE", new Integer(ELEMENT_TYPE_INLINE));

		HTMLElementTypes.put("col", new Integer(ELEMENT_TYPE_EMPTY));
		HTMLElementTypes.put("COL", new Integer(ELEMENT_TYPE_EMPTY));

		HTMLElementTypes.put("colgroup", new Integer(ELEMENT_TYPE_TABLE));
		HTMLElementTypes.put("COLGROUP", new Integer(ELEMENT_TYPE_TABLE));

		HTMLElementTypes.put("dd", new Integer(ELEMENT_TYPE_LI));
		HTMLElementTypes.put("DD", new Integer(ELEMENT_TYPE_LI));

		HTMLElementTypes.put("del", new Integer(ELEMENT_TYPE_WHATEVER));
		HTMLElementTypes.put("DEL", new Integer(ELEMENT_TYPE_WHATEVER));

		HTMLElementTypes.put("dfn", new Integer(ELEMENT_TYPE_INLINE));
		HTMLElementTypes.put("DFN", new Integer(ELEMENT_TYPE_INLINE));

		HTMLElementTypes.put("dir", new Integer(ELEMENT_TYPE_P));
		HTMLElementTypes.put("DIR", new Integer(ELEMENT_TYPE_P));

		HTMLElementTypes.put("div", new Integer(ELEMENT_TYPE_NESTED));
		HTMLElementTypes.put("DIV", new Integer(ELEMENT_TYPE_NESTED));

		HTMLElementTypes.put("dl", new Integer(ELEMENT_TYPE_LIST));
		HTMLElementTypes.put("DL", new Integer(ELEMENT_TYPE_LIST));

		HTMLElementTypes.put("dt", new Integer(ELEMENT_TYPE_LI));
		HTMLElementTypes.put("DT", new Integer(ELEMENT_TYPE_LI));

		HTMLElementTypes.put("em", new Integer(ELEMENT_TYPE_INLINE));
		HTMLElementTypes.put("EM", new Integer(ELEMENT_TYPE_INLINE));

		HTMLElementTypes.put("fieldset", new Integer(ELEMENT_TYPE_LIST));
		HTMLElementTypes.put("FIELDSET", new Integer(ELEMENT_TYPE_LIST));

		HTMLElementTypes.put("font", new Integer(ELEMENT_TYPE_INLINE));
		HTMLElementTypes.put("FONT", new Integer(ELEMENT_TYPE_INLINE));

		HTMLElementTypes.put("form", new Integer(ELEMENT_TYPE_FORM));
		HTMLElementTypes.put("FORM", new Integer(ELEMENT_TYPE_FORM));

		HTMLElementTypes.put("frame", new Integer(ELEMENT_TYPE_EMPTY));
		HTMLElementTypes.put("FRAME", new Integer(ELEMENT_TYPE_EMPTY));

		HTMLElementTypes.put("frameset", new Integer(ELEMENT_TYPE_LIST));
		HTMLElementTypes.put("FRAMESET", new Integer(ELEMENT_TYPE_LIST));

		HTMLElementTypes.put("h1", new Integer(ELEMENT_TYPE_P));
		HTMLElementTypes.put("H1", new Integer(ELEMENT_TYPE_P));

		HTMLElementTypes.put("h2", new Integer(ELEMENT_TYPE_P));
		HTMLElementTypes.put("H2", new Integer(ELEMENT_TYPE_P));

		HTMLElementTypes.put("h3", new Integer(ELEMENT_TYPE_P));
		HTMLElementTypes.put("H3", new Integer(ELEMENT_TYPE_P));

		HTMLElementTypes.put("h4", new Integer(ELEMENT_TYPE_P));
		HTMLElementTypes.put("H4", new Integer(ELEMENT_TYPE_P));

		HTMLElementTypes.put("h5", new Integer(ELEMENT_TYPE_P));
		HTMLElementTypes.put("H5", new Integer(ELEMENT_TYPE_P));

		HTMLElementTypes.put("h6", new Integer(ELEMENT_TYPE_P));
		HTMLElementTypes.put("H6", new Integer(ELEMENT_TYPE_P));

		HTMLElementTypes.put("head", new Integer(ELEMENT_TYPE_LIST));
		HTMLElementTypes.put("HEAD", new Integer(ELEMENT_TYPE_LIST));

		HTMLElementTypes.put("hr", new Integer(ELEMENT_TYPE_EMPTY));
		HTMLElementTypes.put("HR", new Integer(ELEMENT_TYPE_EMPTY));

		HTMLElementTypes.put("html", new Integer(ELEMENT_TYPE_NESTED));
		HTMLElementTypes.put("HTML", new Integer(ELEMENT_TYPE_NESTED));

		HTMLElementTypes.put("i", new Integer(ELEMENT_TYPE_INLINE));
		HTMLElementTypes.put("I", new Integer(ELEMENT_TYPE_INLINE));

		HTMLElementTypes.put("iframe", new Integer(ELEMENT_TYPE_EMPTY));
		HTMLElementTypes.put("IFRAME", new Integer(ELEMENT_TYPE_EMPTY));

		HTMLElementTypes.put("img", new Integer(ELEMENT_TYPE_EMPTY));
		HTMLElementTypes.put("IMG", new Integer(ELEMENT_TYPE_EMPTY));

		HTMLElementTypes.put("input", new Integer(ELEMENT_TYPE_EMPTY));
		HTMLElementTypes.put("INPUT", new Integer(ELEMENT_TYPE_EMPTY));

		HTMLElementTypes.put("ins", new Integer(ELEMENT_TYPE_WHATEVER));
		HTMLElementTypes.put("INS", new Integer(ELEMENT_TYPE_WHATEVER));

		HTMLElementTypes.put("isindex", new Integer(ELEMENT_TYPE_EMPTY));
		HTMLElementTypes.put("ISINDEX", new Integer(ELEMENT_TYPE_EMPTY));

		HTMLElementTypes.put("kbd", new Integer(ELEMENT_TYPE_INLINE));
		HTMLElementTypes.put("KBD", new Integer(ELEMENT_TYPE_INLINE));

		HTMLElementTypes.put("label", new Integer(ELEMENT_TYPE_LIST));
		HTMLElementTypes.put("LABEL", new Integer(ELEMENT_TYPE_LIST));

		HTMLElementTypes.put("legend", new Integer(ELEMENT_TYPE_P));
		HTMLElementTypes.put("LEGEND", new Integer(ELEMENT_TYPE_P));

		HTMLElementTypes.put("li", new Integer(ELEMENT_TYPE_LI));
		HTMLElementTypes.put("LI", new Integer(ELEMENT_TYPE_LI));

		HTMLElementTypes.put("link", new Integer(ELEMENT_TYPE_EMPTY));
		HTMLElementTypes.put("LINK", new Integer(ELEMENT_TYPE_EMPTY));

		HTMLElementTypes.put("map", new Integer(ELEMENT_TYPE_WHATEVER));
		HTMLElementTypes.put("MAP", new Integer(ELEMENT_TYPE_WHATEVER));

		HTMLElementTypes.put("menu", new Integer(ELEMENT_TYPE_P));
		HTMLElementTypes.put("MENU", new Integer(ELEMENT_TYPE_P));

		HTMLElementTypes.put("meta", new Integer(ELEMENT_TYPE_EMPTY));
		HTMLElementTypes.put("META", new Integer(ELEMENT_TYPE_EMPTY));

		HTMLElementTypes.put("noframes", new Integer(ELEMENT_TYPE_LIST));
		HTMLElementTypes.put("NOFRAMES", new Integer(ELEMENT_TYPE_LIST));

		HTMLElementTypes.put("noscript", new Integer(ELEMENT_TYPE_LIST));
		HTMLElementTypes.put("NOSCRIPT", new Integer(ELEMENT_TYPE_LIST));

		HTMLElementTypes.put("object", new Integer(ELEMENT_TYPE_WHATEVER));
		HTMLElementTypes.put("OBJECT", new Integer(ELEMENT_TYPE_WHATEVER));

		HTMLElementTypes.put("ol", new Integer(ELEMENT_TYPE_LIST));
		HTMLElementTypes.put("OL", new Integer(ELEMENT_TYPE_LIST));

		HTMLElementTypes.put("optgroup", new Integer(ELEMENT_TYPE_LIST));
		HTMLElementTypes.put("OPTGROUP", new Integer(ELEMENT_TYPE_LIST));

		HTMLElementTypes.put("option", new Integer(ELEMENT_TYPE_P));
		HTMLElementTypes.put("OPTION", new Integer(ELEMENT_TYPE_P));

		HTMLElementTypes.put("p", new Integer(ELEMENT_TYPE_P));
		HTMLElementTypes.put("P", new Integer(ELEMENT_TYPE_P));

		HTMLElementTypes.put("param", new Integer(ELEMENT_TYPE_P));
		HTMLElementTypes.put("PARAM", new Integer(ELEMENT_TYPE_P));

		HTMLElementTypes.put("q", new Integer(ELEMENT_TYPE_INLINE));
		HTMLElementTypes.put("Q", new Integer(ELEMENT_TYPE_INLINE));

		HTMLElementTypes.put("s", new Integer(ELEMENT_TYPE_INLINE));
		HTMLElementTypes.put("S", new Integer(ELEMENT_TYPE_INLINE));

		HTMLElementTypes.put("samp", new Integer(ELEMENT_TYPE_INLINE));
		HTMLElementTypes.put("SAMP", new Integer(ELEMENT_TYPE_INLINE));

		HTMLElementTypes.put("script", new Integer(ELEMENT_TYPE_SCRIPT));
		HTMLElementTypes.put("SCRIPT", new Integer(ELEMENT_TYPE_SCRIPT));

		HTMLElementTypes.put("select", new Integer(ELEMENT_TYPE_WHATEVER));
		HTMLElementTypes.put("SELECT", new Integer(ELEMENT_TYPE_WHATEVER));

		HTMLElementTypes.put("small", new Integer(ELEMENT_TYPE_INLINE));
		HTMLElementTypes.put("SMALL", new Integer(ELEMENT_TYPE_INLINE));

		HTMLElementTypes.put("span", new Integer(ELEMENT_TYPE_INLINE));
		HTMLElementTypes.put("SPAN", new Integer(ELEMENT_TYPE_INLINE));

		HTMLElementTypes.put("strike", new Integer(ELEMENT_TYPE_INLINE));
		HTMLElementTypes.put("STRIKE", new Integer(ELEMENT_TYPE_INLINE));

		HTMLElementTypes.put("strong", new Integer(ELEMENT_TYPE_INLINE));
		HTMLElementTypes.put("STRONG", new Integer(ELEMENT_TYPE_INLINE));

		HTMLElementTypes.put("style", new Integer(ELEMENT_TYPE_SCRIPT));
		HTMLElementTypes.put("STYLE", new Integer(ELEMENT_TYPE_SCRIPT));

		HTMLElementTypes.put("sub", new Integer(ELEMENT_TYPE_INLINE));
		HTMLElementTypes.put("SUB", new Integer(ELEMENT_TYPE_INLINE));

		HTMLElementTypes.put("sup", new Integer(ELEMENT_TYPE_INLINE));
		HTMLElementTypes.put("SUP", new Integer(ELEMENT_TYPE_INLINE));

		HTMLElementTypes.put("table", new Integer(ELEMENT_TYPE_NESTED));
		HTMLElementTypes.put("TABLE", new Integer(ELEMENT_TYPE_NESTED));

		HTMLElementTypes.put("tbody", new Integer(ELEMENT_TYPE_TABLE));
		HTMLElementTypes.put("TBODY", new Integer(ELEMENT_TYPE_TABLE));

		HTMLElementTypes.put("td", new Integer(ELEMENT_TYPE_TABLE));
		HTMLElementTypes.put("TD", new Integer(ELEMENT_TYPE_TABLE));

		HTMLElementTypes.put("textarea", new Integer(ELEMENT_TYPE_WHATEVER));
		HTMLElementTypes.put("TEXTAREA", new Integer(ELEMENT_TYPE_WHATEVER));

		HTMLElementTypes.put("tfoot", new Integer(ELEMENT_TYPE_TABLE));
		HTMLElementTypes.put("TFOOT", new Integer(ELEMENT_TYPE_TABLE));

		HTMLElementTypes.put("th", new Integer(ELEMENT_TYPE_TABLE));
		HTMLElementTypes.put("TH", new Integer(ELEMENT_TYPE_TABLE));

		HTMLElementTypes.put("thead", new Integer(ELEMENT_TYPE_TABLE));
		HTMLElementTypes.put("THEAD", new Integer(ELEMENT_TYPE_TABLE));

		HTMLElementTypes.put("title", new Integer(ELEMENT_TYPE_INLINE));
		HTMLElementTypes.put("TITLE", new Integer(ELEMENT_TYPE_INLINE));

		HTMLElementTypes.put("tr", new Integer(ELEMENT_TYPE_TABLE));
		HTMLElementTypes.put("TR", new Integer(ELEMENT_TYPE_TABLE));

		HTMLElementTypes.put("tt", new Integer(ELEMENT_TYPE_INLINE));
		HTMLElementTypes.put("TT", new Integer(ELEMENT_TYPE_INLINE));

		HTMLElementTypes.put("u", new Integer(ELEMENT_TYPE_INLINE));
		HTMLElementTypes.put("U", new Integer(ELEMENT_TYPE_INLINE));

		HTMLElementTypes.put("ul", new Integer(ELEMENT_TYPE_LIST));
		HTMLElementTypes.put("UL", new Integer(ELEMENT_TYPE_LIST));

		HTMLElementTypes.put("var", new Integer(ELEMENT_TYPE_INLINE));
		HTMLElementTypes.put("VAR", new Integer(ELEMENT_TYPE_INLINE));

		// HTMLentities
		HTMLEntities = new HashMap( 256 );

		// let's create a few
		HTMLEntities.put( "sp", new Character(' ') );

		HTMLEntities.put("excl", new Character('!'));

		HTMLEntities.put("quot", new Character('"'));

		HTMLEntities.put("num", new Character('#'));

		HTMLEntities.put("dollar", new Character('$'));

		HTMLEntities.put("percnt", new Character('%'));

		// "amp" and "lt" must stay here, since parse re-emits literal '&' and '<' through these
		// names.
		HTMLEntities.put("amp", new Character('&'));

		HTMLEntities.put("apos", new Character('\''));

		HTMLEntities.put("lpar", new Character('('));

		HTMLEntities.put("rpar", new Character(')'));

		HTMLEntities.put("ast", new Character('*'));

		HTMLEntities.put("plus", new Character('+'));

		HTMLEntities.put("comma", new Character(','));

		HTMLEntities.put("hyphen", new Character('-'));

		HTMLEntities.put("minus", new Character('-'));

		HTMLEntities.put("period", new Character('.'));

		HTMLEntities.put("sol", new Character('/'));

		HTMLEntities.put("colon", new Character(':'));

		HTMLEntities.put("semi", new Character(';'));

		HTMLEntities.put("lt", new Character('<'));

		HTMLEntities.put("equals", new Character('='));

		HTMLEntities.put("gt", new Character('>'));

		HTMLEntities.put("quest", new Character('?'));

		HTMLEntities.put("commat", new Character('@'));

		HTMLEntities.put("lsqb", new Character('['));

		HTMLEntities.put("bsol", new Character('\\'));

		HTMLEntities.put("rsqb", new Character(']'));

		HTMLEntities.put("circ", new Character('^'));

		HTMLEntities.put("lowbar", new Character('_'));

		HTMLEntities.put("horbar", new Character('_'));

		HTMLEntities.put("grave", new Character('`'));

		HTMLEntities.put("lcub", new Character('{'));

		HTMLEntities.put("verbar", new Character('|'));

		HTMLEntities.put("rcub", new Character('}'));

		HTMLEntities.put("tilde", new Character('~'));

	}


}
