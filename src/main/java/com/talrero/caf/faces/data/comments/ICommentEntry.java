/*
 * Read-only view of one comment: its identifier, text, author, timestamp and attached items.
 */
package com.talrero.caf.faces.data.comments;

import com.talrero.caf.faces.data.attachments.IAttachmentItem;

import java.util.Date;

public interface ICommentEntry
{
    public String getID();

    public String getText();

    public String getDisplayText();

    public String getUserID();

    public String getUserDisplayName();

    public Date getTimestamp();

    /**
     * Declared to throw Exception, so callers must catch or propagate it.
     */
    public IAttachmentItem[] getAttachments() throws Exception;

}
