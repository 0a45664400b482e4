package com.talrero.caf.script.util;

import java.io.BufferedReader;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.List;

public class CssStripper
{
	/**
	 * Shared instance used by main; it carries the readability flag, so a change made through
	 * setNewlinesForReadability affects every later call through stripper().
	 */
	static protected CssStripper s_stripper = new CssStripper();
	static protected boolean s_debug = "true".equals(System.getProperty("debug"));
	public static CssStripper stripper() { return s_stripper; }

	static public final char WHITESPACE = ' ';
	static public final char NEWLINE = '\n';

	public static void main(String[] args)
	{
		try
		{
			if(args.length == 0)
			{
				System.out.print("Enter path of file or directory to strip, or 'quit' to exit:\n > ");
				BufferedReader in = new BufferedReader( new InputStreamReader(System.in) );
				String line = in.readLine();

				while(line != null && ! line.equalsIgnoreCase("quit") && ! line.equalsIgnoreCase("exit")) {
					stripper().strip(new File(line));
					System.out.print("\nEnter path of file or directory to strip, or 'quit' to exit:\n > ");
					line = in.readLine();
				}					
			}
			else
			{
				for(int i = 0; i < args.length; i++)
					stripper().strip(new File(args[i]));
			}
		}
		catch(IOException ioe) {
			ioe.printStackTrace();
		}

		System.exit(0);
	}

	protected boolean m_newlinesForReadability = true;

	public CssStripper()
	{
	}

	/**
	 * Only File and String entries are handled; anything else is skipped silently. A failure on
	 * one entry is traced and the loop moves on to the next.
	 */
	public void strip(List<?> files) throws IOException
	{
		for(int i = 0; i < files.size(); i++)
		{
			Object file = files.get(i);

			try {
				if(file instanceof File)
					strip((File)file);
				else if(file instanceof String)
					strip((String)file);
			}
			catch(IOException ioe) {
				trace(ioe.getMessage());
			}
		}
	}

	/**
	 * This method strips the css commented sections, and optimizes whitespace in the
	 * css program in string js, returning the optimized css as a string.
	 * It throws an IOException if one is encountered while reading js.
	 *
	 * @param js - the string to strip.
	 */
	public String strip(String js) throws IOException
	{
		StringReader in = new StringReader(js);
		StringWriter out = new StringWriter(js.length());
		strip(in, out);

		return out.toString();
	}


	/**
	 * This normalized spacing and strips comments in a css program file
	 * and overwrites the original file with the resulting optimized
	 * program
	 * It throws an IOException if one is encountered while reading js.
	 * @param file - the file or path of the file to process for optimization
	 */
	public void strip(File file) throws IOException
	{
		String path = file.getPath();

		// one try around the whole body turns any
		// SecurityException into an IOException
		try {
			trace("processing " + path + " . . .");

			if(! file.exists())
				throw new IOException("error: " + path + " does not exist!");
			else if(!file.canRead())
				throw new IOException("error: " + path + " cannot be read!");

			// if we got a directory, recursively
			// check its files for CSS and process
			// them
			if(file.isDirectory())
			{
				// A trailing slash is added so that child names can be appended directly, e.g.
				// "css" + "a.css" becomes "css/a.css".
				if(! path.endsWith("/"))
					path += "/";

				String[] files = file.list();

				// Children that fail, such as non-.css files, are traced and the loop moves on
				// to the remaining siblings.
				for(int i = 0; i < files.length; i++)
				{
					try {
						strip(new File(path + files[i]));
					}
					catch(IOException ioe) {
						trace(ioe.getMessage());
					}
				}
			}
			else
			{

				if(!file.getPath().endsWith(".css"))
					throw new IOException("warning: " + path + " is not a .css file");
				else if(! file.canWrite())
					throw new IOException("error: " + path + " cannot be overwritten!");

				Reader in = new BufferedReader( new InputStreamReader(new FileInputStream(file), "UTF-8"), 8192);
				// The whole result is buffered in memory before the file is reopened for writing.
				// Opening the output stream truncates the file, so it must not happen while the
				// same file is still being read.
				CharArrayWriter temp = new CharArrayWriter(16384);

				strip(in, temp);
				in.close();
				Writer out = new OutputStreamWriter( new FileOutputStream(file), "UTF-8");
				temp.writeTo(out);
				temp.close();
				out.flush();
				out.close();

				trace(". . . " + path + " done.");
			}
		}
		catch(SecurityException se) {
			throw new IOException("security error processing " + file.getPath() + ":" + se.getMessage());
		}
	}

