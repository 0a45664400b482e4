/*
 * Reads a byte array front to back, giving each byte as 0 to 255 and -1 once the array is used up.
 */
package com.talrero.caf.faces.url;

import java.io.InputStream;

class InMemoryInputStream extends InputStream 
{
    private byte[] array;
    private int index;

    InMemoryInputStream(byte[] array) 
    {
        this.array = array;
    }

    public int read() 
    {
        return index < array.length ? array[index++] & 0xFF : -1;
    }
}
