package com.talrero.caf.faces.servlet;

import java.io.File;

import org.apache.commons.fileupload.disk.DiskFileItemFactory;

/**
 * Factory of the file items of a multipart request: an item is kept in
 * memory up to the given size and in a file of the given folder beyond it.
 */
public class FileItemWrapperFactory extends DiskFileItemFactory
{
    public FileItemWrapperFactory(int sizeThreshold, File repository)
    {
        // Both arguments go to DiskFileItemFactory unchanged; the threshold is in bytes.
        super(sizeThreshold, repository);
    }
}
