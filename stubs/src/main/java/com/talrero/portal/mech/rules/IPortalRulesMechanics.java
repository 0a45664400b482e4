/* Stand-in for the portal server's IPortalRulesMechanics (the host the code runs inside): in memory, called members only. */
package com.talrero.portal.mech.rules;

import com.talrero.caf.rules.IRule;
import com.talrero.caf.rules.IRuleBuilder;
import com.talrero.portal.PortalException;
import com.talrero.portal.service.meta2.thing.IThingID;

public interface IPortalRulesMechanics extends IRuleMechanics
{
	IRuleBuilder getRuleBuilder(boolean forEditing) throws PortalException;

	IRule getRuleFromThingID(IRuleBuilder builder, IThingID ruleID) throws PortalException;
}
