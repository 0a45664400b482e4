/*
 * Bridges attachment UI components to a JCR repository: a parent node, resolved lazily from an
 * identifier or a path through the current session, holds one nt:file child per attachment, each
 * with a jcr:content child carrying the data, MIME type, encoding and modification time. Public
 * operations first run sanityCheck, which resolves that parent through getParentNode and either
 * throws, queues a faces message or stays silent. Writes leave pending changes in the session and
 * save them only when autoSave is on. Each listed child is wrapped in an inner item that builds
 * links and metadata from the provider's settings, and that item can be exposed as a read-only
 * commons-fileupload FileItem.
 */
package com.talrero.caf.jcr.faces.data;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.bean.PageFlowScopeAdapter;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.data.attachments.IAttachmentItem;
import com.talrero.caf.faces.data.attachments.IWebDavAwareAttachmentsProvider;
import com.talrero.rtl.encode.JSEncoder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.security.AccessControlException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.faces.FacesException;
import javax.faces.application.ViewHandler;
import javax.faces.context.FacesContext;
import javax.jcr.AccessDeniedException;
import javax.jcr.Binary;
import javax.jcr.ItemNotFoundException;
import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.PathNotFoundException;
import javax.jcr.Property;
import javax.jcr.RepositoryException;
import javax.jcr.Session;
import javax.jcr.UnsupportedRepositoryOperationException;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemHeaders;
import org.apache.jackrabbit.util.Text;

/**
 * JcrAttachmentsProvider - connects the JCR repository with the attachments components
 * to provide attachments implementation
 *
 */
