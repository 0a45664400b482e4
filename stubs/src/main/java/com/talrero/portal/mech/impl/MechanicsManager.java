/* Stand-in for the portal server's MechanicsManager (the host the code runs inside): in memory, called members only. */
package com.talrero.portal.mech.impl;

import com.talrero.caf.rules.IRule;
import com.talrero.caf.rules.IRuleBuilder;
import com.talrero.caf.rules.impl.RuleBuilder;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.impl.ContextProvider;
import com.talrero.portal.framework.presentation.IDynamicExpressionTools;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.dir.IDirSystemMechanics;
import com.talrero.portal.mech.dir.IPrincipalAttributeMechanics;
import com.talrero.portal.mech.rules.IPortalRulesMechanics;
import com.talrero.portal.mech.socialbpm.app.IAppEndorsementMechanics;
import com.talrero.portal.mech.socialguidance.IGuidanceMechanics;
import com.talrero.portal.mech.socialkeyword.IKeywordMechanics;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.mech.task.ITaskHelper;
import com.talrero.portal.mech.task.ITaskMechanics;
import com.talrero.portal.mech.view.IViewableMechanics;
import com.talrero.portal.resources.BizPolicy;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.impl.DirPrincipal;
import com.talrero.portal.service.dir.impl.DirSystem;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.meta2.thing.impl.Thing;
import com.talrero.portal.service.meta2.thing.impl.ThingID;
import com.talrero.portal.service.meta2.thing.impl.ThingIDList;
import com.talrero.portal.service.meta2.thing.impl.ThingStore;
import com.talrero.portal.service.socialguidance.Guidance;
import com.talrero.portal.service.socialkeyword.Keyword;
import com.talrero.portal.system.IURI;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The portal's mechanics (storage, directory, tasks, rules, keywords) and the task helper and
 * expression tools it offers as services. Rules are read by the rules engine's RuleBuilder.
 */
