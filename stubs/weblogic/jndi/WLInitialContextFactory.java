/*
 * Stand-in for WebLogic's JNDI initial context factory, handing on to ActiveMQ. The
 * iiop://host:port or t3://host:port provider URL points at the ActiveMQ broker listening on that
 * host and port (weblogic.Server, the JMS server stand-in, starts one). The name
 * ScritturaQueueFactory gives a JMS connection factory for the broker; every other name gives the
 * queue of that name.
 */
package weblogic.jndi;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

import org.apache.activemq.jndi.ActiveMQInitialContextFactory;

public class WLInitialContextFactory implements InitialContextFactory {

	public Context getInitialContext(Hashtable environment) throws NamingException {
		Hashtable env = new Hashtable(environment);
		String url = (String) environment.get(Context.PROVIDER_URL);
		env.put(Context.PROVIDER_URL, "tcp://" + url.substring(url.indexOf("://") + 3));
		env.put("connectionFactoryNames", "ScritturaQueueFactory");
		final Context context = new ActiveMQInitialContextFactory().getInitialContext(env);
		return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class[] {Context.class},
			new InvocationHandler() {
				public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
					try {
						return method.invoke(context, args);
					} catch (InvocationTargetException e) {
						if (e.getCause() instanceof NameNotFoundException && method.getName().equals("lookup")) {
							return context.lookup("dynamicQueues/" + args[0]);
						}
						throw e.getCause();
					}
				}
			});
	}
}
