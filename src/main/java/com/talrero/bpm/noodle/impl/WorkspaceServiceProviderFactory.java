/*
 * Keeps one provider in a static field set by setWorkspaceServiceProvider and returns instances
 * obtained from it. setWorkspaceServiceProvider must run before either getter, which otherwise
 * returns null.
 */
package com.talrero.bpm.noodle.impl;

import com.talrero.bpm.noodle.IWorkspaceServiceProvider;

////////////////////////////////////////////////////////////
//// Holds the registered WorkspaceServiceProvider and hands out
//// its session or shared instances.


public final class WorkspaceServiceProviderFactory {
	private static IWorkspaceServiceProvider m_provider = null;
	
	public static void setWorkspaceServiceProvider(IWorkspaceServiceProvider provider) {
		m_provider = provider;
	}
	public static IWorkspaceServiceProvider getWorkspaceServiceProvider() {
		
		
		if(null!=m_provider){
			 try {
				// Any exception from the provider is printed and turned into null, so callers must
				// check for null.
				return m_provider.getSessionInstance();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}else{
			return null;
		}

	}

	public static IWorkspaceServiceProvider getWorkspaceServiceProvider(boolean sessionInstance) {
		
		
		if(null!=m_provider){
			 try {
				 // Passing true gives the same result as the no-argument getter.
				 if(sessionInstance)
					 return m_provider.getSessionInstance();
				 else
					 return m_provider.getInstance();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}else{
			return null;
		}

	}
	
}
