/*
 * Exposes a JCR nt:file node as a binary export. The constructor rejects null and non-file nodes.
 * Each content getter then descends into the jcr:content child for the encoding, byte length or
 * MIME type, while the file name comes from the file node's own name. writeExportBytes copies
 * jcr:data to the caller's stream in 32 KB chunks. Repository failures surface as FacesException;
 * only the encoding getter turns a missing path into a null result.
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
 * Implements a export file bean that makes use of a JCR file node storage
 * instance.
 */
public class JcrFileExportBean implements IFileExportBeanEx {
	/**
	 * JCR file node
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
	public JcrFileExportBean(Node fileNode, boolean forceDownload)
			throws RepositoryException {
		super();
		// Both checks run before the field is assigned, so every constructed bean holds a non-null
		// node; isNodeType also accepts subtypes of nt:file.
		if (fileNode == null) {
			throw new IllegalArgumentException("fileNode is null");
		} else if (!fileNode.isNodeType(IJcrConstants.NT_FILE)) {
			throw new IllegalArgumentException(
					"Expect a file node, got: " + fileNode.getPrimaryNodeType().getName());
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
					.getNode(IJcrConstants.CHILD_JCR_CONTENT);
			Property property = contentNode
					.getProperty(IJcrConstants.PROP_JCR_ENCODING);
			return property.getString();
		} catch (PathNotFoundException pnfe) {
			// A missing jcr:encoding property or jcr:content child yields null so callers can fall
			// back to a default, whereas the other getters turn the same condition into a
			// FacesException.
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
					.getNode(IJcrConstants.CHILD_JCR_CONTENT);
			Property property = contentNode
					.getProperty(IJcrConstants.PROP_JCR_DATA);
			// getLength returns a long that is narrowed here, so lengths beyond Integer.MAX_VALUE
			// do not survive the cast; JCR reports -1 when the length cannot be determined.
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
					.getNode(IJcrConstants.CHILD_JCR_CONTENT);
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
					.getNode(IJcrConstants.CHILD_JCR_CONTENT);
			Property property = contentNode
					.getProperty(IJcrConstants.PROP_JCR_DATA);
			Binary binary = property.getBinary();
			try {
				try (InputStream inStream = binary.getStream()) {
					// Reads into a 32768-byte buffer; read may return fewer bytes than the buffer
					// holds, hence write(bbuf, 0, len), and returns -1 only at end of stream.
					byte[] bbuf = new byte[32 * 1024];
					int len;
					while ((len = inStream.read(bbuf)) != -1) {
						outStream.write(bbuf, 0, len);
					}

					// The caller owns outStream, so it is flushed but left open; only the
					// repository input stream is closed by try-with-resources.
					outStream.flush();
				}
			} finally {
				if (binary != null) {
					// Releases the repository resources behind the Binary even when reading or
					// writing throws, and any IOException still propagates to the caller
					// unchanged.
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
		// Always throws, since this bean exports only bytes and isExportBinary reports true.
		throw new UnsupportedOperationException("Not Implemented");
	}
}
