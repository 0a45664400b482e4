/*
 * Page-flow bean that keeps one task's tags as a single comma-separated string, loads and saves
 * them through the app-endorsement mechanics, and derives recommended experts from the tags.
 * setTaskID marks both the tag cache and the expert cache stale. getTags reloads tags when stale,
 * and setTagList writes them and marks the experts stale. getRecommendedExperts resolves the
 * cached tag string to keyword IDs through getKeywords and asks the guidance mechanics for
 * experts, so tags must have been loaded or set first. sendEmail resolves user IDs to directory
 * e-mail addresses and sends one shared message.
 */
package com.talrero.caf.faces.data.task;

import com.zallador.mws.osgi.MWSServiceHelper;
import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.bean.PageFlowScopeAdapter;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.socialbpm.app.IAppEndorsementMechanics;
import com.talrero.portal.mech.socialguidance.IGuidanceMechanics;
import com.talrero.portal.mech.socialkeyword.IKeywordMechanics;
import com.talrero.portal.mech.task.ITaskHelper;
import com.talrero.portal.service.dir.DirectoryTools;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirService;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.IThingIDService;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.socialguidance.Guidance;
import com.talrero.portal.service.socialkeyword.Keyword;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.mail.api.IMailUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tags may be associated with each task and saved with the application services
 * wrapping this. Here case is made to store the Tags as comma separated values
 * in a single string. This bean is intended to be used as TaskTagsProvider
 *
 */
public class TaskTagsProvider extends PageFlowScopeAdapter {

	private Logger logger = LoggerFactory.getLogger(this.getClass());

	/**
	 * Cached comma-separated tags; null when the task has none or they are not yet loaded.
	 */
	private String tags = null;
	private String taskID = null;

	/**
	 * Cached expert user IDs; rebuilt only while refreshExpertList is true.
	 */
	List<String> experts = null;

	private boolean refreshTags = false;

	private boolean refreshExpertList = false;

	public String getTaskID() {
		return taskID;
	}

	/**
	 * Changing the task invalidates both caches so the next getter calls reload them.
	 */
	public void setTaskID(String taskID) {
		this.taskID = taskID;
		refreshTags = true;
		refreshExpertList = true;
	}

	/**
	 * Returns the cache unless it is stale. Otherwise keyword names are joined with commas and the
	 * trailing comma is cut: "a" and "b" give "a,b", and an empty list gives null. On an exception
	 * the flag stays set, so the next call retries, and the previous tags are returned.
	 */
	public String getTags() {
		if (refreshTags == false) {
			if(logger.isDebugEnabled())
				logger.debug("refreshTags false return existing tags list");
			return tags;
		}

		try {
			// An empty task ID returns null without clearing the flag or the cached value.
			if(StringTools.isEmpty(taskID)){
				logger.info("Cannot load keywords added to task as taskId is null");
				return null;
			}
			ITaskHelper th = (ITaskHelper) MWSServiceHelper.lookupOSGIService(ITaskHelper.class);
			IURI taskURI = th.getURI(taskID);
			List<Keyword> result = getAppEndorsementMechanics().getKeywordByApp(taskURI);
			if(result == null){
				if(logger.isDebugEnabled())
					logger.debug("No tags found for  task:" + taskID);
				tags = null;
				refreshTags = false;
				return null;
			}
			StringBuilder builder = new StringBuilder();

			for (Keyword tag : result) {
				builder.append(tag.getKeywordName()).append(',');
			}
			if (builder.length() > 0)
				tags = builder.substring(0, builder.length() - 1);
			else
				tags = null;
			refreshTags = false;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			ContextUtils.error(e);
		}
		return tags;
	}

