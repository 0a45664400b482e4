/*
 * Exposes each encoder as a pair of lookup maps, so that map access in an expression can encode or
 * decode text. Each getter builds a fresh EncodingProvider around the encoder returned by that
 * encoder class's static factory. The provider creates its encoder and decoder maps on first
 * request and keeps them for its own lifetime. Only get is overridden on these maps, and it turns
 * the key into a string before passing it to the encoder.
 */
package com.talrero.caf.faces.bean;

import com.talrero.caf.common.collections.NothingImplementedMap;
import com.talrero.rtl.encode.AsciiEncoder;
import com.talrero.rtl.encode.BASE64Encoder;
import com.talrero.rtl.encode.CharRefEncoder;
import com.talrero.rtl.encode.Encoder;
import com.talrero.rtl.encode.HTMLEncoder;
import com.talrero.rtl.encode.HexEncoder;
import com.talrero.rtl.encode.JSEncoder;
import com.talrero.rtl.encode.JavaEncoder;
import com.talrero.rtl.encode.RegexpEncoder;
import com.talrero.rtl.encode.ToolTipEncoder;
import com.talrero.rtl.encode.URLEncoder;
import com.talrero.rtl.encode.XMLEncoder;

import java.util.Map;

/**
 * Exposes the available encoders as maps that encode or decode their keys.
 */
public class EncodersBean extends BaseFacesBean {

  public static class EncodingProvider {
    
    protected Encoder fEncoder = null;
    protected NothingImplementedMap fEncoderMap;
    protected NothingImplementedMap fDecoderMap;
    
    /**
     * @param encoder the encoder used for encoding and decoding
     */
    public EncodingProvider(Encoder encoder) {
      fEncoder = encoder;
    }

    public Map getEncoder() {
      if (fEncoderMap == null) {
        // A null key yields null without calling the encoder; any other key goes through
        // String.valueOf, so an Integer key 42 is encoded as the text "42".
        fEncoderMap = new NothingImplementedMap() {
          @Override
          public Object get(Object key) {
            if (key == null) return null;
            return fEncoder.encode(String.valueOf(key));
          }
        };
      }
      return fEncoderMap;    
    }

    public Map getDecoder() {
      if (fDecoderMap == null) {
        // Mirrors the encoder map but calls decode, so the same null and String.valueOf rules
        // apply.
        fDecoderMap = new NothingImplementedMap() {
          @Override
          public Object get(Object key) {
            if (key == null) return null;
            return fEncoder.decode(String.valueOf(key));
          }
        };
      }
      return fDecoderMap;    
    }
  }
  
  /**
   * Every call creates a new provider, so the lazily built maps are shared only by lookups made
   * through one returned instance.
   */
  public EncodingProvider getAscii() {
    return new EncodingProvider(AsciiEncoder.encoder());
  }

  public EncodingProvider getBase64() {
    return new EncodingProvider(BASE64Encoder.encoder());
  }
  
  public EncodingProvider getCharRef() {
    return new EncodingProvider(CharRefEncoder.encoder());
  }
  
  public EncodingProvider getHex() {
    return new EncodingProvider(HexEncoder.encoder());
  }
  
  public EncodingProvider getHtml() {
    return new EncodingProvider(HTMLEncoder.encoder());
  }
  
  public EncodingProvider getJava() {
    return new EncodingProvider(JavaEncoder.encoder());
  }

  public EncodingProvider getJavaScript() {
    return new EncodingProvider(JSEncoder.encoder());
  }
  
  public EncodingProvider getRegexp() {
    return new EncodingProvider(RegexpEncoder.encoder());
  }

  public EncodingProvider getToolTip() {
    return new EncodingProvider(ToolTipEncoder.encoder());
  }
  
  public EncodingProvider getUrl() {
    return new EncodingProvider(URLEncoder.encoder());
  }
  
  public EncodingProvider getXml() {
    return new EncodingProvider(XMLEncoder.encoder());
  }
}
