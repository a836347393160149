/*
 * Stand-in for Multivalent's application object: hands out named browsers.
 */
package multivalent;

import java.util.HashMap;
import java.util.Map;

public class Multivalent {

	private static Multivalent instance = new Multivalent();
	private Map browsers = new HashMap();

	public static Multivalent getInstance() {
		return instance;
	}

	public synchronized Browser getBrowser(String name) {
		Browser browser = (Browser) browsers.get(name);
		if (browser == null) {
			browser = new Browser();
			browsers.put(name, browser);
		}
		return browser;
	}
}
