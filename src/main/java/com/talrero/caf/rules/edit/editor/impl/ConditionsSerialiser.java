/*
 * Rebuilds a list of condition parts from one encoded string. The string is first split into
 * entries, and each entry then fills a fresh condition part through that part's own
 * tilde-delimited loader.
 */
package com.talrero.caf.rules.edit.editor.impl;

import com.talrero.caf.common.ListTools;
import com.talrero.caf.rules.edit.editor.IExpressionPart;

import java.util.ArrayList;
import java.util.List;

public class ConditionsSerialiser
	extends CSVExpressionPartSerialiser
{
	/**
	 * Make new part.
	 * 
	 * @return ConditionExpressionPart
	 * @see com.talrero.caf.rules.edit.editor.impl.CSVExpressionPartSerialiser#newPart()
	 */
	@Override
	protected IExpressionPart newPart()
	{
		return new ConditionExpressionPart();
	}


	/**
	 * @see com.talrero.caf.rules.edit.editor.impl.CSVExpressionPartSerialiser#loadParts(java.lang.String)
	 */
	@Override
	public List<IExpressionPart> loadParts(String encodedParts)
	{
		List<IExpressionPart> parts = new ArrayList<IExpressionPart>();
		// A null encoded string gives an empty list rather than an error.
		if (encodedParts != null)
		{
			List<String> clist = ListTools.stringToList(encodedParts);
			for (String c: clist)
			{
				// The cast holds because newPart here returns a ConditionExpressionPart. Any
				// tokens missing from an entry leave that part's constructor defaults in place,
				// such as the operator "==".
				ConditionExpressionPart part = (ConditionExpressionPart)newPart();
				part.loadFromString(c);
				parts.add(part);	
			}
		}
		return parts;
	}	
}
