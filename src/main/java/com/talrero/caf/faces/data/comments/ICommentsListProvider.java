package com.talrero.caf.faces.data.comments;

import java.util.List;

import org.apache.commons.fileupload.FileItem;

/**
 * Every call except getContainerID and refresh may throw, so callers must handle failures on
 * permission checks and on reads.
 */
public interface ICommentsListProvider
{
    public String getContainerID();

    public void setContainerID(String containerID) throws Exception;

    public boolean canCreateComment() throws Exception;

    public boolean canDeleteComment(String commentID) throws Exception;

    public boolean canUpdateComment(String commentID) throws Exception;

    public ICommentEntry[] getCommentsList() throws Exception;

    public void deleteComment(String commentID) throws Exception;

    /**
     * The returned string identifies the new comment; it is the ID later passed to update and
     * delete.
     */
    public String addComment(String text, boolean isPrivate, List<FileItem> attachments) throws Exception;

    public void updateComment(String commentID, String text, List<FileItem> attachments, List<String> removedAttachmentIDs) throws Exception;

    /**
     * Invalidate the cached information (if any) for this object
     *
     * This method is called whenever changes being made that may
     * effect multiple referenced objects
     */
    public void refresh();

}
