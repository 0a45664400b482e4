package com.talrero.caf.jcr.faces.data;

import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.data.attachments.LocalTempAttachmentsProvider;

import javax.faces.FacesException;
import javax.faces.context.FacesContext;
import javax.jcr.Session;

/**
 * 
 * Temporary attachments provider that works with a JCR session and exposes
 * a migration provider for moving its attachments into the JCR.
 * 
 */
@Deprecated
public class JcrTempAttachmentsProvider extends LocalTempAttachmentsProvider {
	
	/**
	 * Chooses how sanityCheck reports a missing session: throw, add a faces message, or stay
	 * silent.
	 */
	protected enum ErrorReportingMode {
		THROW_EXCEPTIONS,
		FACES_MESSAGES,
		IGNORE
	}
	
	protected transient Session jcrSession = null;
	
	protected AttachmentsMigrationProvider migrationProvider = null;
	
	public Session getJcrSession()
	{
		return jcrSession;
	}

	public void setJcrSession(Session jcrSession) {
		this.jcrSession = jcrSession;
	}

	/**
	 * Throws when no live session exists. The provider is created once and keeps the session it
	 * got then; a later setJcrSession does not reach it.
	 */
	public AttachmentsMigrationProvider getMigrationProvider() {
		sanityCheck(ErrorReportingMode.THROW_EXCEPTIONS);
		if (migrationProvider == null) {
			migrationProvider = new AttachmentsMigrationProvider();
			migrationProvider.setJcrSession(getJcrSession());
			migrationProvider.setSourceProvider(this);
		}
		return migrationProvider;
	}

	/**
	 * Returns false when the session is null or closed; with THROW_EXCEPTIONS it throws instead of
	 * returning.
	 */
	protected boolean sanityCheck(ErrorReportingMode mode) {
		
		if (jcrSession != null && jcrSession.isLive()) {
			// Everything is valid, we can continue.
			return true;
		}
		else {
			// We do not have a valid JCR session to write documents.
			String msg = ContextUtils.localizeMessage(FacesContext.getCurrentInstance(), "com.talrero.caf.jcr.faces.resources.FacesResources", //$NON-NLS-1$
															  "POP.018.500.Attachments", //$NON-NLS-1$
															  new String[] { getClass().getSimpleName() }, true);

			this.reportError(mode, msg);
			return false;
		}
	}

	protected void reportError(ErrorReportingMode mode, String msg) {
		if (mode == ErrorReportingMode.THROW_EXCEPTIONS) {
			throw new FacesException(msg);
		}
		else if (mode == ErrorReportingMode.FACES_MESSAGES) {
			ContextUtils.error(msg);
		}
	}

}