public class MechanicsManager implements IMechanicsManager, IDirSystemMechanics, IPrincipalAttributeMechanics,
		IViewableMechanics, IBasicMechanics, IContainerMechanics, ITaskMechanics, IPortalRulesMechanics,
		IKeywordMechanics, IGuidanceMechanics, IAppEndorsementMechanics, ITaskHelper, IDynamicExpressionTools
{
	private static final MechanicsManager INSTANCE = new MechanicsManager();
	private static final Pattern PROPERTY = Pattern.compile("\\{([A-Za-z0-9_]+)\\}");
	private final Map<String, Keyword> m_keywords = new LinkedHashMap<String, Keyword>();
	/** Each applied keyword: keyword ID, the thing it was applied to, the user's thing number. */
	private final List<Object[]> m_endorsements = new ArrayList<Object[]>();

	public static MechanicsManager get()
	{
		return INSTANCE;
	}

	@Override
	public Object getMechanics(Object key) throws PortalException
	{
		return this;
	}

	@Override
	public IDirPrincipal lookupPrincipalByID(String principalID, int type) throws PortalException
	{
		return DirSystem.get().lookupByID(principalID, type);
	}

	@Override
	public boolean canModifyPrincipal(Integer userID, IURI principalURI, Object attributeProvider) throws PortalException
	{
		IDirPrincipal principal = (IDirPrincipal) DirSystem.get().lookup(principalURI);
		IDirPrincipal admin = DirSystem.get().lookupByID(ContextProvider.ADMIN_USER, IDirPrincipal.TYPE_USER);
		return principal != null && userID != null && (userID.equals(((ThingID) principal.getThingID()).getIntID())
				|| userID.equals(((ThingID) admin.getThingID()).getIntID()));
	}

	@Override
	public String getListProperty(Object item, String property) throws PortalException
	{
		Object value = evaluate("{" + property + "}", item, null, null, null);
		return value != null ? value.toString() : null;
	}

	@Override
	public IThingIDList listRelatedChildren(IThingID thingID, String relation, int start, int count) throws PortalException
	{
		List<ThingID> related = thing(thingID).getRelated(relation);
		int to = count < 0 ? related.size() : Math.min(related.size(), start + count);
		return new ThingIDList(related.subList(Math.min(start, to), to));
	}

	@Override
	public IThingIDList listChildren(IThingID folderID) throws PortalException
	{
		return new ThingIDList(thing(folderID).getChildren());
	}

	@Override
	public String makeUniqueName(IThingID folderID, String name) throws PortalException
	{
		List<String> names = new ArrayList<String>();
		for (ThingID id : thing(folderID).getChildren()) {
			names.add(ThingStore.get().getThing(id).getName());
		}
		String unique = name;
		for (int i = 1; names.contains(unique); i++) {
			unique = name + " (" + i + ")";
		}
		return unique;
	}

	@Override
	public IThingID getAttachmentsContainerID(IThingID taskID) throws PortalException
	{
		return getContainer(taskID, "attachmentsContainer");
	}

	@Override
	public IThingID getCommentsContainerID(IThingID taskID) throws PortalException
	{
		return getContainer(taskID, "commentsContainer");
	}

	private IThingID getContainer(IThingID taskID, String relation) throws PortalException
	{
		Thing task = thing(taskID);
		List<ThingID> related = task.getRelated(relation);
		if (related.isEmpty()) {
			related.add(ThingStore.get().create(task.getID(), relation, "folder", null).getID());
		}
		return related.get(0);
	}

	@Override
	public IRuleBuilder getRuleBuilder(boolean forEditing) throws PortalException
	{
		return new RuleBuilder();
	}

	@Override
	public IRule getRuleFromThingID(IRuleBuilder builder, IThingID ruleID) throws PortalException
	{
		try {
			return builder.fromXML((String) thing(ruleID).getProperties().get("ruleStorage"));
		} catch (Exception e) {
			throw new PortalException(e);
		}
	}

	@Override
	public synchronized Keyword getKeyword(String name, String type) throws PortalException
	{
		return m_keywords.get(name.trim().toLowerCase());
	}

	@Override
	public synchronized List<Keyword> getKeywordByApp(IURI appURI) throws PortalException
	{
		List<Keyword> result = new ArrayList<Keyword>();
		for (Object[] e : m_endorsements) {
			if (e[1].equals(appURI)) {
				for (Keyword k : m_keywords.values()) {
					if (k.getKeywordID() == (Integer) e[0] && !result.contains(k)) {
						result.add(k);
					}
				}
			}
		}
		return result.isEmpty() ? null : result;
	}

	/** Replaces the keywords the current user applied to the thing. */
	@Override
	public synchronized void updateAppKeyword(List<String> keywords, IURI appURI) throws PortalException
	{
		IContext context = ContextProvider.get().acquireContext(true);
		m_endorsements.removeIf(e -> e[1].equals(appURI) && e[2].equals(context.getUserID()));
		for (String name : keywords) {
			String key = name.trim().toLowerCase();
			if (key.isEmpty()) {
				continue;
			}
			Keyword keyword = m_keywords.get(key);
			if (keyword == null) {
				keyword = new Keyword(m_keywords.size() + 1, name.trim());
				m_keywords.put(key, keyword);
			}
			m_endorsements.add(new Object[] {keyword.getKeywordID(), appURI, context.getUserID()});
		}
	}

	/** The users who applied any of the keywords, most keywords first. */
	@Override
	public synchronized List<Guidance> getTaskExpertList(List<Integer> keywordIDs, String source) throws PortalException
	{
		Map<Integer, Integer> scores = new LinkedHashMap<Integer, Integer>();
		for (Object[] e : m_endorsements) {
			if (keywordIDs.contains(e[0])) {
				scores.merge((Integer) e[2], 1, Integer::sum);
			}
		}
		List<Guidance> result = new ArrayList<Guidance>();
		for (Map.Entry<Integer, Integer> s : scores.entrySet()) {
			result.add(new Guidance(String.valueOf(s.getKey()), s.getValue()));
		}
		result.sort((a, b) -> b.getScore() - a.getScore());
		return result;
	}

	@Override
	public IURI getURI(String taskID) throws PortalException
	{
		ThingID id = ThingStore.get().lookup(taskID);
		if (id == null) {
			throw new PortalException(BizPolicy.class, "POP.002.0001", new Object[] {taskID});
		}
		return id;
	}

	@Override
	public IThingID lookupUser(String userID) throws PortalException
	{
		DirPrincipal user = DirSystem.get().lookupByID(userID, IDirPrincipal.TYPE_USER);
		return user != null ? user.getThingID() : null;
	}

	@Override
	public IURI lookupPrincipal(String principalID, int type) throws PortalException
	{
		DirPrincipal principal = DirSystem.get().lookupByID(principalID, -1);
		return principal != null ? principal.getThingID() : null;
	}

	@Override
	public Object evaluate(String expression, Object object, Object context, Object variables, Object options)
			throws PortalException
	{
		if (expression.matches("[A-Za-z_][A-Za-z0-9_]*")) {
			return property(object, expression);
		}
		Matcher m = PROPERTY.matcher(expression);
		StringBuffer sb = new StringBuffer();
		Object single = null;
		int count = 0;
		while (m.find()) {
			single = property(object, m.group(1));
			m.appendReplacement(sb, Matcher.quoteReplacement(single != null ? single.toString() : ""));
			count++;
		}
		m.appendTail(sb);
		return count == 1 && sb.toString().equals(single != null ? single.toString() : "") ? single : sb.toString();
	}

	private Object property(Object object, String name) throws PortalException
	{
		if (object instanceof Map) {
			return ((Map<?, ?>) object).get(name);
		}
		try {
			java.lang.reflect.Method getter = new PropertyDescriptor(name, object.getClass(), "get"
					+ Character.toUpperCase(name.charAt(0)) + name.substring(1), null).getReadMethod();
			getter.setAccessible(true);
			return getter.invoke(object);
		} catch (Exception e) {
			throw new PortalException(e);
		}
	}

	private Thing thing(IThingID id) throws PortalException
	{
		Thing thing = ThingStore.get().getThing(id);
		if (thing == null) {
			throw new PortalException(BizPolicy.class, "POP.002.0001", new Object[] {id});
		}
		return thing;
	}
}
