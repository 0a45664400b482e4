package com.talrero.caf.faces.bean;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.render.util.MediaType;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.charset.Charset;

/**
 * Simple implementation of the {@link IFileExportBean}.
 * <p>
 * Provides internal storage for most {@code IFileExportBean} property values.
 * The following export formats are directly supported:
 * <p>
 * Binary format:
 * <ul>
 *   <li>
 *   with an associated byte array storage
 *   (see method {@link SimpleFileExportBean#SimpleFileExportBean(java.lang.String, java.lang.String,
 *   int, boolean, byte[])}).
 *   </li>
 * </ul>
 * <p>
 * Text format:
 * <ul>
 *   <li>
 *   with an associated string representation (see method {@link #SimpleFileExportBean(
 *   java.lang.String, java.lang.String, int, boolean, java.lang.String)}),
 *   </li>
 * </ul>
 */
public class SimpleFileExportBean implements IFileExportBeanEx {

    /**
     * A flag indicating whether the download is forced.
     */
    protected boolean forceDownload;
    /**
     * The file name.
     */
    protected String fileName;
    /**
     * The MIME type (type and subtype, without parameters).
     */
    protected String contentType;
    /**
     * The character encoding appended to the MIME type string for text exports.
     */
    protected String charactersEncoding = "UTF-8";
    /**
     * The content length.
     */
    protected int contentLength;
    /**
     * Specifies whether binary data are exported.
     */
    protected boolean isBinary;
    /**
     * Storage for binary data.
     * Used only for binary exports.
     */
    protected byte[] binaryData;
    /**
     * Storage for text data.
     * Used only for text exports.
     */
    protected String textData;

    // ---------------------------------------------------------------------------
    // SimpleFileExportBean concrete methods
    // ---------------------------------------------------------------------------
    /**
     * Initializes a new instance of {@code SimpleFileExportBean}.
     */
    public SimpleFileExportBean() {
    }

    /**
     * Constructor for binary data.
     */
    public SimpleFileExportBean(String fileName, String contentType, int contentLength,
            boolean forceDownload, byte[] binaryData) {
        this.fileName = fileName;
        // The type is set through the parser, so a charset given in contentType replaces the UTF-8
        // default; a type without charset leaves the encoding null.
        this.setExportContentType(contentType);
        this.contentLength = contentLength;
        this.isBinary = true;
        this.forceDownload = forceDownload;
        this.binaryData = binaryData;
    }

    /**
     * Constructor for textual data.
     */
    public SimpleFileExportBean(String fileName, String contentType, int contentLength,
            boolean forceDownload, String textData) {
        this.fileName = fileName;
        // As in the binary constructor, the charset comes from the content type string, not from
        // the default.
        this.setExportContentType(contentType);
        this.contentLength = contentLength;
        this.isBinary = false;
        this.forceDownload = forceDownload;
        this.textData = textData;
    }

    /**
     * {@inheritdoc}
     *
     * @return &nbsp;
     */
    @Override
    public boolean isDownloadForced() {
        return forceDownload;
    }

    /**
     * Sets whether the download is forced.
     *
     * @param forceDownload &nbsp;
     */
    public void setDownloadForced(boolean forceDownload) {
        this.forceDownload = forceDownload;
    }

    /** {@inheritdoc} */
    @Override
    public String getExportFileName() {
        return fileName;
    }

    /**
     * Sets the export file name.
     *
     * @param fileName &nbsp;
     */
    public void setExportFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Returns the MIME Content-Type header as a string.
     * For text exports the MIME encoding is appended to the string returned, if any. For binary exports, the return string
     * is identical to contentType field.
     *
     * <p>{@inheritdoc}
     *
     * @return &nbsp;
     *
     * @see  #getExportCharacterEncoding()
     * @see  #isExportBinary()
     */
    @Override
    public String getExportContentType() {
        if (isExportBinary()) {   // the charset is not needed for application data
            return contentType;
        }
        String charset = getExportCharacterEncoding();    // either explicitly set encoding or default
        // For "text/plain" with UTF-8 this returns "text/plain; charset=UTF-8"; a null or empty
        // charset gives the bare type.
        return StringTools.isEmpty(charset) ? contentType : contentType + "; charset=" + charset;
    }

    /**
     * Sets the MIME Content-Type header from a string.
     *
     * @param contentType &nbsp;
     */
    public void setExportContentType(String contentType) {

        MediaType mt = new MediaType(contentType);

        // Only type and subtype are stored, so parameters other than the charset are dropped.
        this.contentType = mt.getType() + "/" + mt.getSubtype();
        setExportCharacterEncoding(mt.getCharset());
    }

    /** {@inheritdoc} */
    @Override
    public int getExportContentLength() {
        return contentLength;
    }

    /** {@inheritdoc} */
    @Override
    public boolean isExportBinary() {
        return isBinary;
    }

    /**
     * <p>{@inheritdoc}</p>
     *
     * @see  #isExportBinary()
     */
    @Override
    public void writeExportText(PrintWriter writer) {
        writer.print(textData);
    }

    /**
     * <p>{@inheritdoc}</p>
     *
     * @see  #isExportBinary()
     */
    @Override
    public void writeExportBytes(OutputStream outStream)
            throws IOException {
        outStream.write(binaryData);
    }

    /** {@inheritdoc} */
    @Override
    public String getExportCharacterEncoding() {
        return this.charactersEncoding;
    }

    /**
     * Sets the character encoding to be used.
     *
     * @param encoding &nbsp;
     */
    public void setExportCharacterEncoding(String encoding) {
        charactersEncoding = encoding;
    }

    // ----------------------------------------------------------------------------
    // Internal storage access
    // ----------------------------------------------------------------------------
    /**
     * Returns internal binary data storage.
     * @return &nbsp;
     */
    public byte[] getBinaryData() {
        return binaryData;
    }

    /**
     * Sets internal binary data storage.
     * @param binaryData &nbsp;
     */
    public void setBinaryData(byte[] binaryData) {
        this.binaryData = binaryData;
        this.isBinary = true;
        // The length follows the data; null data gives 0.
        this.contentLength = binaryData != null ? binaryData.length : 0;
    }

    /**
     * Returns internal text data storage.
     * @return &nbsp;
     */
    public String getTextData() {
        return textData;
    }

    /**
     * Sets internal textual data storage (string form).
     * @param textData &nbsp;
     */
    public void setTextData(String textData) {
        this.textData = textData;
        this.isBinary = false;
        // This is the byte count of the string once encoded with the export encoding; without a
        // usable encoding the char count is taken.
        this.contentLength = textData != null ? encodedLength(textData) : 0;
    }

    private int encodedLength(String text) {
        String charset = getExportCharacterEncoding();
        if (StringTools.isEmpty(charset)) {
            return text.length();
        }
        try {
            return text.getBytes(Charset.forName(charset)).length;
        } catch (IllegalArgumentException e) {
            return text.length();
        }
    }
}
