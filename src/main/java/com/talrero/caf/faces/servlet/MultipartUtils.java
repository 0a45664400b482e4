package com.talrero.caf.faces.servlet;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletRequest;

import org.apache.commons.fileupload.FileItem;

/**
 * Provides utility methods to facilitate multipart processing.
 * Note: This class is Deprecated only for the methods which internally uses deprecated Filter
 * and RequestWrapper not for all the methods in this class.
 */
public class MultipartUtils
{
    /** Contains all MultiPart items {@link List}&lt{@link FileItem}&gt if this interpretation is used. 
     * @deprecated As of Servlet 3.0 specification, HttpServletRequest.getParts can be used.
     * @see MultipartFilter
     */
    @Deprecated
    public final static String FILE_ITEMS = "MULTIPART_FILE_ITEMS";

    /** Attribute name for the MultiPart parameters.
     * @deprecated As of Servlet 3.0 specification, HttpServletRequest.getParts can be used.
     * @see MultipartFilter
     */
    @Deprecated
    public final static String PARAMETERS = "MULTIPART_PARAMETERS";

    /**
     * Init parameter for the maximum amount of disk space in bytes used by a multipart upload.
     */
    public final static String MAX_DISK_SIZE = "MAX_UPLOAD_DISK_SIZE";

    /**
     * Init parameter for how much heap to consume during file upload before spooling to disk instead. This is useful
     * to ensure that a large number of uploads do not result in OutOfMemoryErrors.
     */
    public final static String MAX_RAM_SIZE = "MAX_UPLOAD_RAM_SIZE";

    /**
     * Init parameter for the directory used when spooling uploads to disk. The path is appended to the Servlet
     * Attribute "javax.servlet.context.tempdir".
     */
    public final static String TEMP_DIR_PATH = "TEMP_UPLOAD_DIR_PATH";

    /** Default maximum amount of disk space in bytes to support multipart uploads before rejecting the request. */
    public final static int DEFAULT_MAX_DISK_SIZE = 10 * 1024 * 1024;

    /** Default maximum amount of heap space in bytes to allow during uploads before flushing to disk. */
    public final static int DEFAULT_MAX_RAM_SIZE = 100 * 1024;

    /**
     * Default path within the temporary directory used to store files from multipart uploads that exceed memory
     * threshold.
     */
    public final static String DEFAULT_TEMP_DIR_PATH = "temp";

    /** Pattern for extracting size with suffix strings. */
    protected final static Pattern RE_SIZE = Pattern.compile("(\\d+)\\s*(\\w?)");

    /**
     * Separate a FileItem list into a parameter map and file list.
     * @deprecated As of Servlet 3.0 specification, HttpServletRequest.getParts can be used in combination with the
     *             multipart-config element.
     * @param charEncoding The user's request charset. If null is supplied, UTF-8 is used
     */
    @SuppressWarnings("deprecation")
    @Deprecated
    public static void separateParts(List<FileItem> parts, List<FileItem> files, Map<String, String[]> params, String charEncoding)
    {
        // Null or empty parts leave files and params untouched; otherwise both must be non-null.
        if (parts == null || parts.isEmpty())
            return;

        if (charEncoding == null)
            charEncoding = "UTF-8";

        for (int i = 0; i < parts.size(); i++)
        {
            FileItem part = parts.get(i);

            // Form fields go to params and every other item goes to files, in list order.
            if (part.isFormField())
            {
                // Convert the byte-array into a string using the user's request charset
                String value = null;
                try
                {
                    value = part.getString(charEncoding);
                }
                catch (UnsupportedEncodingException e)
                {
                    // Fall back to the default
                    value = part.getString();
                }

                // Add the string to the string array
                String[] values = params.get(part.getFieldName());
                // A repeated field name grows its array by one per part, keeping part order: two
                // "tag" fields "x" then "y" give {"x", "y"}.
                if (values != null)
                {
                    String[] tmp = new String[values.length + 1];
                    System.arraycopy(values, 0, tmp, 0, values.length);
                    tmp[values.length] = value;
                    values = tmp;
                }
                else
                {
                    values = new String[] { value };
                }

                // The string array is also the value of the map
                params.put(part.getFieldName(), values);
            }
            else
            {
                files.add(part);
            }
        }
    }

    /** Converts strings such as 8, 4k, 16m, or 1g into byte sizes. */
    public static int parseSize(String param, int defaultSize)
    {
        if (param == null || param.length() < 1)
            return defaultSize;

        // find, not matches, is used, so the first number in the text counts and the rest is
        // dropped. "12kb" gives 12288, and "1.5m" gives 1 since "." ends the suffix.
        Matcher matcher = RE_SIZE.matcher(param);
        if (!matcher.find())
            return defaultSize;

        // A number beyond int range, such as "3000000000", throws NumberFormatException.
        int size = Integer.parseInt(matcher.group(1));
        String units = matcher.group(2);
        if (units == null || units.length() < 1)
            return size;

        // An unknown suffix leaves the number as it is: "12x" gives 12.
        switch (units.charAt(0))
        {
        case 'k':
        case 'K':
            size *= 1024;
            break;

        case 'm':
        case 'M':
            size *= 1024 * 1024;
            break;

        case 'g':
        case 'G':
            // Products beyond int range wrap: "1g" gives 1073741824, but "2g" gives -2147483648.
            size *= 1024 * 1024 * 1024;
            break;
        }
        return size;
    }
    
    /**
     * Get if the request is a multiPart one
     *
     * @param request the request to be tested
     *
     * @return true is the request is multiPart
     */
    public static boolean isMultiPart(ServletRequest request) {
        // The prefix test is case-sensitive, and parameters after the type, such as the boundary,
        // do not stop the match.
        return request.getContentType() != null && request.getContentType().startsWith("multipart/form-data");
    }
}