	/**
	 * The context is acquired before the update. The raw string, untrimmed, becomes the cache.
	 * Experts are marked stale because they derive from the tags. On failure the cache and flags
	 * are left unchanged.
	 */
	public void setTagList(String tags) {
		IContextProvider m_contextProvider = (IContextProvider) PortalSystem
				.getComponentProvider(IContextProvider.class);

		try {
			m_contextProvider.acquireContext(false);

			ITaskHelper th = (ITaskHelper) MWSServiceHelper.lookupOSGIService(ITaskHelper.class);
			IURI taskURI = th.getURI(taskID);

			List<String> tagList = tokenizeTagList(tags);
			getAppEndorsementMechanics().updateAppKeyword(tagList, taskURI);

			this.tags = tags;
			refreshTags = false;
			refreshExpertList = true;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			ContextUtils.error(e);
		}
	}

	/**
	 * StringTokenizer skips empty tokens between consecutive commas, but a whitespace-only token
	 * survives and trims to "": " a, ,b" gives "a", "" and "b".
	 */
	private List<String> tokenizeTagList(String tagList){
		StringTokenizer strTokenizer = new StringTokenizer(tagList,",");
		List<String> tagListTemp = new ArrayList<String>();
		while(strTokenizer.hasMoreElements()){
			tagListTemp.add(((String)strTokenizer.nextElement()).trim());
		}
		return tagListTemp;
	}

	// Retrieve Object to provide Tag Updation
	private IAppEndorsementMechanics getAppEndorsementMechanics() {
		// Each mechanics getter looks up a named mechanics object from the mechanics manager. On
		// failure it logs a warning and returns null.
		try {
			IMechanicsManager mm = (IMechanicsManager) PortalSystem
					.getComponentProvider(IMechanicsManager.class);
			return (IAppEndorsementMechanics) mm
					.getMechanics("socialAppEndorsement");
		} catch (Exception e) {
			logger.warn(e.getMessage());
		}
		return null;
	}

	private IGuidanceMechanics getGuidanceMechanics() {
		try {
			IMechanicsManager mm = (IMechanicsManager) PortalSystem
					.getComponentProvider(IMechanicsManager.class);
			return (IGuidanceMechanics) mm
					.getMechanics("socialGuidance");
		} catch (Exception e) {
			logger.warn(e.getMessage());
		}
		return null;
	}

	private IKeywordMechanics getKeywordMechanics() {
		try {
			IMechanicsManager mm = (IMechanicsManager) PortalSystem
					.getComponentProvider(IMechanicsManager.class);
			return (IKeywordMechanics) mm
					.getMechanics("socialKeywords");
		} catch (Exception e) {
			logger.warn(e.getMessage());
		}
		return null;
	}

	/**
	 * Returns the cache when fresh. With no keyword IDs, an empty list is returned, not cached,
	 * and the flag stays set. If the guidance lookup throws, the local list (empty or partly
	 * filled) is cached and returned while the flag stays set, so the next call retries. Entries
	 * can be null when an ID does not resolve.
	 */
	public List<String> getRecommendedExperts() {
		if(refreshExpertList == false){
			return experts;
		}
		List<String> experts = new ArrayList<String>(1);
		List<Integer> keywords = getKeywords();
		if (keywords != null && keywords.size() > 0) {
			try {
				List<Guidance> ExpertList = getGuidanceMechanics()
						.getTaskExpertList(keywords, "SYSTEM");
				experts = new ArrayList<String>(ExpertList.size());

				for (Guidance expert : ExpertList) {
					experts.add(getuserId(expert.getUserId()));
				}
				refreshExpertList = false;
			} catch (Exception e) {
				logger.warn(e.getMessage());
			}
			this.experts = experts;
			return experts;
		}
		return experts;
	}

	/**
	 * Returns the list of keyword ids corresponding to the tags.
	 *
	 * @return the keyword ids, or null if there are no tags
	 */
	public List<Integer> getKeywords() {
		// Reads the cached tag string rather than fetching it, and does not trim the tokens. Tags
		// with no keyword of type "tag", and tags whose lookup throws, are skipped.
		if (StringTools.isEmpty(tags))
			return null;
		StringTokenizer tokens = new StringTokenizer(tags, ",");
		IKeywordMechanics keyWordMech = getKeywordMechanics();
		List<Integer> list = new ArrayList<Integer>(tokens.countTokens());
		while (tokens.hasMoreTokens()) {
			String tag = tokens.nextToken();
			try {

				Keyword keyword = keyWordMech.getKeyword(tag,
						"tag");
				if (keyword != null) {
					list.add(keyword.getKeywordID());
				}
			} catch (PortalException pe) {
				logger.warn(pe.getMessage());
			}
		}

		return list;
	}

