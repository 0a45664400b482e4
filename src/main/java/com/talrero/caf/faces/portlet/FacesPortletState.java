package com.talrero.caf.faces.portlet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIViewRoot;
import javax.portlet.PortletMode;
import javax.portlet.WindowState;

/**
 * This class is used to maintain some state about the portlet.
 */
final class FacesPortletState {

	/** stored messages by client id */
	private Map<String, List<FacesMessage>> messages = new HashMap<String, List<FacesMessage>>();
	/** stored deferred messages by client id */
	private Map<String, List<FacesMessage>> deferredMessages = new HashMap<String, List<FacesMessage>>();
	/** flags whether this page has been populated yet */
	private boolean viewPopulated = false;
	/** root of the restored view */
	private UIViewRoot viewRoot;
	/** last portlet mode */
	private PortletMode lastPortletMode = null;
	/** last window state */
	private WindowState lastWindowState = null;
	/** the view file that was a target of last request */
	private String lastRequestTargetView = null;

	// Instance Methods
	/**
	 * Call this method to save a message for later retrieval.
	 * 
	 * @param m FacesMessage
	 */
	public void addMessage(String clientId, FacesMessage m) {
		// Lists are created on first use. Messages keep insertion order per client id, and a null
		// client id is accepted as a key.
		List<FacesMessage> list = this.messages.get(clientId);
		if (list == null) {
			list = new ArrayList<FacesMessage>();
			this.messages.put(clientId, list);
		}
		list.add(m);
	}

	/**
	 * This method is used to retrieve messages.
	 */
	public Iterator<?> getMessages(String clientId) {
		List<FacesMessage> list = this.messages.get(clientId);
		if (list != null) {
			return (list.iterator());
		} else {
			// An absent client id yields an empty iterator, never null.
			return (Collections.<FacesMessage> emptyList().iterator());
		}
	}

	/**
	 * Returns all clientIds
	 */
	public Iterator<String> getClientIds() {
		// This is a live view of the keys; adding a message for a new client id while iterating
		// breaks the iteration.
		return this.messages.keySet().iterator();
	}
	
	/**
	 * clears the deferred message map
	 */
	public void clearDeferredMessages() {
		this.deferredMessages.clear();
	}

	/**
	 * Moves all messages from the messages map to the deferredMessages map
	 */
	public void deferAllMessages() {
		// putAll replaces any deferred list already held for the same client id rather than
		// merging into it. Afterwards the current messages map is empty.
		this.deferredMessages.putAll(this.messages);
		this.messages.clear();
	}

	/**
	 * copies over the DeferredMessages from the passed in PortletState
	 * @param cachedPortletState PortletState to copy DeferredMessages from 
	 */
	public void copyDeferredMessages(FacesPortletState cachedPortletState) {
		if(cachedPortletState != null) {
			// The same list objects are shared with the cached state, so later additions through
			// either state are visible in both. A null argument is ignored.
			this.deferredMessages.putAll(cachedPortletState.deferredMessages);
		}
	}

	/**
	 * Adds a FacesMessage to the deferredMessage map
	 * @param clientId for this message
	 * @param m FacesMessage to be added
	 */
	public void addDeferredMessage(String clientId, FacesMessage m) {
		// This mirrors addMessage but writes to the deferred map, so it never affects getMessages.
		List<FacesMessage> list = this.deferredMessages.get(clientId);
		if (list == null) {
			list = new ArrayList<FacesMessage>();
			this.deferredMessages.put(clientId, list);
		}
		list.add(m);
	}

	/**
	 * Get an iterator to deferred messages
	 * @param clientId for requested list of deferred Messages
	 * @return iterator to list of FacesMessages
	 */
	public Iterator<?> getDeferredMessages(String clientId) {
		List<FacesMessage> list = this.deferredMessages.get(clientId);
		if (list != null) {
			return (list.iterator());
		} else {
			return (Collections.<FacesMessage> emptyList().iterator());
		}
	}

	/**
	 * Get an iterator over the all keys (clientIds) in deferred messages
	 * @return iterator to the deferredMessages keys
	 */
	public Iterator<String> getDeferredClientIds() {
		return this.deferredMessages.keySet().iterator();
	}

	// Getter Methods 

	/**
	 * Has the view that this state has been associated with been populated?
	 * 
	 * @return true if the view has been populated
	 */
	public boolean isViewPopulated() {
		return viewPopulated;
	}

	/**
	 * Set if the view for this view state has been populated or not. 
	 * 
	 * @param populated
	 */
	public void setViewPopulated(boolean populated) {
		// This flag is only stored here; any use of it to skip repeated population happens in the
		// callers.
		this.viewPopulated = populated;
	}

	/**
	 * Get the viewRoot that is backing this page flow portlet state.
	 * 
	 * @return UIViewRoot
	 */
	public UIViewRoot getViewRoot() {
		return viewRoot;
	}

	/**
	 * Set the viewRoot in this state holder
	 * 
	 * @param viewRoot
	 */
	public void setViewRoot(UIViewRoot viewRoot) {
		this.viewRoot = viewRoot;
	}

    /**
     * get lastPortletMode
     */
    public PortletMode getLastPortletMode() {
        return lastPortletMode;
    }

    /**
     * set lastPortletMode
     */
    public void setLastPortletMode(PortletMode lastPortletMode) {
        this.lastPortletMode = lastPortletMode;
    }

    /**
     * get lastWindowState
     */
    public WindowState getLastWindowState() {
        return lastWindowState;
    }

    /**
     * set lastWindowState
     */
    public void setLastWindowState(WindowState lastWindowState) {
        this.lastWindowState = lastWindowState;
    }

    /**
     * get lastRequestTargetView
     */
    public String getLastRequestTargetView() {
        return lastRequestTargetView;
    }

    /**
     * set lastRequestTargetView
     */
    public void setLastRequestTargetView(String lastTargetViewParam) {
        this.lastRequestTargetView = lastTargetViewParam;
    }
}
