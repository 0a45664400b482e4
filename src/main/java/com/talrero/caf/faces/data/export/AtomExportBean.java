package com.talrero.caf.faces.data.export;

import com.talrero.caf.faces.bean.IFileExportBeanEx;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.data.IContentProvider;
import com.talrero.caf.faces.data.ITableContentProvider;
import com.talrero.caf.faces.data.export.atom.Entry;
import com.talrero.caf.faces.data.export.atom.Feed;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Backing-bean supporting exporting to Atom.
 * 
 * Feed metadata must be wrapped within a {@link com.talrero.caf.faces.data.IContentProvider}, while the
 * entries must come from a {@link com.talrero.caf.faces.data.ITableContentProvider}; all available rows
 * of the entries provider are exported.
 */
public class AtomExportBean implements IFileExportBeanEx {

    /**
     * Flag for forcing download (attachment) or not (inline) of the exported file. Default value is <code>false</code>,
     * meaning <em>inline</em> download; set to <code>true</code> to force <em>attachment</em> download.
     */
    protected boolean m_downloadForced = false;
    /**
     * Export file name. Default value is 'export.atom'.
     * If set to an empty string, the default value 'export.atom' will be used.
     */
    protected String m_exportFileName = "export.atom";
    /**
     * Export mime-type character encoding. Default value is 'UTF-8'.
     * If set to an empty string, the default value 'UTF-8' will be used.
     */
    protected String m_exportCharacterEncoding = "UTF-8";
    /**
     * Feed metadata (e.g. title, link, description.....) provider.
     */
    protected IContentProvider m_feedProvider;
    /**
     * Table content provider for the Atom entries to export.
     */
    protected ITableContentProvider m_entriesProvider;

    /**
     * Constructs a new instance with all-null values.
     */
    public AtomExportBean() {
    }

    /**
     * Constructs a new instance with the specified property values.
     */
    public AtomExportBean(IContentProvider feedProvider, ITableContentProvider entriesProvider) {
        this();
        // Providers may be null here. writeExportText throws NullPointerException until both are
        // set.
        setFeedProvider(feedProvider);
        setEntriesProvider(entriesProvider);
    }

    /**
     * Constructs a new instance with the specified property values.
     */
    public AtomExportBean(IContentProvider feedProvider, ITableContentProvider entriesProvider, String exportFileName) {
        // Goes through setExportFileName, so a null or empty name becomes "export.atom" and a bare
        // name gets ".atom".
        this(feedProvider, entriesProvider);
        setExportFileName(exportFileName);
    }

    /**
     * Returns whether download is forced (attachment) or not: default is <code>false</code>.
     * @return <code>true</code> if download is forced; <code>false</code> if not. Default value:
     * <code>false</code> (inline download).
     */
    @Override
    public boolean isDownloadForced() {
        return m_downloadForced;
    }

    /**
     * Returns export filename: default value is &quot;export.atom&quot;.
     * @return Export file name.
     */
    @Override
    public String getExportFileName() {
        return m_exportFileName;
    }

    /**
     * Returns the export mime-type header.
     * @return <code>application/atom+xml; charset=</code> followed by the export character encoding.
     */
    @Override
    public String getExportContentType() {
        // Built from the current encoding on each call, for example "application/atom+xml;
        // charset=UTF-8".
        return "application/atom+xml; charset=" + getExportCharacterEncoding();
    }

    /**
     * Returns the length of the exported information in bytes. Always {@code -1} (length not specified).
     * @return The length of the exported content.
     */
    @Override
    public int getExportContentLength() {
        return UNKNOWN_CONTENT_LENGTH;
    }

    /**
     * Returns whether the exported information is binary.
     * @return <code>false</code>, Atom is a character-type export.
     */
    @Override
    public boolean isExportBinary() {
        return false;
    }

