/*
 * Exposes the stored file inside a JCR nt:version node as a binary export. Unlike the file bean,
 * every content getter reads the encoding, length or MIME type directly from the jcr:frozenNode
 * child, with no jcr:content level in between. The exported file name is the version node's own
 * name, for example "1.2", not the original file name. Bytes are streamed from the frozen jcr:data
 * in 32 KB chunks, and repository errors become FacesException.
 */
package com.talrero.caf.jcr.faces.bean;

import com.talrero.caf.faces.bean.IFileExportBeanEx;
import com.talrero.caf.jcr.IJcrConstants;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

import javax.faces.FacesException;
import javax.jcr.Binary;
import javax.jcr.Node;
import javax.jcr.PathNotFoundException;
import javax.jcr.Property;
import javax.jcr.RepositoryException;

/**
 * Implements a export file bean that makes use of the frozen version node data.
 */
public class JcrFileVersionExportBean implements IFileExportBeanEx {
	/**
	 * Version node
	 */
	protected Node fileNode = null;

	/**
	 * Whether or not to force a downloader option
	 */
	private boolean forceDownload;

	/**
	 * Constructor.
	 * 
	 * @param fileNode
	 *            The file node
	 * @param forceDownload
	 *            Whether or not to force a downloader option
	 * @throws RepositoryException
	 *             on error
	 */
	public JcrFileVersionExportBean(Node fileNode, boolean forceDownload)
			throws RepositoryException {
		super();
		// Only non-null nodes of type nt:version or a subtype get past this check; passing the
		// nt:file node itself fails with its primary type named in the message.
		if (fileNode == null) {
			throw new IllegalArgumentException("fileNode is null");
		} else if (!fileNode.isNodeType(IJcrConstants.NT_VERSION)) {
			throw new IllegalArgumentException(
					"Expect a version node, got: " + fileNode.getPrimaryNodeType().getName());
		}
		this.fileNode = fileNode;
		this.forceDownload = forceDownload;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getExportCharacterEncoding() {
		try {
			Node contentNode = this.fileNode
					.getNode(IJcrConstants.CHILD_JCR_FROZENNODE);
			Property property = contentNode
					.getProperty(IJcrConstants.PROP_JCR_ENCODING);
			return property.getString();
		} catch (PathNotFoundException pnfe) {
			// A frozen node without jcr:encoding, or a version without jcr:frozenNode, gives null
			// rather than an error, matching the file bean's behaviour.
			return null;
		} catch (RepositoryException re) {
			throw new FacesException(re);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getExportContentLength() {
		try {
			Node contentNode = this.fileNode
					.getNode(IJcrConstants.CHILD_JCR_FROZENNODE);
			Property property = contentNode
					.getProperty(IJcrConstants.PROP_JCR_DATA);
			// Reads the length of jcr:data on the frozen node; a length above Integer.MAX_VALUE
			// does not fit in the int result, and -1 means the repository could not tell.
			return (int) property.getLength();
		} catch (RepositoryException re) {
			throw new FacesException(re);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getExportContentType() {
		try {
			Node contentNode = this.fileNode
					.getNode(IJcrConstants.CHILD_JCR_FROZENNODE);
			Property property = contentNode
					.getProperty(IJcrConstants.PROP_JCR_MIMETYPE);
			return property.getString();
		} catch (RepositoryException re) {
			throw new FacesException(re);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getExportFileName() {
		try {
			// Returns the version name, so two versions of one file export under different names
			// such as "1.0" and "1.1".
			return this.fileNode.getName();
		} catch (RepositoryException re) {
			throw new FacesException(re);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isDownloadForced() {
		return this.forceDownload;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isExportBinary() {
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void writeExportBytes(OutputStream outStream) throws IOException {
		try {
			Node contentNode = this.fileNode
					.getNode(IJcrConstants.CHILD_JCR_FROZENNODE);
			Property property = contentNode
					.getProperty(IJcrConstants.PROP_JCR_DATA);
			Binary binary = property.getBinary();

			try {
				try (InputStream inStream = binary.getStream()) {
					// Each read fills up to 32768 bytes and only that many are written; the loop
					// ends when read returns -1.
					byte[] bbuf = new byte[32 * 1024];
					int len;
					while ((len = inStream.read(bbuf)) != -1) {
						outStream.write(bbuf, 0, len);
					}

					// Flushes without closing, leaving ownership of outStream with the caller.
					outStream.flush();
				}
			} finally {
				if (binary != null) {
					// Always runs after streaming, releasing the frozen Binary's resources even if
					// an IOException escapes the copy loop.
					binary.dispose();
				}
			}
		} catch (RepositoryException re) {
			throw new FacesException(re);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void writeExportText(PrintWriter writer) {
		// Text export is not offered; the bean is binary-only, as isExportBinary shows.
		throw new UnsupportedOperationException("Not Implemented");
	}
}
