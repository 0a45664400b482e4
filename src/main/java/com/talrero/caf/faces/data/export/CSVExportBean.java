package com.talrero.caf.faces.data.export;

import com.talrero.caf.faces.bean.IFileExportBeanEx;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.data.ITableContentProvider;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.regex.Pattern;

/**
 * Flattens content provider content to comma separated text values
 * 
 * This bean writes the rows of a wrapped table content provider as
 * a CSV text export.
 */
public class CSVExportBean implements IFileExportBeanEx
{
	/**
	 * Matches characters that require escaping
	 * 
	 * 0x0D is a carriage return, 0x0A is a line feed.
	 */
	protected Pattern RE_SHOULD_ESCAPE =
			Pattern.compile("[,\r\n\"]");

	/**
	 * Matches double quotes, which are replaced with two quotes
	 */
	protected Pattern RE_REPLACE_QUOTES =
			Pattern.compile("\"");

	/**
	 * Matches values with =, +, -, or @ as the first character, which
	 * get wrapped in single quotes as a defense against a security
	 * vulnerability known as Excel Formula Injection or CSV injection.
	 */
	protected Pattern RE_SHOULD_PREFIX =
		Pattern.compile("^[=\\+\\-@]");

	/**
	 * Indicates whether the response is forced to be a download
	 * prompt as opposed to returning the content into the
	 * browser to be rendered.
	 */
    protected boolean m_downloadForced = true;

    /**
     * Name of the export file
     */
	protected String m_exportFileName = "export.csv";

	/**
	 * Stores the character encoding field
	 */
	protected String m_exportCharacterEncoding = "UTF-8";

	/**
	 * Content provider wrapped by the CSV Export Bean
	 */
	protected ITableContentProvider m_contentProvider;

	/**
	 * Initialize a new CSVExportBean instance.
	 */
	public CSVExportBean()
	{
	}

	/**
	 * Initialize a new CSVExportBean instance.
	 *
	 * @param contentProvider The wrapped content provider.
	 */
	public CSVExportBean(ITableContentProvider contentProvider)
	{
		this();
		setContentProvider(contentProvider);
	}

	/**
	 * Initialize a new CSVExportBean instance.
	 *
	 * @param contentProvider The wrapped content provider.
	 * @param exportFileName The name of the file to export.
	 */
	public CSVExportBean(ITableContentProvider contentProvider, String exportFileName)
	{
		this(contentProvider);
		setExportFileName(exportFileName);
	}

	/**
	 * Returns whether the file is to be sent
	 *
	 * @see IFileExportBean#isDownloadForced()
	 * @return True if the file is forced to be downloaded as opposed to rendered.
	 */
    public boolean isDownloadForced()
    {
    	return m_downloadForced;
    }

	public String getExportFileName()
	{
		return m_exportFileName;
	}

	/**
	 * @see IFileExportBean#getExportContentType()
	 */
	public String getExportContentType()
	{
		return "text/csv; charset=" + getExportCharacterEncoding();
	}

	/**
	 * @see IFileExportBean#getExportContentLength()
	 */
	public int getExportContentLength()
	{
		// -1 signals the length is unknown, since the text is streamed.
		return UNKNOWN_CONTENT_LENGTH;
	}

	/**
	 * @see IFileExportBean#isExportBinary()
	 */
	public boolean isExportBinary()
	{
		return false;
	}

	/**
	 * @see IFileExportBeanEx#writeExportText(PrintWriter)
	 */
	public void writeExportText(PrintWriter writer)
	{
		ITableContentProvider table = getContentProvider();

		if (table == null)
			throw new NullPointerException();

		Object[] keys = table.getPropertyKeys();

		int oldIndex = table.getRowIndex();
		// Iteration starts at row 0 and ends at the first index where isRowAvailable() is false,
		// so the row count is never consulted.
		table.setRowIndex(0);

		for (int i = 0; table.isRowAvailable(); i++)
		{
			// Rows are separated, not terminated, by CRLF, so the output has no trailing line
			// break.
			if (i > 0)
				writer.append("\r\n");

			for (int j = 0; j < keys.length; j++)
			{
				if (j > 0)
					writer.append(',');

				Object value = table.getValue(keys[j]);
				// Prefixing runs before escaping so the added single quotes end up inside any
				// double quotes; "=a,b" becomes "\"'=a,b'\"".
				String stringValue = escapeValue(prefixValue(value));
				writer.append(stringValue);
			}

			table.setRowIndex(i + 1);
		}

		// Restores the provider's previous row so the export does not disturb other users of it.
		table.setRowIndex(oldIndex);
	}

