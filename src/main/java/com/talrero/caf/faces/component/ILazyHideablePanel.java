/*
 * Extends the hideable-panel contract with lazy, refresh-on-show and two-pass flags, plus a
 * settable collection of suppressed input names.
 */
package com.talrero.caf.faces.component;

import java.util.Collection;

public interface ILazyHideablePanel extends IHideablePanel
{

    boolean isLazy();

    void setLazy( boolean lazy );

    boolean isRefreshOnShow();

    void setRefreshOnShow( boolean refreshOnShow );

    boolean isTwoPass();

    void setTwoPass( boolean twoPass );

    Collection<String> getSuppressInputs();

    void setSuppressInputs( Collection<String> suppressInputs );

}
