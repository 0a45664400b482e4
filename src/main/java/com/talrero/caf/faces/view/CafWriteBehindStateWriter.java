/*
 * Wraps a Mojarra WriteBehindStateWriter created by reflection, forwarding every Writer call to it
 * and exposing its stateWritten, flushToWriter and release methods. The constructor and methods
 * are looked up once, in the static block, and shared by all instances. The render path in this
 * document constructs it, writes through it, closes it, calls flushToWriter only when stateWritten
 * is true, and calls release in a finally block.
 */
package com.talrero.caf.faces.view;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import javax.faces.context.FacesContext;

/**
 * Reflective wrapper around the Mojarra WriteBehindStateWriter, because this class
 * is not public
 */

class CafWriteBehindStateWriter extends Writer {

    private Writer stateWriter = null;

    private static Constructor<?> constructor = null;
    private static Method stateWrittenMethod = null;
    private static Method flushToWriterMethod = null;
    private static Method releaseMethod = null;

    static {
      try {
        Class<?> clazz = Class.forName("com.sun.faces.application.view.WriteBehindStateWriter");

        // Both the constructor and the public methods need setAccessible because their declaring
        // class is not public and lives in another package.
        constructor = clazz.getDeclaredConstructor(Writer.class, FacesContext.class, int.class);
        constructor.setAccessible(true);

        stateWrittenMethod = clazz.getMethod("stateWritten");
        stateWrittenMethod.setAccessible(true);

        flushToWriterMethod = clazz.getMethod("flushToWriter");
        flushToWriterMethod.setAccessible(true);

        releaseMethod = clazz.getMethod("release");
        releaseMethod.setAccessible(true);
      } catch (Throwable t) {
        // A lookup failure surfaces as ExceptionInInitializerError on first use, and as
        // NoClassDefFoundError on any later use of this class.
        throw new RuntimeException(t);
      }
    }

  public CafWriteBehindStateWriter(Writer outputWriter, FacesContext ctx, int responseBufferSize) {
    try {
      this.stateWriter = (Writer) constructor.newInstance(outputWriter, ctx, responseBufferSize);
    } catch (Throwable t) {
      throw new RuntimeException(t);
    }
  }

  public void close() throws IOException {
    stateWriter.close();
  }
  public void flush() throws IOException {
    stateWriter.flush();
  }
  public Writer append(char c) throws IOException 
  {
    // Returns the wrapped writer's result, so chained calls continue on the wrapped instance
    // rather than on this wrapper.
    return stateWriter.append(c);
  }
  public Writer append(CharSequence csq, int start, int end)  throws IOException  
  {
  return stateWriter.append(csq, start, end);
  }

  public Writer append(CharSequence csq)  throws IOException  
  {
    return stateWriter.append(csq);
  }

  public void write(char[] cbuf) throws IOException  
  {
    stateWriter.write(cbuf);
  }
  public void write(int c) throws IOException 
  {
    stateWriter.write(c);
  }
  public void write(String str, int off, int len) throws IOException 
  {
    stateWriter.write(str, off, len);
  }
  public void write(String str) throws IOException 
  {
    stateWriter.write(str);
  }
  public void write(char[] cbuf, int off, int len) throws IOException 
  {
    stateWriter.write(cbuf, off, len);
  }

  public boolean stateWritten () {
    try {
      return (Boolean) stateWrittenMethod.invoke(stateWriter);
    } catch (Throwable t) {
      throw new RuntimeException(t);
    }
  }
  public void flushToWriter() throws IOException {
    try {
      // An IOException from the wrapped writer arrives inside an InvocationTargetException, so it
      // leaves as a RuntimeException rather than the declared IOException.
      flushToWriterMethod.invoke(stateWriter);
    } catch (Throwable t) {
      throw new RuntimeException(t);
    }
  }

  public void release() {
    try {
      releaseMethod.invoke(stateWriter);
    } catch (Throwable t) {
      throw new RuntimeException(t);
    }
  }
}