	/**
	 * @see IFileExportBeanEx#writeExportBytes(OutputStream)
	 */
	public void writeExportBytes(OutputStream outStream) throws IOException
	{
	}

	/**
	 * Renders a value into a string, escaping it as necessary
	 *
	 * This method escapes values to be handled as comma separated values.
	 * A value is always rendered, moreover if the value contains any of the
	 * characters that require escaping defined by RE_SHOULD_ESCAPE
	 * then it is embedded in double quotes, with any double
	 * quotes inside it doubled.
	 *
	 * No attempt is made to support a tab delimited format.
	 *
	 *
	 * @param o The value to be escapes.
	 * @return The value as a string, escaped as necessary.
	 */
	protected String escapeValue(Object o)
	{
		String s = ConvertUtils.toString(o);

		// Only values holding a comma, CR, LF or double quote are quoted; surrounding
		// whitespace is kept, so " a,b " becomes "\" a,b \"".
		if (RE_SHOULD_ESCAPE.matcher(s).find())
			s = new StringBuffer(s.length() + 8)
					.append("\"")
					.append(RE_REPLACE_QUOTES.matcher(s).replaceAll("\"\""))
					.append("\"")
					.toString();

		return s;
	}

	/**
	 * Sanitizes a value by quoting it if it is considered suspicious
	 *
	 * Any values that have a suspicious starting character like = + - or @
	 * will get wrapped in single quotes as a defense against a security
	 * vulnerability known as Excel Formula Injection, aka CSV injection.
	 *
	 * @param o The value to be sanitized.
	 * @return The value as a string, escaped as necessary.
	 */
	protected String prefixValue(Object o)
	{
		String s = ConvertUtils.toString(o);

		// For example "-5" becomes "'-5'"; the check is on the first character only.
		if (RE_SHOULD_PREFIX.matcher(s).find())
			s = "'" + s + "'";

		return s;
	}

	/**
	 * Sets the downloadForced flag
	 *
	 * @param value Now indicates whether to force download as opposed to render
	 */
    public void setDownloadForced(boolean value)
    {
    	m_downloadForced = value;
    }

	/**
	 * Sets name of the CSV file to be sent
	 *
	 * @param value New value for the exportFileName property
	 */
	public void setExportFileName(String value)
	{
		// An empty name falls back to the default, and a name without a dot gets ".csv" appended,
		// so "report" becomes "report.csv" while "report.txt" is kept.
		if (ConvertUtils.isEmpty(value))
			value = "export.csv";

		if (value.indexOf('.') == -1)
			value = value + ".csv";

		m_exportFileName = value;
	}

	/**
	 * Gets the character encoding used for text output to the browser
	 *
	 * @see com.talrero.caf.faces.bean.IFileExportBeanEx#getExportCharacterEncoding()
	 * @return The character encoding used to render the contents of the file.
	 */
	public String getExportCharacterEncoding()
	{
		return m_exportCharacterEncoding;
	}

	/**
	 * Sets the character encoding used for text output to the browser.
	 *
	 * @param value The new character encoding to use.
	 */
	public void setExportCharacterEncoding(String value)
	{
		// An empty encoding falls back to UTF-8, so the content type always carries a charset.
		if (ConvertUtils.isEmpty(value))
			value = "UTF-8";

		m_exportCharacterEncoding = value;
	}

	/**
	 * Returns the wrapped content provider
	 *
	 * @see ITableContentProvider
	 * @return The content provider wrapped by this instance.
	 */
	public ITableContentProvider getContentProvider()
	{
		return m_contentProvider;
	}

	/**
	 * Sets the wrapped content provider
	 *
	 * @param value The new content provider to wrap.
	 */
	public void setContentProvider(ITableContentProvider value)
	{
		m_contentProvider = value;
	}
}
