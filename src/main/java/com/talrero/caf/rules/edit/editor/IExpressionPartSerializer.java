package com.talrero.caf.rules.edit.editor;

import java.util.List;

/**
 * Implementations able to perform serialization and deserialization of expression parts to string form and back.
 */
public interface IExpressionPartSerializer {

	/**
	 * Load parts (list of expressions) from string.
	 */
	List<IExpressionPart> loadParts(String str) throws Exception;

	/**
	 * Save parts (list of expressions) as string.
	 */
	String saveParts(List<IExpressionPart> conditions) throws Exception;

}
