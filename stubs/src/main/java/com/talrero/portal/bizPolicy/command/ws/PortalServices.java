/* Stand-in for the portal server's web services (the host the code runs inside): the bizPolicy services the portal client calls, served over SOAP. */
package com.talrero.portal.bizPolicy.command.ws;

import com.talrero.caf.portalclient.PortalClient;
import com.talrero.caf.portalclient.access.access.IaccessPortType;
import com.talrero.caf.portalclient.alias.alias.IaliasPortType;
import com.talrero.caf.portalclient.alias.alias2.Ialias2PortType;
import com.talrero.caf.portalclient.dir.directoryService.IdirectoryServicePortType;
import com.talrero.caf.portalclient.dir.directorySystem.IdirectorySystemPortType;
import com.talrero.caf.portalclient.dir.principal.IprincipalPortType;
import com.talrero.caf.portalclient.dir.principalAttribute.IprincipalAttributePortType;
import com.talrero.caf.portalclient.meta.basic.IbasicPortType;
import com.talrero.caf.portalclient.meta.folder.IfolderPortType;
import com.talrero.caf.portalclient.system.system.IsystemPortType;
import com.talrero.caf.portalclient.task.task.ItaskPortType;
import com.talrero.caf.portalclient.util.InProcHelper;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.impl.ContextProvider;
import com.talrero.portal.service.dir.impl.DirSystem;

import electric.glue.context.ServiceContext;
import electric.glue.context.ThreadContext;
import electric.registry.Registry;
import electric.security.ICredentials;
import electric.security.basic.BasicRealm;
import electric.security.credentials.PasswordCredentials;
import electric.security.guards.Authenticate;
import electric.servlet.HTTPContext;

import java.io.IOException;
import java.lang.reflect.Proxy;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The HTTP context of the portal's services (services/bizPolicy/NAME, NAME as the portal client maps it): callers
 * sign in with HTTP basic authentication against the directory, and each call runs as the signed-in user. The task
 * operations run on the task service ({@link TaskPort}); the others run as the portal's commands
 * ({@link ServiceCommands}), the way the portal client runs them in process.
 */
public class PortalServices extends HTTPContext
{
	private static final long serialVersionUID = 1L;

	/** The port types of the services that answer from the commands. */
	private static final Class<?>[] COMMAND_SERVICES = {IsystemPortType.class, IdirectorySystemPortType.class,
			IdirectoryServicePortType.class, IprincipalPortType.class, IprincipalAttributePortType.class, IaccessPortType.class,
			IaliasPortType.class, Ialias2PortType.class, IfolderPortType.class, IbasicPortType.class};

	@Override
	public void init()
	{
		setRealm(new BasicRealm("portal") {
			@Override
			public boolean authenticate(ICredentials credentials)
			{
				PasswordCredentials password = (PasswordCredentials) credentials;
				return DirSystem.get().authenticate(password.getUserName(), password.getPassword()) != null;
			}
		});
		ServiceContext context = new ServiceContext();
		context.addGuard(new Authenticate());
		context.addInboundSoapRequestInterceptor((message, properties) -> {
			try {
				ContextProvider.get().setCurrentContext(ContextProvider.get().acquireContext(ThreadContext.getHttpRequest().getRemoteUser()));
			} catch (PortalException e) {
				message.setException(e);
			}
		});
		for (Class<?> portType : COMMAND_SERVICES) {
			Registry.publish(PortalClient.getPortalClientMap().get(portType).getServiceEndpoint(), Proxy.newProxyInstance(
					portType.getClassLoader(), new Class<?>[] {portType}, (proxy, method, args) -> InProcHelper.invokeCommand(method.getName(), args)),
					context);
		}
		Registry.publish(PortalClient.getPortalClientMap().get(ItaskPortType.class).getServiceEndpoint(), new TaskPort(), context);
	}

	/** Serves a request; the thread's portal user is put back afterwards. */
	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		IContext previous;
		try {
			previous = ContextProvider.get().acquireContext(false);
		} catch (PortalException e) {
			throw new ServletException(e);
		}
		try {
			super.service(request, response);
		} finally {
			ContextProvider.get().setCurrentContext(previous);
		}
	}
}
