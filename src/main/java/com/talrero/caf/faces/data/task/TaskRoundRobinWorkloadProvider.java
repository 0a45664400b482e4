/*
 * Hands out workgroup members in turn, one per call. The index of the next member to hand out is
 * kept in the rule's shared attribute map, under the workgroup name plus a fixed suffix.
 */
package com.talrero.caf.faces.data.task;

import com.talrero.caf.faces.data.ContentProviderException;

import java.util.Map;

/**
 * Perform the round-robin submission
 */
public class TaskRoundRobinWorkloadProvider extends BaseTaskWorkloadProvider {

	/**
	 * Suffix appended to the workgroup name to form the attribute key, so each workgroup keeps its
	 * own position.
	 */
	private final static String LAST_USED_MEMBER = "_last_used_member";

	@Override protected Object calculateResult() throws ContentProviderException {
		Object[] workgroupMembers  = getWorkgroupMembers();
		if (workgroupMembers == null || workgroupMembers.length==0) {
			return null;
		}
		if (getRule() == null)
			return null;

		String workgroupKey = getWorkgroup() + LAST_USED_MEMBER;
		Map<String,Object> ruleAttributes = getRule().getAttributes();
		// The lock covers the read, advance and write, so two concurrent calls cannot pick the
		// same index.
		synchronized (ruleAttributes) {
			Integer lastMember = (Integer)ruleAttributes.get(workgroupKey);
			//@TODO
			// if the total number of workgroup members changed, need to re-adjust the lastMember accordingly
			if (lastMember == null || lastMember >= workgroupMembers.length)
				lastMember = 0;

			// With three members: stored 2 returns member 2 and stores 3. The next call sees 3 >=
			// 3, resets to 0 and returns member 0.
			Integer memberIndex = lastMember;
			lastMember ++;

			Object result = workgroupMembers[memberIndex];

			ruleAttributes.put(workgroupKey, lastMember);

			return result;
		}

	}

}
