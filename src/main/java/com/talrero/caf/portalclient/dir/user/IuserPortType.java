/*
 * Declares per-URI reads that return View, ListView or Hashtable results, setters and a clear
 * method that return nothing, and a getter that returns a URI. It repeats all six signatures of
 * IprincipalPortType without extending that interface.
 */
package com.talrero.caf.portalclient.dir.user;

import com.talrero.caf.portalclient.impl.ListView;
import com.talrero.caf.portalclient.impl.URI;
import com.talrero.caf.portalclient.impl.View;

import java.util.Hashtable;

public interface IuserPortType {
	public View view(URI x0);

	public ListView getgroupmembership(URI x0);

	public ListView getrolemembership(URI x0);

	public Hashtable<String, Object> getallattributes(URI x0);

	public Hashtable<String, Object> getattributes(URI userId, URI folder);

	public ListView getmembers(URI x0);

	public void setstartpage(URI x0, URI x1);

	public void clearstartpage(URI x0);
			
	public void setportalstyle(URI x0, URI x1);

	public void setpagesize(int x0, URI x1);	

	public URI getportalstyle(URI x0);
}
