/*
 * Keeps uploaded attachments as plain files in a temporary directory, which is created lazily and
 * deleted when the provider is unbound from the HTTP session or finalized. Each attachment is
 * identified by its file name. addAttachment copies an upload stream into the folder,
 * listAttachments wraps each regular file in a TempAttachmentItem, and removeAttachment rebuilds a
 * new folder without the removed file. TempAttachmentItem exposes file data through FileItemImpl,
 * which reads the file over a lazily opened URLConnection. Every operation goes through the single
 * fTempFolder field, which removeAttachment replaces.
 */
package com.talrero.caf.faces.data.attachments;

import com.talrero.caf.common.FileUtil;
import com.talrero.caf.common.ObjectUtil;
import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.util.LogUtils;
import com.talrero.rtl.encode.JSEncoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemHeaders;

/**
 * 
 * Allows attachments to be added, removed, or updated in a temporary directory 
 * created automatically when data is added using this provider.
 * 
 *
 */
public class LocalTempAttachmentsProvider implements IAttachmentsProvider,
		HttpSessionBindingListener {

	/**
	 * Current attachment folder: null until first use, and set back to null by cleanup or by
	 * removeAttachment so that the next access builds a new folder.
	 */
	protected File fTempFolder = null;

	/**
	 * Creates the folder with FileUtil.createTempDir on the first call and returns the same File
	 * afterwards, until fTempFolder is cleared.
	 */
	protected File getTempFolder() {
		if (fTempFolder == null) {
			fTempFolder = FileUtil.createTempDir();
		}
		return fTempFolder;
	}

	@Override
	public void valueBound(HttpSessionBindingEvent event) {
	}

	/**
	 * Called when the session goes away and deletes the temp directory
	 */
	@Override
	public void valueUnbound(HttpSessionBindingEvent event) {
		// The servlet container calls this when the object is removed from the session, including
		// on session invalidation; the null check skips deletion when no folder was ever created.
		try {
			if (fTempFolder != null) {
				FileUtil.removeDir(fTempFolder);
				// Clearing the field means any later access creates a fresh folder instead of
				// reusing the deleted one.
				fTempFolder = null;
			}
		} catch (IOException e) {
			LogUtils.log(e);
		}
	}

	/**
	 * Try to cleanup the temp directory on GC
	 */
	protected void finalize() throws Throwable {
		// Deletion errors are only logged, so super.finalize still runs.
		try {
			if (fTempFolder != null) {
				FileUtil.removeDir(fTempFolder);
				fTempFolder = null;
			}
		} catch (IOException e) {
			LogUtils.log(e);
		}
		super.finalize();
	}

	@Override
	public boolean isAddAttachmentsAvailable() {
		return true;
	}

	@Override
	public boolean getHasAttachments() {
		// Going through getTempFolder creates the folder if none exists yet, and every entry in it
		// counts, not only regular files.
		if (getTempFolder().list().length > 0)
			return true;
		return false;
	}

	/**
	 * Uses a running number for the filename in case that there are duplicate
	 * filenames.
	 * 
	 * @see com.talrero.caf.faces.data.attachments.IAttachmentsProvider#addAttachment(org.apache.commons.fileupload.FileItem,
	 *      java.lang.String)
	 */
	@Override
	public void addAttachment(FileItem fileItem, String node) {

		File tempFolder = getTempFolder();

		// Recreates the folder if it was removed from disk after being cached.
		if (!tempFolder.exists())
			tempFolder.mkdirs();

		String fileName = fileItem.getName();

		try {
			// resolveInFolder throws for names that do not resolve to a direct child of the
			// folder, such as ones with a path separator.
			File newFile = resolveInFolder(tempFolder, fileName);

			// Duplicate names get a running suffix after the whole name: if "report.pdf" exists,
			// "report.pdf_1" is tried, then "report.pdf_2", and so on.
			int count = 0;
			while (newFile.exists()) {
				count++;
				newFile = resolveInFolder(tempFolder, fileName + "_" + count);
			}

			FileOutputStream outStream = new FileOutputStream(newFile);
			FileUtil.copyStream(fileItem.getInputStream(), outStream);
			outStream.close();
		} catch (Exception e) {
			// Any failure, including a rejected name, is passed to ContextUtils.error instead of
			// reaching the caller.
			ContextUtils.error(e);
		}
	}

	/**
	 * Resolves a file name as a direct child of the given folder.
	 */
	private static File resolveInFolder(File folder, String name) throws IOException {
		File candidate = new File(folder, name);
		// Compares canonical paths. "sub/a.txt" has parent folder/sub and "../a.txt" has the
		// folder's own parent, so both are rejected, while a plain "a.txt" passes.
		if (!folder.getCanonicalFile().equals(candidate.getCanonicalFile().getParentFile())) {
			throw new IOException("Invalid file name: " + name);
		}
		return candidate;
	}

	@Override
	public List<IAttachmentItem> listAttachments() {

		File tempFolder = getTempFolder();
		List<IAttachmentItem> attachmentsList = new ArrayList<IAttachmentItem>();

		// listFiles gives null if the folder is missing or cannot be read, which leaves the list
		// empty.
		File[] listFiles = tempFolder.listFiles();
		if (listFiles != null) {
			for (File file : listFiles) {
				// Subdirectories are skipped, so only regular files become attachments.
				if (file.isFile()) {
					IAttachmentItem attItem = new TempAttachmentItem(file);
					attachmentsList.add(attItem);
				}
			}
		}

		return attachmentsList;
	}

	/**
	 * This is slow. Just copies the files to a new directory.
	 * 
	 * @see com.talrero.caf.faces.data.attachments.IAttachmentsProvider#removeAttachment(java.lang.String)
	 */
	@Override
	public void removeAttachment(String attachmentId) {

		// Clearing fTempFolder before the second getTempFolder call makes it create a fresh
		// directory, so the old and new folders exist side by side during the copy.
		File oldTempFolder = getTempFolder();
		fTempFolder = null;
		File newTempFolder = getTempFolder();

		if (oldTempFolder != null) {
			File[] listFiles = oldTempFolder.listFiles();
			if (listFiles != null) {
				for (File file : listFiles) {
					// Matches on the exact file name, the same value TempAttachmentItem returns as
					// its id; if nothing matches, every file is copied and the set simply moves to
					// a new folder.
					if (!attachmentId.equals(file.getName())) {
						try {
							File newFile = new File(newTempFolder, file
									.getName());
							FileOutputStream outStream = new FileOutputStream(
									newFile);
							FileInputStream inStream = new FileInputStream(file);
							FileUtil.copyStream(inStream, outStream);
							inStream.close();
							outStream.close();
						} catch (IOException ioe) {
							// An I/O error aborts the method here, before the removal step below,
							// so the old folder stays on disk while fTempFolder already points at
							// the new one.
							throw new RuntimeException(ioe);
						}
					}
				}
			}
		}
		// Runs after the copy loop; the old folder is removed together with the files it still
		// holds.
		try {
			// Errors while deleting the old folder are only logged.
			FileUtil.removeDir(oldTempFolder);
		} catch (IOException e) {
			LogUtils.log(e);
		}

	}

	@Override
	public void updateAttachment(String attachmentId, FileItem file,
			String node) {
		// This folder is used only by the in-place branch; the other branch reads the folder again
		// because removeAttachment swaps it.
		File tempFolder = getTempFolder();
		// A different upload name means the stored file must change name, which is done as remove
		// plus add; the add may append a "_n" suffix if the new name is taken.
		if (!file.getName().equals(attachmentId)) {
			removeAttachment(attachmentId);
			addAttachment(file, node);
		} else {
			try {
				// Same name: the existing file is overwritten in place, so its id stays the same.
				File newFile = resolveInFolder(tempFolder, attachmentId);
				FileOutputStream outStream = new FileOutputStream(newFile);
				FileUtil.copyStream(file.getInputStream(), outStream);
				outStream.close();
			} catch (Exception e) {
				ContextUtils.error(e);
			}
		}
	}

	/**
	 * Represents the temporary file.
	 * 
	 * 
	 */
	public static class TempAttachmentItem implements IAttachmentItem {

		/**
		 * The wrapped temp file; its name serves as both id and file name.
		 */
		private File file = null;

		/**
		 * Built on the first getIconUrl call and reused afterwards.
		 */
		private String iconUrl;

		/**
		 * 
		 * @param file
		 */
		public TempAttachmentItem(File file) {
			this.file = file;
		}

		@Override
		public long getContentLength() {
			// File.length returns 0 if the file no longer exists.
			return file.length();
		}

		@Override
		public String getContentType() {
			try {
				// Each call builds a new FileItemImpl and opens a new URLConnection; an
				// IOException is logged and yields null.
				return getFileItem().getContentType();
			} catch (IOException e) {
				LogUtils.log(e);
			}
			return null;
		}

		@Override
		public String getDownloadLink() {
			// A script link that performs no navigation, so this item offers no download URL.
			return "javascript:void(0);";
		}

		@Override
		public FileItem getFileItem() throws IOException {
			return new FileItemImpl(file);
		}

		@Override
		public String getFileName() {
			return file.getName();
		}

		@Override
		public String getIconUrl() {
			// The URL is assembled once from a base, the "/ui/images/" path and an icon name.
			if (iconUrl == null) {
				StringBuffer buf = new StringBuffer(256);

				FacesContext facesContext = FacesContext.getCurrentInstance();
				if (facesContext != null) {
					HttpServletRequest request = (HttpServletRequest) facesContext
							.getExternalContext().getRequest();

					// construct a base URL from the request
					buf
							.append(request.getScheme()).append(
									"://").append(
									JSEncoder.encoder().encode(
											request.getServerName()));
					int port = request.getServerPort();
					if (port > 0 && port != 80 && port != 443) {
						buf.append(':').append(port);
					}
				} else {
					// find the front-end URL from the cluster provider
					try {
						// Without a FacesContext, the base comes by reflection from the static
						// getClusterProvider and then getFrontEndUrl on the result. If the class
						// lookup yields null or throws ClassNotFoundException, no base is added
						// and the URL starts at "/ui/images/".
						Class<?> portalSystemClass = ObjectUtil
								.getClass("com.talrero.portal.system.PortalSystem");
						if (portalSystemClass != null) {
							Method method = portalSystemClass
									.getMethod("getClusterProvider");
							Object clusterProvider = method.invoke(null);
							if (clusterProvider != null) {
								Method frontEndUrlMethod = clusterProvider.getClass()
										.getMethod("getFrontEndUrl");
								String fe = (String) frontEndUrlMethod.invoke(clusterProvider);
								buf.append(fe);
							}
						}
					} catch (ClassNotFoundException e) {
						// no class so just skip this
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				}

				buf.append("/ui/images/");

				try {
					Class<?> mimeUtilClass = ObjectUtil
							.getClass("com.talrero.rtl.util.MimeUtil");
					Class<?> iconMapUtilClass = ObjectUtil
							.getClass("com.talrero.rtl.util.IconMapUtil");
					// The icon name comes from IconMapUtil.getIconName only when both helper
					// classes load; otherwise it falls back to "file.gif".
					if (mimeUtilClass != null && iconMapUtilClass != null) {
						// determine the icon name based on mimetype
						String contentType = getContentType();
						// A null content type becomes an empty string and is passed to getIconName
						// without going through stripEncoding.
						if (contentType == null)
							contentType = "";
						else {
							Method method = mimeUtilClass.getMethod("stripEncoding",String.class);
							contentType = (String) method.invoke(null,contentType);
						}
						Method method = iconMapUtilClass.getMethod("getIconName",String.class);
						Object iconName = method.invoke(null,contentType);
						buf.append(iconName);
					} else {
						// no class, just default to a plain icon
						buf.append("file.gif");
					}
				} catch (ClassNotFoundException cnfe) {
					// no class, just default to a plain icon
					buf.append("file.gif");
				} catch (Exception e) {
					// Any reflection failure other than a missing class surfaces as an unchecked
					// exception, and iconUrl stays null so the next call tries again.
					throw new RuntimeException(e);
				}

				iconUrl = buf.toString();
			}
			return iconUrl;
		}

		@Override
		public String getId() {
			// The file name is the id that removeAttachment and updateAttachment match against.
			return file.getName();
		}

		@Override
		public Date getLastModifiedDate() {
			// File.lastModified gives 0 for a missing file, which becomes the epoch date.
			return new Date(file.lastModified());
		}

		@Override
		public boolean isDeletable() {
			// Temp files can always be updated and removed through this provider.
			return true;
		}

		@Override
		public boolean isUpdatable() {
			return true;
		}
	}

	/**
	 * A FileItem implementation used by {@link LocalTempAttachmentsProvider}
	 * 
	 * based on {@link URLFileItem}
	 */
	public static class FileItemImpl implements FileItem {
		private static final long serialVersionUID = 1L;

		protected URL fileUrl = null;
		protected URLConnection connection = null;

		/**
		 * The file URL is fixed here; the connection is opened only when a supported getter first
		 * needs it.
		 */
		public FileItemImpl(File localFile) throws MalformedURLException {
			fileUrl = localFile.toURI().toURL();
		}

		/**
		 * Opens the connection once and reuses it for every later call; an open failure is
		 * rethrown unchecked.
		 */
		protected URLConnection getConnection() {
			// perform the lazy need-to-open
			if (connection == null) {
				if (fileUrl == null)
					throw new IllegalArgumentException("location not set");

				try {
					connection = fileUrl.openConnection();
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
			return connection;
		}

		@Override
		public String getName() {
			URLConnection conn = getConnection();
			// Passes the URL's path to StringTools.getLastSegment with "/" as the separator.
			return StringTools.getLastSegment(conn.getURL().getFile(), "/",
					false);
		}

		@Override
		public String getContentType() {
			URLConnection conn = getConnection();
			return conn.getContentType();
		}

		@Override
		public long getSize() {
			URLConnection conn = getConnection();
			// URLConnection.getContentLength returns an int, -1 when the length is unknown, which
			// is widened to long here.
			return conn.getContentLength();
		}

		@Override
		public InputStream getInputStream() throws IOException {
			URLConnection conn = getConnection();
			// Repeated calls go through the one cached connection, and the caller is responsible
			// for closing the returned stream.
			InputStream inputStream = conn.getInputStream();
			return inputStream;
		}

		/**
		 * Only getName, getContentType, getSize and getInputStream do work; every other FileItem
		 * method below throws UnsupportedOperationException.
		 */
		@Override
		public void delete() {
			throw new UnsupportedOperationException("Not implemented");
		}

		public byte[] get() {
			throw new UnsupportedOperationException("Not implemented");
		}

		@Override
		public String getFieldName() {
			throw new UnsupportedOperationException("Not implemented");
		}

		public OutputStream getOutputStream() throws IOException {
			throw new UnsupportedOperationException("Not implemented");
		}

		@Override
		public String getString() {
			throw new UnsupportedOperationException("Not implemented");
		}

		@Override
		public String getString(String encoding)
				throws UnsupportedEncodingException {
			throw new UnsupportedOperationException("Not implemented");
		}

		@Override
		public boolean isFormField() {
			throw new UnsupportedOperationException("Not implemented");
		}

		public boolean isInMemory() {
			throw new UnsupportedOperationException("Not implemented");
		}

		public void setFieldName(String fieldName) {
			throw new UnsupportedOperationException("Not implemented");
		}

		public void setFormField(boolean formField) {
			throw new UnsupportedOperationException("Not implemented");
		}

		public void write(File file) throws Exception {
			throw new UnsupportedOperationException("Not implemented");
		}

		public FileItemHeaders getHeaders() {
			throw new UnsupportedOperationException("Not implemented");
		}

		public void setHeaders(FileItemHeaders headers) {
			throw new UnsupportedOperationException("Not implemented");

		}
	}

}