public class JcrAttachmentsProvider extends PageFlowScopeAdapter 
                                    implements IWebDavAwareAttachmentsProvider,Serializable
{
    private static final long serialVersionUID = 1L;
    
    /**
     * Transient, like parentNode, so after deserialization both are null and a session must be set
     * again before any node can be resolved; setting the session also clears the cached node.
     */
    protected transient Session jcrSession = null;
    /**
     * Lazily resolved cache of the node holding the attachments; setParentId, setParentPath and
     * setJcrSession reset it to null so the next getParentNode call resolves it again.
     */
    protected transient Node  parentNode = null;
    protected boolean autoSave = true;
    protected String  jcrFileServletPath = "/jcrfile";
    /**
     * Prefix joined directly with the mws:icon property value in getIconUrl before the view
     * handler turns it into a resource URL.
     */
    protected String  iconBaseUrl = "fe:";
    /**
     * Kept only until a node is resolved; once parentNode exists the getters read the identifier
     * and path from the node instead.
     */
    protected String  parentId;
    protected String  parentPath;
    /**
     * When true, download links point into the WebDAV repository path instead of the file servlet.
     */
    protected boolean useWebDav;
    
    public String getIconBaseUrl() {
        return iconBaseUrl;
    }
    public void setIconBaseUrl(String iconBaseUrl) {
        this.iconBaseUrl = iconBaseUrl;
    }
    
    public JcrAttachmentsProvider()
    {
        super();
    }
    
    /**
     * Prefers the live node's identifier over the stored value, so the result reflects the node
     * actually resolved. UnsupportedRepositoryOperationException is a subtype of
     * RepositoryException and must be caught first; it yields null rather than an exception.
     */
    public String getParentId() {
        // if we already have a JCR node, get it from the parent
        try {
        	if( parentNode != null ) {
        		return parentNode.getIdentifier();
        	}
        }
        catch (UnsupportedRepositoryOperationException ufoe) {
        	return null;
        }
        catch (RepositoryException re) {
        	throw new FacesException(re);
        }
        
        // otherwise, return the temporary value stored internally
        return parentId;
    }
    
    public void setParentId(String id) {
        parentId = id;
        
        // force re-resolution of the node if we set a new id 
        parentNode = null;
    }
    
    /**
     * Stores the path as absolute: for example "docs/files" is stored as "/docs/files", while
     * "/docs/files" and null are kept as given.
     */
    public void setParentPath(String path) {
    	if( path != null && path.charAt(0) != '/') {
    		path = "/"+path;
    	}
        parentPath = path;
        
        // force re-resolution of the node if we set a new path 
        parentNode = null;
    }
    
    public String getParentPath() {
        // if we already have a JCR node, get it from the parent
    	try {
    		if( parentNode != null ) {
    			return parentNode.getPath();
    		}
    	}
    	catch (RepositoryException re) {
    		throw new FacesException(re);
    	}
        
        // otherwise, return the temporary value stored internally
        return parentPath;
    }

    public Session getJcrSession()
    {
        return jcrSession;
    }

    public void setJcrSession(Session jcrSession)
    {
        this.jcrSession = jcrSession;
        // force re-resolution of the node if we set a new session 
        this.parentNode = null;
    }

    public boolean isAutoSave()
    {
        return autoSave;
    }

    public void setAutoSave(boolean autoSave)
    {
        this.autoSave = autoSave;
    }

    public String getJcrFileServletPath()
    {
        return jcrFileServletPath;
    }

    public void setJcrFileServletPath(String jcrFileServletPath)
    {
        this.jcrFileServletPath = jcrFileServletPath;
    }

    /**
     * Resolves the parent once per session or locator change and caches it. The identifier wins
     * when both an identifier and a path are set. Nothing is attempted without a live session. A
     * failed lookup is reported as a faces error message and leaves the cache null, so the next
     * call tries again.
     */
    public Node getParentNode()
    {
    	if( parentNode == null && jcrSession != null && jcrSession.isLive() ) {
    		
    	    // check if we can resolve the node by id
    		if( parentId != null ) {
    			try {
					parentNode = jcrSession.getNodeByIdentifier(parentId);
				} catch (ItemNotFoundException e) {
					ContextUtils.error(e);
				} catch (RepositoryException e) {
					ContextUtils.error(e);
				}
    		}
    		// otherwise check if we can resolve the node by path
    		else if( parentPath != null ) {
    			try {
					parentNode = (Node)jcrSession.getItem(parentPath);
				} catch (PathNotFoundException e) {
					ContextUtils.error(e);
				} catch (RepositoryException e) {
					ContextUtils.error(e);
				}
    		}
    	}
    	    		
        return parentNode;
    }
    
    /**
     * Chooses how sanityCheck reacts to a missing session or parent: throw a FacesException, add a
     * faces error message, or only return false.
     */
    protected enum ErrorReportingMode {
    	THROW_EXCEPTIONS,
    	FACES_MESSAGES,
    	IGNORE
    }
    
    protected void reportError(ErrorReportingMode mode, String msg ) {
    	if( mode == ErrorReportingMode.THROW_EXCEPTIONS ) {
    		throw new FacesException( msg );
    	}
    	else if( mode == ErrorReportingMode.FACES_MESSAGES ) {
    		ContextUtils.error(msg);
    	}
    }
    
    /**
     * Returns true only when the session is live and the parent node resolves. Message key 500
     * covers a missing or closed session and key 501 an unresolvable parent; both get the simple
     * class name as their argument.
     */
    protected boolean sanityCheck(ErrorReportingMode mode) 
    {
        if( jcrSession != null && jcrSession.isLive() ) {
        	if( getParentNode() == null ) {
        		String msg = ContextUtils.localizeMessage(
                        FacesContext.getCurrentInstance(),
                        "com.talrero.caf.jcr.faces.resources.FacesResources", 
                        "POP.018.501.Attachments",
                        new String[]{this.getClass().getSimpleName()},
                        true);
        		reportError(mode, msg);
        		return false;
        	}
        	
        	// all ok - we have a session and we have a valid parent node
        	return true;
        }
        else {
        	String msg = ContextUtils.localizeMessage(
                    FacesContext.getCurrentInstance(),
                    "com.talrero.caf.jcr.faces.resources.FacesResources", 
                    "POP.018.500.Attachments",
                    new String[]{this.getClass().getSimpleName()},
                    true);
        	
        	reportError(mode, msg);
            return false;
        }
    }

    /**
     * The sanity check's boolean is ignored here, but in THROW_EXCEPTIONS mode a failed check
     * throws, so the steps below only run with a live session and a resolved parent.
     */
    public void addAttachment(FileItem fileItem, String fileEncoding)
    {
        sanityCheck(ErrorReportingMode.THROW_EXCEPTIONS);
        
        try{
            // The node name is the escaped upload name, so later lookups by attachment ID must use
            // this escaped form.
            String normalizedFileName = getSafeFileName(fileItem.getName());
            Node parent = getParentNode();
            // Builds the standard file structure: an nt:file named after the upload, holding an
            // nt:resource child called jcr:content.
            Node fileNode = parent.addNode(normalizedFileName, "nt:file");
            Node contentNode = fileNode.addNode("jcr:content", "nt:resource");
            if(!StringTools.isEmpty(fileEncoding))
                contentNode.setProperty("jcr:encoding", fileEncoding);
            
            String mimeType = fileItem.getContentType();
            if (mimeType != null)
            {
            	// keep only the first element in the type, which is the main type/subtype part
            	int i = mimeType.indexOf("; charset=");
            	if( i>=0 ) {
            		mimeType = mimeType.substring(0,i);
            	}

            	contentNode.setProperty("jcr:mimeType", mimeType);
            }

            // The repository reads the upload stream into a Binary value here, and an IOException
            // from the stream is rethrown as a FacesException.
            Binary binary = contentNode.getSession().getValueFactory().createBinary(fileItem.getInputStream());
            contentNode.setProperty("jcr:data", binary);
            Calendar now = Calendar.getInstance();
            contentNode.setProperty("jcr:lastModified", now);
            
            // if enabled, automatically persist the changes in the session
            if( isAutoSave() ) {
            	// With autoSave off the new nodes stay as pending session changes until the caller
            	// saves the session.
            	safeNodeSave(fileNode);
            }
        }
        catch (RepositoryException re) {
            throw new FacesException(re);
        }
        catch (IOException e) {
			throw new FacesException(e);
		}
    }
    
    protected void safeNodeSave(Node node) throws RepositoryException {
    	// walks up to the topmost new ancestor; the whole session is saved in either case
    	if( node.isNew()  ) {
    		Node tempNode = node.getParent();
    		while( tempNode.isNew() && tempNode.getDepth() > 0 ) {
    			tempNode = tempNode.getParent();
    		}
    		
        	node.getSession().save();
    	}
    	else {
    		node.getSession().save();
    	}
    }

    /**
     * Returns false silently when there is no session or parent, and otherwise true only if the
     * session may add nodes under the parent. Denial is signalled by checkPermission throwing,
     * which is why the true return follows it directly; other repository errors propagate.
     */
    public boolean isAddAttachmentsAvailable()
    {
    	if (!sanityCheck(ErrorReportingMode.IGNORE))
    		return false;
    	
        try
        {
            Node parent = getParentNode();
            if(parent==null){
                return false;
            }
            jcrSession.checkPermission(parent.getPath(), "add_node");
            return true;
        }
        catch (AccessDeniedException ade)
        {
            return false;
        }
        catch (AccessControlException e)
        {
            return false;
        }
        catch (RepositoryException e)
        {
            throw new FacesException(e);
        }
    }

    /**
     * Collects only children of type nt:file in repository order, wrapping each in an item that
     * stays bound to that node.
     */
    public List<IAttachmentItem> listAttachments()
    {
    	// we do not need to throw exceptions. simply return an empty list
    	if( !sanityCheck(ErrorReportingMode.FACES_MESSAGES) )
    		return Collections.emptyList();

        try {
            List<IAttachmentItem> attachmentsList = new ArrayList<IAttachmentItem>();
    
            Node parent = getParentNode();
            if (parent != null)
            {
                NodeIterator nodes = parent.getNodes();
                while (nodes.hasNext()) 
                {
                    Node nextNode = nodes.nextNode();
                    
                    if (nextNode.isNodeType("nt:file"))
                    {
                        // filtering out folders. for now we are supporting the 
                        // case where folders are not included in attachments
                        attachmentsList.add(new JcrAttachmentItem(nextNode));
                    }
    
                }            
            }
            
            return attachmentsList;
        } 
        catch (RepositoryException re) {
            throw new FacesException(re);
        }
    }
    
    /**
     * hasNodes counts every child, including ones that listAttachments filters out because they
     * are not nt:file, so this can be true while the list is empty.
     */
    public boolean getHasAttachments() {
        if( !sanityCheck(ErrorReportingMode.IGNORE)  )
            return false;
        
        Node parent = getParentNode();
        if( parent != null ) {
            try {
                return parent.hasNodes();
            } catch (RepositoryException re) {
                throw new FacesException(re);
            }
        }
        else {
            return false;
        }
    }

    /**
     * attachmentID is the child node name, as returned by the item's getId, and is resolved
     * relative to the parent. A missing child throws PathNotFoundException, which becomes a
     * FacesException.
     */
    public void removeAttachment(String attachmentID)
    {
        sanityCheck(ErrorReportingMode.THROW_EXCEPTIONS);
        
        try {
            Node parent = getParentNode();
            Node node = parent.getNode(attachmentID);
            node.remove();
            // if enabled, automatically persist the changes in the session
            if( isAutoSave() ) {
            	safeNodeSave(parent);
            }
        } 
        catch (RepositoryException re) {
            throw new FacesException(re);
        }
    }

    /**
     * Replaces the data of an existing attachment in place, then renames the node if the new
     * upload has a different escaped name. The same THROW_EXCEPTIONS check as in add guards the
     * steps below.
     */
    public void updateAttachment(String attachmentID, FileItem fileItem, String fileEncoding)
    {
        sanityCheck(ErrorReportingMode.THROW_EXCEPTIONS);
        
        try {
            Node parent = getParentNode();
            Node fileNode = parent.getNode(attachmentID);
            Node contentNode = fileNode.getNode("jcr:content");                                
            
            if(!StringTools.isEmpty(fileEncoding))
                contentNode.setProperty("jcr:encoding", fileEncoding);
            
            // update the content and content type of the existing node
            String mimeType = fileItem.getContentType();
            if (mimeType != null)
            {
            	// keep only the first element in the type, which is the main type/subtype part
            	int i = mimeType.indexOf("; charset=");
            	if( i>=0 ) {
            		mimeType = mimeType.substring(0,i);
            	}

            	contentNode.setProperty("jcr:mimeType", mimeType);
            }
            else {
            	
            	// unlike add, here we allow setting the content-type to null
            	// in the case where it is somehow stored in the jcr node as a property
            	if( contentNode.hasProperty("jcr:mimeType")) {
            		contentNode.getProperty("jcr:mimeType").remove();
            	}
            }
            
            Binary binary = contentNode.getSession().getValueFactory().createBinary(fileItem.getInputStream());
            contentNode.setProperty("jcr:data", binary);
            Calendar now = Calendar.getInstance();
            contentNode.setProperty("jcr:lastModified", now);
            
            // update the filename of the existing node by moving it, if necessary 
            String normalizedFileName = getSafeFileName(fileItem.getName());
            // The rename target keeps the parent path and swaps the last segment: for example
            // "/docs/old.txt" with upload "new.txt" gives "/docs/new.txt". The session move stays
            // pending like the other edits until saved.
            if( ! normalizedFileName.equals(attachmentID) ) {
                String oldPath = fileNode.getPath();
                String newPath = oldPath.substring(0,oldPath.lastIndexOf('/')+1)+normalizedFileName;
                parent.getSession().move(oldPath, newPath);
            }
            
            // if enabled, automatically persist the changes in the session
            if( isAutoSave() ) {
            	// Saving through the parent works because the session save in safeNodeSave
            	// persists every pending change, including the move.
            	safeNodeSave(parent);
            }
        }
        catch (RepositoryException re) {
            throw new FacesException(re);
        }
        catch (IOException ioe) {
            throw new FacesException(ioe);
        }
    }

    
    public void refresh()
    {
        // nothing to do here - we resolve everything just in time
    }

    /**
     * Non-static inner class, so each item reads the owning provider's settings and runs its
     * sanityCheck. The per-item checks use FACES_MESSAGES mode and ignore the result, so the node
     * access after them still runs and may throw.
     */
    protected class JcrAttachmentItem implements IAttachmentItem
    {
        protected Node fileNode = null;
        /**
         * Prefix used for WebDAV links; the node path always starts with "/", so "/docs/a.txt"
         * yields "wm_mws_config/repository/mws/docs/a.txt".
         */
        protected String mwsRepositoryPath = "wm_mws_config/repository/mws";
        
        public JcrAttachmentItem(Node fileNode)
        {
            super();
            this.fileNode = fileNode;
        }

        /**
         * Reports the stored binary's length from the jcr:data property without reading the data.
         */
        public long getContentLength()
        {
        	sanityCheck(ErrorReportingMode.FACES_MESSAGES);
        	
            try {
                Node contentNode = fileNode.getNode("jcr:content");
                Property property = contentNode.getProperty("jcr:data");
                return property.getLength();
            }
            catch (RepositoryException re) {
                throw new FacesException(re);
            }
        }

        /**
         * Rebuilds a full content type: MIME "text/plain" with encoding "UTF-8" gives "text/plain;
         * charset=UTF-8", and with no stored MIME type the default "application/octet-stream" is
         * used, still followed by any charset.
         */
        public String getContentType()
        {
        	sanityCheck(ErrorReportingMode.FACES_MESSAGES);

            try {
                Node contentNode = fileNode.getNode("jcr:content");
                
                String contentType = null;
                if( contentNode.hasProperty("jcr:mimeType")) {
	                Property property = contentNode.getProperty("jcr:mimeType");
	                contentType = property.getString();
                }
                else {
                	contentType = "application/octet-stream";
                }
                
                if( contentNode.hasProperty("jcr:encoding")) {
                	contentType += "; charset="+contentNode.getProperty("jcr:encoding").getString();
                }
                
                return contentType;
            }
            catch (RepositoryException re) {
                throw new FacesException(re);
            }
        }

        public String getDownloadLink()
        {
        	sanityCheck(ErrorReportingMode.FACES_MESSAGES);

            try {
                // For example, context path "/app", servlet path "/jcrfile" and node path "/docs/a
                // b.txt" give "/app/jcrfile/docs/a%20b.txt", since escapePath percent-encodes
                // characters not allowed in a URL path.
                String servletPath = getJcrFileServletPath();
                String reqContextPath = FacesContext.getCurrentInstance().getExternalContext().getRequestContextPath();
                // In WebDAV mode the link is mwsRepositoryPath followed by the node path, with no
                // request context path. Otherwise it is the context path, then the servlet path,
                // then the node path escaped for a URL.
                if(isUseWebDav())
                    return mwsRepositoryPath + fileNode.getPath();
                else
                    return reqContextPath + servletPath + Text.escapePath(fileNode.getPath());
            }
            catch (RepositoryException re) {
                throw new FacesException(re);
            }
        }

        public FileItem getFileItem() throws IOException
        {
            return new JcrFileItem(this);
        }

        public String getFileName()
        {
        	sanityCheck(ErrorReportingMode.FACES_MESSAGES);

            try {
                // The node name holds the uploaded name escaped by getSafeFileName; this shows it
                // unescaped, while getId returns the node name itself.
                return Text.unescapeIllegalJcrChars(fileNode.getName());
            }
            catch (RepositoryException re) {
                throw new FacesException(re);
            }
        }
        
        /**
         * Returns null when the file node has no mws:icon property. With a faces context, the
         * resource URL from the view handler is prefixed with scheme, host and port; without one
         * the bare prefixed value is returned.
         */
        public String getIconUrl() {
            try {
				if( !fileNode.hasProperty("mws:icon")) {
					return null;
				}
				
				String url = iconBaseUrl + fileNode.getProperty("mws:icon").getString();

				FacesContext facesContext = FacesContext.getCurrentInstance();
				if( facesContext != null ) {
				    StringBuffer buf = new StringBuffer(256);
				     
				    // update the base of the URL added by the view handler to include the server name
			        HttpServletRequest request = (HttpServletRequest)facesContext.getExternalContext().getRequest();
				    buf.append(request.getScheme()).append("://");
			        // The host name from the request is passed through JSEncoder before it is
			        // placed in the URL.
			        buf.append(JSEncoder.encoder().encode(request.getServerName()));
			        int port = request.getServerPort();
			        if (port > 0 && port != 80 && port != 443){
			            buf.append(':').append(port);
			        }
			        
			        ViewHandler viewHandler = facesContext.getApplication().getViewHandler();
				    buf.append(viewHandler.getResourceURL(FacesContext.getCurrentInstance(), url));
				    
				    url = buf.toString();
				}

		        return url;
			} catch (RepositoryException e) {
				e.printStackTrace();
				return null;
			}
        }

        public String getId()
        {
            try {
                return fileNode.getName();
            }
            catch (RepositoryException re) {
                throw new FacesException(re);
            }
        }

        /**
         * True only when the session may remove the node; denial arrives as an exception from
         * checkPermission, while other repository errors become a FacesException.
         */
        public boolean isDeletable()
        {
            try
            {
                fileNode.getSession().checkPermission(fileNode.getPath(), "remove");
                return true;
            }
            catch (AccessDeniedException ade)
            {
                return false;
            }
            catch (AccessControlException e)
            {
                return false;
            }
            catch (RepositoryException e)
            {
                throw new FacesException(e);
            }
        }

        /**
         * Same permission probe as isDeletable, but for setting properties on the file node.
         */
        public boolean isUpdatable()
        {
            try
            {
                fileNode.getSession().checkPermission(fileNode.getPath(), "set_property");
                return true;
            }
            catch (AccessDeniedException ade)
            {
                return false;
            }
            catch (AccessControlException e)
            {
                return false;
            }
            catch (RepositoryException e)
            {
                throw new FacesException(e);
            }
        }

		/**
		 * Reads mws:lastModified from the file node itself, not jcr:lastModified on jcr:content,
		 * which is the property add and update write.
		 */
		public Date getLastModifiedDate() {
			try {
				if (!fileNode.hasProperty("mws:lastModified")) {
					return null;
				}
				Calendar date = fileNode.getProperty("mws:lastModified")
						.getDate();
				return date.getTime();
			} catch (RepositoryException e) {
				throw new FacesException(e);
			}
		}
    }
    
    /**
     * JcrFileItem
     * 
     * Implementation of the commons-fileupload FileItem
     * for JCR nt:file nodes
     *
     */
    public static class JcrFileItem implements FileItem
    {
        /**
         * Read-only adapter that lets attachment content travel wherever a commons-fileupload
         * FileItem is expected; content, name, size and type come from the wrapped item, and every
         * mutating or form-related operation throws UnsupportedOperationException.
         */
        private static final long serialVersionUID = -5592528289375314997L;
        
        protected JcrAttachmentItem attachmentItem = null;
        
        public JcrFileItem(JcrAttachmentItem attachmentItem)
        {
            super();
            this.attachmentItem = attachmentItem;
        }

        public void delete()
        {
            throw new UnsupportedOperationException("Not Implemented");
        }

        /**
         * Loads the whole binary into memory on each call; try-with-resources closes the
         * repository stream even if reading fails.
         */
        public byte[] get()
        {
            try {
                Node contentNode = attachmentItem.fileNode.getNode("jcr:content");
                Property property = contentNode.getProperty("jcr:data");
                try (InputStream in = property.getBinary().getStream()) {
                    return in.readAllBytes();
                }
            } catch (RepositoryException re) {
                throw new FacesException(re);
            } catch (IOException ioe) {
                throw new FacesException(ioe);
            }
        }

        public String getContentType()
        {
            return attachmentItem.getContentType();
        }

        public String getFieldName()
        {
            throw new UnsupportedOperationException("Not Implemented");
        }

        /**
         * Returns a fresh stream over jcr:data on each call, and closing it is left to the caller.
         */
        public InputStream getInputStream() throws IOException
        {
            try {
                Node contentNode = attachmentItem.fileNode.getNode("jcr:content");
                Property property = contentNode.getProperty("jcr:data");
                Binary binary = property.getBinary();
                return binary.getStream();
            } catch (RepositoryException re) {
                throw new FacesException(re);
            }
        }

        public String getName()
        {
            return attachmentItem.getFileName();
        }

        public OutputStream getOutputStream() throws IOException
        {
            throw new UnsupportedOperationException("Not Implemented");
        }

        public long getSize()
        {
            return attachmentItem.getContentLength();
        }

        public String getString()
        {
            // Decodes with the platform default charset, not the stored jcr:encoding.
            return new String(get());
        }

        public String getString(String characterEncoding) throws UnsupportedEncodingException
        {
            // A null or empty encoding falls back to the default-charset getString.
            if(characterEncoding!=null && characterEncoding.length()>0)
                return new String(get(), characterEncoding);
            else
                return getString();
        }

        public boolean isFormField()
        {
            return false;
        }

        public boolean isInMemory()
        {
            // Reports false because content is read from the repository on demand, not kept in
            // this object.
            return false;
        }

        public void setFieldName(String name)
        {
            throw new UnsupportedOperationException("Not Implemented");
        }

        public void setFormField(boolean state)
        {
            throw new UnsupportedOperationException("Not Implemented");
        }

        public void write(File file) throws Exception
        {
            throw new UnsupportedOperationException("Not Implemented");
        }

		@Override
		@SuppressWarnings("deprecation")
		public FileItemHeaders getHeaders() {
			 throw new UnsupportedOperationException("Not implemented");
		}

		@Override
		@SuppressWarnings("deprecation")
		public void setHeaders(FileItemHeaders headers) {
			throw new UnsupportedOperationException("Not implemented");
		}
    }
    
    /**
     * Turns an uploaded name that may carry a client path into a single JCR node name: backslashes
     * become forward slashes, only the part after the last slash is kept, and characters illegal
     * in JCR names are escaped so the name cannot create deeper nodes.
     */
    protected String getSafeFileName( String filePath ) {
        String normalizedFileName = StringTools.change(filePath, "\\", "/");
        
        //file name came as path no good for jcr, try to process again
        if(normalizedFileName.indexOf('/')!=-1){
            normalizedFileName = StringTools.getLastSegment(normalizedFileName, "/", false);
        }
        
        // Jackrabbit escapes each illegal character as a percent sequence; getFileName reverses
        // this for display, while getId and the update comparison use the escaped form.
        normalizedFileName = Text.escapeIllegalJcrChars(normalizedFileName);
        
        return normalizedFileName;
    }

	public boolean isUseWebDav() {
		return useWebDav;
	}

	public void setUseWebDav(boolean useWebDav) {
		this.useWebDav = useWebDav;
	}
    
    
}