	/**
	 * This normalizes spacing and strips comments in the css program contained in in
	 * and writes the resulting optimized css to the Writer out. It throws an
	 * IOException if one is encountered while reading in or writing to out.
	 *
	 * @param in - the source stream to read and strip
	 * @param out - the destination stream to write to
	 */
	public void strip(Reader in, Writer out) throws IOException
	{
		final boolean NEWLINES_FOR_READABILITY = isNewlinesForReadability();

		// ch0 is the last character written (-1 at start), ch1 is the current character, and ch2
		// is the lookahead after '/'. Whitespace decisions depend on ch0, so every branch that
		// writes must update it.
		int ch0 = -1, ch1 = in.read(), ch2 = -1;

		while(ch1 != -1)
		{
			switch(ch1)
			{
				case '\n':	// collapse consecutive whitespace into one newline,
				case '\r':	// dropped after a separator unless newlines are kept for readability
					if( !NEWLINES_FOR_READABILITY && is_sep_or_selector_modifier_end(ch0) )
						ch1 = strip_whitespace(in, out, true /*newline*/);
					else {
						out.write(NEWLINE);
						ch0 = NEWLINE;
						ch1 = strip_whitespace(in, out, true /*newline*/);
					}
					break;

				case '\t':
				case ' ':	// skip over consecutive whitespace, except unambiguous separator, handling again on next pass
					if( is_sep_or_selector_modifier_end(ch0) )
						ch1 = strip_whitespace(in, out, !NEWLINES_FOR_READABILITY);
					else
					{

						ch1 = strip_whitespace(in, out, false /*newline*/);

						// if no unambiguous separators on either side
						if(!is_sep_or_selector_modifier_end(ch0) && !is_sep_or_selector_modifier_start(ch1))
						{
							// A single space is kept only where both neighbours could join into
							// one token. For example, "a  b" becomes "a b", while "a  {" becomes
							// "a{".
							out.write(WHITESPACE);
							ch0 = WHITESPACE;
						}
					}
					break;

				case '\'':	// single-quoted string preserve verbatim
					out.write( ch0 = ch1 );
					ch1 = preserve_single_quote(in, out);
					break;

				case '\"':	// double-quoted string preserve verbatim
					out.write( ch0 = ch1 );
					ch1 = preserve_double_quote(in, out);
					break;

				case '/':
					switch((ch2 = in.read()))
					{
						case '*':
							ch1 = strip_c_comment(in, out);
							break;

						default:
							out.write('/');
							ch0 = '/';
							ch1 = ch2;
							break;
					}
					break;

				default:
					out.write((char)ch1);
					ch0 = ch1;
					ch1 = in.read();
					break;
			}
		}
	}

	protected void trace(String s)
	{
		if(s_debug)
			System.out.println(s);
	}

	/**
	 * Consumes spaces, tabs and line breaks and returns the first other character, or -1. When
	 * newLine is false, the first line break seen writes one NEWLINE. Passing true suppresses any
	 * newline output.
	 */
	protected int strip_whitespace(Reader in, Writer out, boolean newLine) throws IOException
	{
		int ch = in.read();

		while(ch != -1)
		{
			switch(ch)
			{
				case '\n':
				case '\r':
					if(!newLine) {
						out.write(NEWLINE);
						newLine = true;
					}

				// Falls through on purpose so line breaks are consumed like blanks.
				case '\t':
				case ' ':
					break;

				default:
					return ch;
			}

			ch = in.read();
		}

		return ch;
	}

	protected int strip_c_comment(Reader in, Writer out) throws IOException
	{
		int ch0 = in.read(), ch1 = -1;

		if(ch0 == -1)
			return -1;
		else if(ch0 == '@') {	// preserve a comment starting with '@' (conditional compilation section)
			out.write("/*");
			return ch0; // '@'
		}

		ch1 = in.read();

		while(ch1 != -1)
		{
			if(ch1 == '/' && ch0 == '*') {
				ch1 = in.read();
				break;
			}

			ch0 = ch1;
			ch1 = in.read();
		}

		return ch1;
	}

	/**
	 * Called after the opening quote has been written. The string is copied until an unescaped
	 * closing quote, and the character after it is returned. Escape state resets after each
	 * character, so in "\\" the second backslash does not escape the quote.
	 */
	protected int preserve_double_quote(Reader in, Writer out) throws IOException
	{
		int ch = in.read();

		if(ch == -1)
			return -1;

		out.write(ch);

		if(ch == '\"')
			return in.read();

		boolean escaped = ch == '\\';

		ch = in.read();

		while(ch != -1)
		{
			out.write((char)ch);

			if(ch == '\"' && !escaped) {
				ch = in.read();
				break;
			}

			escaped = !escaped && ch == '\\';
			ch = in.read();
		}

		return ch;
	}

	protected int preserve_single_quote(Reader in, Writer out) throws IOException
	{
		int ch = in.read();

		if(ch == -1)
			return -1;

		out.write(ch);

		if(ch == '\'')
			return in.read();

		boolean escaped = ch == '\\';

		ch = in.read();

		while(ch != -1)
		{
			out.write((char)ch);

			if(ch == '\'' && !escaped) {
				ch = in.read();
				break;
			}

			escaped = !escaped && ch == '\\';
			ch = in.read();
		}

		return ch;
	}

	protected boolean is_sep(int ch)
	{
		// Any ASCII character that is not a letter, digit, '_' or '-' counts as a separator.
		// Values of 127 and above, including -1 and non-ASCII, are not.
		return (ch < '0' || (ch > '9' && ch < 'A') || (ch > 'Z' && ch < 'a') || (ch > 'z' && ch < 127)) && ch != '_' && ch != '-';
	}

	protected boolean is_sep_or_selector_modifier_start(int ch)
	{
		// Characters that can begin a selector part, such as ".x" or ":hover", are excluded so
		// that a space before them, e.g. in "div .x", is kept.
		return is_sep(ch) && ch != '*' && ch != '.' && ch != '#' && ch != ':' && ch != '[' && ch != '-';
	}

	protected boolean is_sep_or_selector_modifier_end(int ch)
	{
		// Excluded characters can end a value or selector and need a following space, e.g. "10%
		// 5%".
		return is_sep(ch) && ch != '*' && ch != ']' && ch != ')' && ch != '%' && ch != '-';
	}

	/**
	 * This returns true if newlines are inserted to improve readability in the optimized css, else false.
	 */
	public boolean isNewlinesForReadability() { return m_newlinesForReadability; }
	/**
	 * This sets the approach to newline padding.
	 * If readability = true, newlines are preserved or substituted for whitespace to improve readability.
	 * else all excess whitespace is stripped.
	 */
	public void setNewlinesForReadability(boolean newlinesForReadability) { m_newlinesForReadability = newlinesForReadability; }
}
