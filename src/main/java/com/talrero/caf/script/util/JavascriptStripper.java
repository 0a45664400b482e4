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

public class JavascriptStripper
{
	/**
	 * Shared instance used by main; the readability flag set on it applies to every later call
	 * through stripper().
	 */
	static protected JavascriptStripper s_stripper = new JavascriptStripper();
	static protected boolean s_debug = "true".equals(System.getProperty("debug"));
	public static JavascriptStripper stripper() { return s_stripper; }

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
					// The typed line is stripped as JavaScript source text and printed; it is not
					// opened as a path.
					String js = stripper().strip(line);
					System.out.println(js);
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

	public JavascriptStripper()
	{
	}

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
	 * This method strips the javascript commented sections, and optimizes whitespace in the
	 * javascript program in string js, returning the optimized javascript as a string.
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
	 * This strip() method strips javascript in file and overwrites the original file with the resulting optimized
	 * file, throwing an IOException if one is encountered.  If file is a directory, all
	 * files within it ending with .js are processed in the same fashion.
	 *
	 * @param file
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
			// check its files for JS and process
			// them
			if(file.isDirectory())
			{
				// A trailing slash is added so that child names can be appended, e.g. "js" +
				// "a.js" becomes "js/a.js".
				if(! path.endsWith("/"))
					path += "/";

				String[] files = file.list();

				for(int i = 0; i < files.length; i++)
				{
					File child = new File(path + files[i]);

					if(child.isDirectory() || child.getPath().endsWith(".js"))
						strip(child);
				}
			}
			else
			{

				if(!file.getPath().endsWith(".js"))
					throw new IOException("warning: " + path + " is not a .js file");
				else if(! file.canWrite())
					throw new IOException("error: " + path + " cannot be overwritten!");

				Reader in = new BufferedReader( new InputStreamReader(new FileInputStream(file), "UTF-8"), 8192);
				// The output is buffered fully before the file is reopened, because opening the
				// FileOutputStream truncates the file.
				CharArrayWriter temp = new CharArrayWriter(16384);

				strip(in, temp);
				in.close();
				Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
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
	 * This strip() method strips the javascript commented sections, and optimizes whitespace in the
	 * javascript program contained in in and writes the resulting optimized javascript to the Writer
	 * out. It throws an IOException if one is encountered while reading in or writing to out.
	 *
	 * @param in - the source stream to read and strip
	 * @param out - the destination stream to write to
	 */
	public void strip(Reader in, Writer out) throws IOException
	{
		final boolean NEWLINES_FOR_READABILITY = isNewlinesForReadability();

		// ch0 is the last character written, and the whitespace and newline decisions depend on
		// it, so each branch that writes must update it.
		int ch0 = -1, ch1 = in.read(), ch2 = -1;

		while(ch1 != -1)
		{
			switch(ch1)
			{
				case '\n':	// collapse consecutive whitespace into one newline,
				case '\r':	// dropped after an unambiguous separator unless newlines are kept for readability
					// Here ')', ']', '}', '/' and quotes do not count as separators, so a newline
					// after them survives even in compact mode. This keeps line breaks that
					// JavaScript may treat as statement ends.
					if( !NEWLINES_FOR_READABILITY && is_unambiguous_sep(ch0) )
						ch1 = strip_whitespace(in, out, true /*newline*/);
					else {
						out.write(NEWLINE);
						ch0 = NEWLINE;
						ch1 = strip_whitespace(in, out, true /*newline*/);
					}
					break;

				case '\t':
				case ' ':	// skip over consecutive whitespace, except unambiguous separator, handling again on next pass
					if( is_unambiguous_sep(ch0) )
						ch1 = strip_whitespace(in, out, !NEWLINES_FOR_READABILITY);
					else
					{

						ch1 = strip_whitespace(in, out, false /*newline*/);

						// if no unambiguous separators on either side
						if(!is_sep(ch0) && !is_sep(ch1))
						{
							out.write(WHITESPACE);
							ch0 = WHITESPACE;
						}
					}
					break;

				case '\'':	// single-quoted string preserve verbatim
					out.write( (ch0 = ch1) );
					ch1 = preserve_single_quote(in, out);
					break;

				case '\"':	// double-quoted string preserve verbatim
					out.write( (ch0 = ch1) );
					ch1 = preserve_double_quote(in, out);
					break;

				case '/':
					switch((ch2 = in.read()))
					{
						case '/':
							// The line break that ends the comment is returned to the main loop,
							// so the newline rules still apply to it.
							ch1 = strip_cpp_comment(in, out);
							break;
						case '*':
							ch1 = strip_c_comment(in, out);
							break;

						default:
							out.write('/');
							ch0 = '/';
							// Any '/' not followed by '/' or '*' is treated as the start of a
							// regular expression. Its body, beginning with ch2, is copied up to an
							// unescaped '/' or a line break.
							ch1 = preserve_regexp(in, out, ch2);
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
	 * Consumes whitespace and returns the first other character or -1. When newLine is false, the
	 * first line break writes one NEWLINE.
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

	protected int strip_cpp_comment(Reader in, Writer out) throws IOException
	{
		int ch = in.read();

		while(ch != -1 && ch != '\n' && ch != '\r')
			ch = in.read();

		return ch;
	}

	/**
	 * The opening quote is already written. The string is copied through the unescaped closing
	 * quote, and the next character is returned. An empty string "" returns immediately.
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

			escaped = (!escaped && ch == '\\');
			ch = in.read();
		}

		return ch;
	}

	protected int preserve_regexp(Reader in, Writer out, int ch1) throws IOException
	{
		out.write((char)ch1);

		int ch = ch1;

		// The first body character may itself be a backslash, in which case it escapes the
		// character that follows.
		boolean escaped = ch == '\\';

		ch = in.read();

		while(ch != -1)
		{
			out.write((char)ch);

			// A line break ends the copy and is itself written out; the character returned is the
			// one after it.
			if(ch == '\n' || ch == '\r') {
				break;
			} else if(ch == '/' && !escaped) {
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
		// Letters, digits, '@', '_' and '$' are treated as identifier characters. Values of 127
		// and above, including -1, are not separators.
		return (ch < '0' || (ch > '9' && ch < '@') || (ch > 'Z' && ch < '_') || (ch > 'z' && ch < 127)) && ch != '$';
	}

	protected boolean is_unambiguous_sep(int ch)
	{
		return is_sep(ch) && ch != ')' && ch != ']' && ch != '}' && ch != '/' && ch != '\'' && ch != '\"';
	}

	/**
	 * This returns true if newlines are inserted to improve readability in the optimized javascript, else false.
	 */
	public boolean isNewlinesForReadability() { return m_newlinesForReadability; }
	/**
	 * This sets the approach to newline padding.
	 * If readability = true, newlines are preserved or substituted for whitespace to improve readability.
	 * else all excess whitespace is stripped.
	 */
	public void setNewlinesForReadability(boolean newlinesForReadability) { m_newlinesForReadability = newlinesForReadability; }
}
