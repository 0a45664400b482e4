package com.talrero.caf.jcr.faces.bean;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.bean.BaseFacesSessionBean;
import com.talrero.caf.faces.util.LogUtils;

import javax.faces.application.FacesMessage;
import javax.jcr.Credentials;
import javax.jcr.LoginException;
import javax.jcr.Repository;
import javax.jcr.RepositoryException;
import javax.jcr.Session;
import javax.jcr.SimpleCredentials;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

/**
 * Bean that establishes and manages the JCR session via a Repository
 * managed resource found at JNDI name "java:comp/env/jcr/repository".
 */
public class RepositorySessionManager extends BaseFacesSessionBean {
	/**
	 * The name of the JNDI entry for the repository. Defaults to
	 * "jcr/repository".
	 */
	protected String fRepositoryJNDIName = "jcr/repository";

	/**
	 * The name of the JNDI entry for the workspace name. Defaults to
	 * "jcr/workspaceName".
	 */
	protected String fWorkspaceNameJNDIName = "jcr/workspaceName";

	/**
	 * The name of the repository workspace to log into (read from JNDI - null
	 * means the repository's default workspace).
	 */
	protected String fWorkspaceName = null;

	/**
	 * Current repository session
	 */
	protected Session fCurrentSession = null;

	/**
	 * Impersonated user name
	 */
	protected String fImpersonatedUser = null;

	/**
	 * Cached repository
	 */
	protected Repository fRepository = null;

	/**
	 * Credentials used to log in with
	 */
	protected Credentials fCredentials = null;

	/**
	 * Constructor.
	 */
	public RepositorySessionManager() {
	}

	/**
	 * Gets the repository by locating a managed bean of type Repository at JNDI
	 * name fRepositoryJNDIName.
	 * 
	 * @return The repository.
	 */
	public Repository getRepository() {
		// The lookup runs only while no repository is cached; after a failed lookup it is retried
		// on the next call.
		if (this.fRepository == null) {
			try {
				InitialContext ctx = new InitialContext();
				Context envCtx = (Context) ctx.lookup("java:comp/env");
				this.fRepository = (Repository) envCtx
						.lookup(this.fRepositoryJNDIName);
				try {
					// The workspace name is optional; without it login passes null and the
					// repository's default workspace is used.
					fWorkspaceName = (String) envCtx
							.lookup(this.fWorkspaceNameJNDIName);
				} catch (NameNotFoundException nnfe) {
					// optional entry: warn and keep the default workspace
					LogUtils.log(LogUtils.LEVEL_WARN, nnfe.getMessage(), nnfe);
					error(FacesMessage.SEVERITY_WARN, nnfe.getMessage(),
							nnfe.getExplanation());
				}
			} catch (NamingException ne) {
				// A failed repository lookup is logged and reported to the page, and null is
				// returned.
				LogUtils.log(LogUtils.LEVEL_ERROR, ne.getMessage(), ne);
				error(ne);
			}
		}
		return this.fRepository;
	}

	/**
	 * Gets the current credentials used for logins.
	 * 
	 * @return The credentials
	 */
	public Credentials getCredentials() {
		return this.fCredentials;
	}

	/**
	 * Sets the credentials bean used to log in with.
	 * 
	 * @param credentials
	 *            The credentials
	 */
	public void setCredentials(Credentials credentials) {
		this.fCredentials = credentials;
	}

	/**
	 * Gets the current session, creating it if need be.
	 * 
	 * @return The current session
	 */
	public Session getCurrentSession() {
		// A session that is no longer live is replaced with a fresh login, so callers never get a
		// logged-out session from here.
		if (this.fCurrentSession == null || !this.fCurrentSession.isLive()) {
			try {
				Repository repository = getRepository();
				if (repository != null) {
					// With no impersonated user, the stored credentials log in directly.
					if (StringTools.isEmpty(this.fImpersonatedUser)) {
						this.fCurrentSession = repository.login(
								this.fCredentials, this.fWorkspaceName);
					} else {
						Session systemSession = null;
						try {
							// With an impersonated user, the stored credentials open a session
							// that is used only to impersonate and is logged out in the finally
							// block, even on failure.
							systemSession = repository.login(this.fCredentials,
									this.fWorkspaceName);
							Credentials impersonatedCred = new SimpleCredentials(
									this.fImpersonatedUser, new char[0]);
							this.fCurrentSession = systemSession
									.impersonate(impersonatedCred);
						} finally {
							// close off the system session
							if (systemSession != null) {
								systemSession.logout();
							}
						}
					}
				}
			} catch (LoginException e) {
				// Login failures are reported to the page and leave the previous session value,
				// which may be null or no longer live.
				error(e);
			} catch (RepositoryException e) {
				error(e);
			}
		}
		return this.fCurrentSession;
	}

	/**
	 * Releases all sessions - call when the app is about to shut down or when
	 * the session is destroyed.
	 */
	protected void release() {
		// logout current
		if (this.fCurrentSession != null) {
			this.fCurrentSession.logout();
			// Cleared so the next getCurrentSession call logs in again.
			this.fCurrentSession = null;
		}
	}

	/** {@inheritDoc} */
	@Override
	protected void finalize() throws Throwable {
		release();
		super.finalize();
	}

	/**
	 * Starts a brand new session as defined in this session manager. Logs out
	 * any active session. Allows for user impersonation.
	 * 
	 * @return Null for current navigation
	 */
	public String startNewSession() {
		if (fCurrentSession != null) {
			// The next getCurrentSession call then starts a new login using the current
			// credentials and impersonated user.
			release();
		}
		return null;
	}

	/**
	 * Forces the save of all changes made in the session.
	 * 
	 * @return Null for current navigation
	 */
	public String save() {
		if (fCurrentSession != null) {
			try {
				// Does nothing when no session has been opened yet.
				fCurrentSession.save();
			} catch (RepositoryException e) {
				error(e);
			}
		}
		return null;
	}

	/**
	 * Refresh session discarding unsaved changes.
	 * 
	 * @return Null for current navigation
	 */
	public String refreshDiscardUnsaved() {
		if (fCurrentSession != null) {
			try {
				// false discards pending changes; refreshKeepUnsaved passes true to keep them.
				fCurrentSession.refresh(false);
			} catch (RepositoryException e) {
				error(e);
			}
		}
		return null;
	}

	/**
	 * Refresh session, preserving unsaved changes.
	 * 
	 * @return Null for current navigation
	 */
	public String refreshKeepUnsaved() {
		if (fCurrentSession != null) {
			try {
				fCurrentSession.refresh(true);
			} catch (RepositoryException e) {
				error(e);
			}
		}
		return null;
	}

	/**
	 * @return the impersonatedUser
	 */
	public String getImpersonatedUser() {
		return this.fImpersonatedUser;
	}

	/**
	 * @param impersonatedUser
	 *            the impersonatedUser to set
	 */
	public void setImpersonatedUser(String impersonatedUser) {
		this.fImpersonatedUser = impersonatedUser;
	}
}
