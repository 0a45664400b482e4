/*
 * Turns expression parts into one comma-separated string through ListTools, and back again, where
 * each list element is loaded into a new part.
 */
package com.talrero.caf.rules.edit.editor.impl;

import com.talrero.caf.common.ListTools;
import com.talrero.caf.rules.edit.editor.IExpressionPart;
import com.talrero.caf.rules.edit.editor.IExpressionPartSerializer;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the IExpressionPartSerializer interface by using CS-list to make
 * the difference between parts.
 */
public class CSVExpressionPartSerialiser implements IExpressionPartSerializer {

    protected IExpressionPart newPart() {
        return new ExpressionBuilderPart();
    }

    public List<IExpressionPart> loadParts(String encodedParts) {
        List<IExpressionPart> parts = new ArrayList<IExpressionPart>();
        // A null string gives an empty list instead of an exception.
        if (encodedParts != null) {
            List<String> clist = ListTools.stringToList(encodedParts);
            for (String c : clist) {
                // The cast requires newPart to return an ExpressionBuilderPart; an override that
                // returns another IExpressionPart type fails here with ClassCastException.
                ExpressionBuilderPart part = (ExpressionBuilderPart) newPart();
                part.loadFromString(c);
                parts.add(part);
            }
        }
        return parts;
    }

    public String saveParts(List<IExpressionPart> parts) {
        return ListTools.collectionToString(parts);
    }

}