	/**
	 * Parses the ID as a decimal integer, converts it to a current-format principal URI, looks up
	 * the principal and returns the UID from its DN. It returns null when any step yields null or
	 * throws, including a non-numeric ID.
	 */
	protected String getuserId(String dbid) {
		Integer id = null;
		try {
			{
				id = Integer.parseInt(String.valueOf(dbid));
			}
			IMetaManager mm = (IMetaManager) PortalSystem
					.getComponentProvider(IMetaManager.class);
			IThingIDService thingIDService = mm.getDefaultContext()
					.getThingIDService();
			IURI principaluri = thingIDService.convertToCurrentFormat(id);
			if (principaluri == null)
				return null;
			IDirSystem ds = (IDirSystem) PortalSystem
					.getComponentProvider(IDirSystem.class);

			IDirPrincipal principal = (IDirPrincipal) ds.lookup(principaluri);
			if (principal == null)
				return null;
			String dn = principal.getDN();
			return DirectoryTools.getUID(dn);
		} catch (Exception e) {
			logger.warn("Error converting to users id for dbId: " + dbid);
			logger.warn(e.getMessage());
		}
		return null;
	}

	/**
	 * Looks the principal up in its own directory service and maps the common "email" attribute to
	 * that directory's attribute name before reading it. Returns null when no principal is found.
	 */
	private String getEmail(String user) throws PortalException {
		ITaskHelper th = (ITaskHelper) MWSServiceHelper.lookupOSGIService(ITaskHelper.class);
		IURI uri = th.lookupPrincipal(user, 0);
		IDirSystem dirSystem = (IDirSystem) PortalSystem
				.getComponentProvider(IDirSystem.class);
		IDirPrincipal principal = (IDirPrincipal) dirSystem.lookup(uri);
		if (principal == null) {
			logger.warn("No principal found with id: " + user);
			return null;
		}
		IThingID serviceID = principal.getDirectoryServiceThingID();

		IDirService dirService = dirSystem
				.getDirectoryServiceFromThingID(serviceID);

		String realProp = dirService.getDirConfig()
				.getCommonUserAttributeMap().get("email");
		return (String) dirService.getAttribute(principal.getDirectoryURI(),
				realProp);
	}

	/**
	 * Users with no address, or whose lookup throws, are skipped. Addresses are joined with
	 * commas, so addresses A and B give "A,B". If none remain, or sending fails, a generic
	 * exception is thrown. The sender comes from the dcs.email.address mail property.
	 */
	public void sendEmail(String[] users) throws Exception {
		if (users == null || users.length == 0)
			return;
		String email = null;
		StringBuilder toMail = new StringBuilder();
		for (String user : users) {
			try {
				email = getEmail(user);
				if (StringTools.isEmpty(email)) {
					logger.info("No email configured for user: " + user);
				} else {
					toMail.append(email).append(",");
				}
			} catch (PortalException e) {
				logger.warn(e.getMessage(), e);
			}
		}
		String to = null;
		if (toMail.length() > 1) {
			to = toMail.substring(0, toMail.length() - 1);
		}
		if(StringTools.isEmpty(to)){
			logger.warn("No Recommended Expert has an Email Address. Email Request Not sent");
			throw new Exception("Error Sending Email Request.See Logs for details");
		}
		try {
			IMailUtil mu = (IMailUtil)MWSServiceHelper.lookupOSGIService(IMailUtil.class);
			mu.sendMail(to, null, mu.getEmailProperty("dcs.email.address"), "Expert Opinion Required", "You have been identified as an expert for task.");
		} catch (Exception e) {
			logger.warn(e.getMessage(),e);
			throw new Exception("Error Sending Email Request.See Logs for details");
		}
	}

}