    /**
     * Writes the Atom feed with one entry per available row of the entries provider
     * through the specified {@link java.io.PrintWriter writer}.
     * @param writer - the character writer to use.
     */
    @Override
    public void writeExportText(PrintWriter writer) {
        IContentProvider feedProvider = getFeedProvider();
        // Both providers are checked before the row index is touched, so a missing one leaves the
        // entries provider where it was.
        if (feedProvider == null) {
            throw new NullPointerException();
        }
        ITableContentProvider tableProvider = getEntriesProvider();
        if (tableProvider == null) {
            throw new NullPointerException();
        }
        // The row count only sizes the list. An unknown count (-1) starts the list at 64 entries,
        // and the loop below stops on isRowAvailable, not on the count.
        int rowCount = tableProvider.getRowCount();
        // The current row is saved and set back after the loop, so the export leaves the provider
        // on the row it had.
        int oldIndex = tableProvider.getRowIndex();
        tableProvider.setRowIndex(0);
        Feed feed = new Feed(feedProvider);
        List<Entry> entries = new ArrayList<Entry>((rowCount >= 0) ? rowCount : 64);
        int i = 0;
        while (tableProvider.isRowAvailable()) {
            // Each entry is created while the provider sits on row i and is attached to the feed.
            Entry entry = new Entry(tableProvider);
            entry.setParent(feed);
            entries.add(entry);
            // Pre-increment moves row 0 to 1, row 1 to 2, and so on, until no row is available.
            tableProvider.setRowIndex((++i));
        }
        tableProvider.setRowIndex(oldIndex);
        feed.setEntries(entries);

        // Runs after the entries are set, so it works on the whole feed before anything is
        // written.
        feed.enforceConformance();
        // add xml version with correct encoding
        writer.print("<?xml version=\"1.0\" encoding=\"");
        writer.print(getExportCharacterEncoding());
        writer.println("\"?>");
        feed.serialize(writer, 0);
    }

    /**
     * Does nothing: this bean exports character-type information only.
     * @param outStream - the binary output stream to use.
     * @throws java.io.IOException never thrown by this implementation.
     */
    @Override
    public void writeExportBytes(OutputStream outStream) throws IOException {
    }

    /**
     * Sets if download is forced (attachment) or not: default is <code>false</code>.
     * @param value The new value for the download forced flag.
     */
    public void setDownloadForced(boolean value) {
        m_downloadForced = value;
    }

    /**
     * Sets the export filename: default value is &quot;export.atom&quot;.
     * If you skip the file extension (i.e. "foo"), ".atom" will be added automatically (i.e. 
     * "foo.atom"); if you supply a value with a file extension (i.e. foo.doc) ".atom" will 
     * <b>not</b> appended.
     * @param value The new value for the export filename.
     */
    public void setExportFileName(String value) {
        if (ConvertUtils.isEmpty(value)) {
            value = "export.atom";
        }
        // Any dot keeps the name unchanged: "feed" becomes "feed.atom", while "feed.xml" and
        // "my.feed" stay as given.
        if (value.indexOf('.') == -1) {
            value = value + ".atom";
        }
        m_exportFileName = value;
    }

    /**
     * Returns the export character encoding as set by {@link #setExportCharacterEncoding}: default
     * value is &quot;UTF-8&quot;.
     * @return The character-encoding of the generated export.
     */
    @Override
    public String getExportCharacterEncoding() {
        return m_exportCharacterEncoding;
    }

    /**
     * Sets the export character encoding: default value is &quot;UTF-8&quot;.
     * @param value The new value for the export character encoding.
     * @see #getExportCharacterEncoding
     */
    public void setExportCharacterEncoding(String value) {
        // An empty value falls back to UTF-8. Otherwise underscores become hyphens, so "UTF_8" is
        // stored and written as "UTF-8".
        if (ConvertUtils.isEmpty(value)) {
            value = "UTF-8";
        } else {
            value = value.replace('_', '-');
        }
        m_exportCharacterEncoding = value;
    }

    /**
     * Returns the provider for the metadata information (i.e. title, link, description...) of the
     * Atom &apos;feed&apos; element.
     * @return The provider for the Atom &apos;feed&apos; element.
     */
    public IContentProvider getFeedProvider() {
        return m_feedProvider;
    }

    /**
     * Sets the provider for the metadata information (i.e. title, link, description...) of the
     * Atom &apos;feed&apos; element.
     * @param value the provider for the Atom &apos;feed&apos; element.
     */
    public void setFeedProvider(IContentProvider value) {
        m_feedProvider = value;
    }

    /**
     * Returns the provider for the &apos;feed&apos; entries.
     * @return the provider for the &apos;feed&apos; entries.
     */
    public ITableContentProvider getEntriesProvider() {
        return m_entriesProvider;
    }

    /**
     * Sets the provider for the &apos;feed&apos; entries.
     * @param value the provider for the &apos;feed&apos; entries.
     */
    public void setEntriesProvider(ITableContentProvider value) {
        m_entriesProvider = value;
    }
}
