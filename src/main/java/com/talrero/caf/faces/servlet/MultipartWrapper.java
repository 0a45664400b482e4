package com.talrero.caf.faces.servlet;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Collection;

import javax.servlet.http.Part;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemHeaders;
import org.eclipse.jetty.util.MultiPartInputStreamParser;

/**
 * Wraps the injected MultiPart in the Faces FileItem to be able to use most of the common Action logic.
 */
public class MultipartWrapper implements Serializable, Part, FileItem
{
    /**
     * Serial Version UID
     */
    private static final long serialVersionUID = -6973484541179075326L;

    /** Encapsulated MultiPart */
    transient MultiPartInputStreamParser.MultiPart part;

    /** Standard constructor; encapsulate the supplied MultiPart. */
    public MultipartWrapper(MultiPartInputStreamParser.MultiPart part)
    {
        this.part = part;
    }

    public MultipartWrapper()
    {
    }

    /**
     * @throws UnsupportedOperationException Not implemented
     */
    public FileItemHeaders getHeaders()
    {
        throw new UnsupportedOperationException("Not implemented");
    }

    /**
     * @throws UnsupportedOperationException Not implemented
     */
    public void setHeaders(FileItemHeaders fileItemHeaders)
    {
        throw new UnsupportedOperationException("Not implemented");
    }

    /**
     * @return The FileItem bytes, returns null if no byte array is available.
     */
    public byte[] get()
    {
        try
        {
            return getBytes();
        }
        catch (IOException e)
        {
            return null;
        }
    }

    /** @return The MultiPart's content type. */
    public String getContentType()
    {
        return part.getContentType();
    }

    /** @return The MultiPart's field name. */
    public String getFieldName()
    {
        return part.getName();
    }

    /** @return The MultiPart's "file" input stream. */
    public InputStream getInputStream() throws IOException
    {
        return part.getInputStream();
    }

    /** @return The MultiPart ContentDisposition filename's tail name. */
    public String getName()
    {
        // Filenames may be sent with a path; keep only the "tail" name after the last separator character.
        String name = part.getContentDispositionFilename();
        int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        if (slash != -1)
            name = name.substring(slash + 1, name.length());
        return name;
    }

    /** Not supported. Files are written to disk automatically by the MultiPart. */
    public OutputStream getOutputStream() throws IOException
    {
        throw new UnsupportedOperationException("File already saved as part of request.Part.");
    }

    /** @return The MultiPart's size. */
    public long getSize()
    {
        return part.getSize();
    }

    /** @return The Part's tail name used as its String representation. */
    public String toString()
    {
        return getName();
    }

    /**
     * @return The File bytes as the supplied character set String, or null if no byte array is available.
     */
    public String getString(String charString) throws UnsupportedEncodingException
    {
        byte[] rawdata = get();
        return rawdata == null ? null : new String(rawdata, charString);
    }

    /** @throws UnsupportedOperationException Not implemented */
    public boolean isFormField()
    {
        throw new UnsupportedOperationException("Not implemented");
    }

    /** @return true if the MultiPart was not large enough to spool to disk. */
    public boolean isInMemory()
    {
        return part.getFile() == null;
    }

    /** @throws UnsupportedOperationException Not implemented */
    public void setFieldName(String name)
    {
        throw new UnsupportedOperationException("Not implemented");
    }

    /** @throws UnsupportedOperationException Not implemented */
    public void setFormField(boolean formField)
    {
        throw new UnsupportedOperationException("Not implemented");
    }

    /** @throws UnsupportedOperationException Not implemented */
    public void write(File name) throws Exception
    {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public void delete()
    {
        try
        {
            part.delete();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * @return The File bytes as a string in the default ISO encoding, or platform default; null if no byte array
     *         is available.
     */
    public String getString()
    {
        byte[] rawdata = get();
        if (rawdata == null)
            return null;
        String charset = "ISO-8859-1";
        try
        {
            return new String(rawdata, charset);
        }
        catch (UnsupportedEncodingException e)
        {
            return new String(rawdata);
        }
    }

    /**
     * Fetches the in-memory content or the spooled file as a byte array; returns null if none is available.
     */
    private byte[] getBytes() throws IOException
    {
        byte[] bytes = null;
        File file = part.getFile();
        if (file == null)
            bytes = part.getBytes();
        else if (file.exists())
        {
            bytes = new byte[(int) file.length()];
            try
            {
                FileInputStream fileInputStream = new FileInputStream(file);
                fileInputStream.read(bytes);
                fileInputStream.close();
            }
            catch (Exception e)
            {
                // Don't care - probably file disappeared, return anything that was pulled.
            }
        }
        return bytes;
    }

    /**
     * Returns the value of the specified mime header
     */
    public String getHeader(String name)
    {
        return part.getHeader(name);
    }

    /**
     * Gets the mime header names available
     */
    public Collection<String> getHeaderNames()
    {
        return part.getHeaderNames();
    }

    /**
     * Get header values based on header name
     */
    public Collection<String> getHeaders(String name) 
    {
        return part.getHeaders(name);
    }

    /**
     * Get the submitted file name
     */
    public String getSubmittedFileName()
    {
        return part.getSubmittedFileName();
    }

    @Override
    public void write(String fileName) throws IOException
    {
        part.write(fileName);
    }
}
