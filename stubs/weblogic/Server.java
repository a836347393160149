/*
 * Stand-in for the WebLogic JMS server: starts an ActiveMQ broker, holding its messages in memory,
 * on localhost at the port given (7101 when none is), where WLInitialContextFactory finds it.
 */
package weblogic;

import org.apache.activemq.broker.BrokerService;

public class Server {

	public static void main(String[] args) throws Exception {
		BrokerService broker = new BrokerService();
		broker.setBrokerName("weblogic");
		broker.setPersistent(false);
		broker.setUseJmx(false);
		broker.addConnector("tcp://localhost:" + (args.length > 0 ? args[0] : "7101"));
		broker.start();
		System.out.println("JMS server listening on localhost:" + (args.length > 0 ? args[0] : "7101"));
		broker.waitUntilStopped();
	}
}
