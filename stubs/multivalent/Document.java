/*
 * Stand-in for Multivalent's Document: a node whose attributes (such as "page") tell its media
 * adaptor what to parse, and whose children the adaptor builds.
 */
package multivalent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import multivalent.node.Root;

public class Document extends Node {

	private Map attrs = new HashMap();
	private List children = new ArrayList();
	private StyleSheet styleSheet = new StyleSheet();

	public Document(String name, Map attrs, Root parent) {
		if (attrs != null) {
			this.attrs.putAll(attrs);
		}
	}

	public void clear() {
		attrs.clear();
		children.clear();
	}

	public void putAttr(String name, String value) {
		attrs.put(name, value);
	}

	public String getAttr(String name) {
		return (String) attrs.get(name);
	}

	public void appendChild(Node child) {
		children.add(child);
	}

	public Node childAt(int index) {
		return (Node) children.get(index);
	}

	public void removeAllChildren() {
		children.clear();
	}

	public StyleSheet getStyleSheet() {
		return styleSheet;
	}

	public void formatBeforeAfter(int width, int height, Context cx) {
		for (int i = 0; i < children.size(); i++) {
			childAt(i).formatBeforeAfter(width, height, cx);
		}
	}
}
