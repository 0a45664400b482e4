package com.talrero.caf.rules.edit.editor.impl;

import com.talrero.caf.rules.edit.editor.IExpressionPart;

/**
 * Expression builder for a joined list of simple conditions.
 */
public class ConditionListExpressionBuilder extends JoinedExpressionPartsBuilder
{
	/**
	 * The attribute names are set after super(), so they replace the defaults from
	 * JoinedExpressionPartsBuilder before any load or commit.
	 */
	public ConditionListExpressionBuilder()
	{
		super();
		ATTRIBUTE_COMPLETE_EXRESSION_TEXT = "origConditionText";
		ATTRIBUTE_PARTS = "conditions";
		ATTRIBUTE_JOIN_TYPE = "conditionJoin";
		ATTRIBUTE_USE_PARTS = "conditionType";		
		// Without this serializer, saved conditions would load back as the base serializer's part
		// type instead of ConditionExpressionPart.
		setPartsSerializer(new ConditionsSerialiser());
	}

	

	/**
	 * Make new part.
	 * 
	 * @return ConditionExpressionPart
	 * @see com.talrero.caf.rules.edit.editor.impl.JoinedExpressionPartsBuilder#newPart()
	 */
	@Override
	public IExpressionPart newPart()
	{
		return new ConditionExpressionPart();
	}
}
