/*
 * Declares a yes-or-no filter test on an INdlNode that may throw.
 */
package com.talrero.bpm.noodle;

public interface INdlNodeFilter {
    public boolean shouldFilter(INdlNode node) throws Exception;
}
