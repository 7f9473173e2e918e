/*
 * Holds one parsed XML element as a tree node: its name, its accumulated text body, its attributes
 * and its child nodes. A parser fills it through addAttribute, addChild and direct access to the
 * body field. A lookup by name tries the attributes first and then the first child with that name,
 * using the child's body. The typed getters convert that string and return null when nothing is
 * found or the conversion fails. iterator yields all children of one name, and getAsDocument
 * rebuilds a DOM Document from the tree through createElement.
 */
package com.telmerex.util.xml;

import com.telmerex.util.TCMURI;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XMLParseResult {
	String body;
	String name;

	ArrayList children;
	HashMap attributes;
	
	private static Logger log=LoggerFactory.getLogger(XMLParseResult.class);
	
	/**
	 * Shared by all instances. The pattern has no zone or fraction, and parse reads from the start
	 * of the string, so text after the seconds is not rejected.
	 */
	static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss"); 

	public XMLParseResult(String name) {
		this.name = name;
	
		body = "";
		children = new ArrayList();

		// The map stays null until the first addAttribute, and every reader of it checks for null.
		attributes = null;
	}
	
	public XMLParseResult() {
		this(null);
	}

	public void addChild(XMLParseResult parseResult) {
		if (children == null) children = new ArrayList();
		children.add(parseResult);
	}

	public void addAttribute(String key, String value) {
		log.trace("Add attribute " + key + " with value " + value + " to element " + name);
		if (attributes == null) attributes = new HashMap();
		attributes.put(key, value);
	}

	public String getBody() {
		log.trace("Getting body in " + name + ":" + body);
		return body;
	}
	
	public String getName()
	{
		return name;
	}

	/**
	 * Attributes win over children: with an attribute id="5" and a child <id>7</id>, the result is
	 * "5". Among the children only the first match counts, because the loop stops once result is
	 * set.
	 */
	public String getStringValue(String name) {
		String result = null;
		if (attributes != null) {
			result = (String)attributes.get(name);
		}
		if (result == null && children != null) {
			for (int loop = 0; loop < children.size() && result == null; loop++) {
				XMLParseResult item = (XMLParseResult)children.get(loop);
				if (item.name.equals(name)) {
					result = item.getBody();
				}
			}
		}
		
		log.trace("Getting value for " + name + " in " + getName() + ":" + result);

		return result;
	}

	/**
	 * A missing value makes getStringValue return null, and new Integer(null) throws
	 * NumberFormatException, so absent and malformed values both come back as null.
	 */
	public Integer getIntValue(String name) {
		try {
			return new Integer(getStringValue(name));
		} catch (NumberFormatException nfe) {
			return null;
		}
	}

	public TCMURI getTCMURIValue(String name) {
		try {
			String value = getStringValue(name);
			if (value == null) {
				return null;
			} else {
				return new TCMURI(value);
			}
		} catch (ParseException pe) {
			return null;
		}
	}

	/**
	 * Unlike the numeric getters, a parse failure prints the stack trace before returning null.
	 */
	public Date getDateValue(String name) {
		try {
			String value = getStringValue(name);
			if (value == null) {
				return null;
			} else {
				return dateFormat.parse(value);
			}
		} catch (ParseException pe) {
			pe.printStackTrace();
			return null;
		}

	}

	/**
	 * Absent and malformed values give null, in the same way as in getIntValue.
	 */
	public Long getLongValue(String name) {
		try {
			return new Long(getStringValue(name));
		} catch (NumberFormatException nfe) {
			return null;
		}
	}

	/**
	 * Case and surrounding spaces are ignored: " Yes " gives true and "OFF" gives false. Anything
	 * outside the two word sets, such as "2", gives null.
	 */
	public Boolean getBooleanValue(String name) {
		String value = getStringValue(name);
		if (value == null) return null;
		value = value.trim().toLowerCase();
		if (value.equals("on") || value.equals("true") || value.equals("yes") || value.equals("1")) {
			return new Boolean(true);
		} else if (value.equals("off") || value.equals("false") || value.equals("no") || value.equals("0")) {
			return new Boolean(false);
		} else {
			return null;
		}
	}

	/**
	 * When no child matches, returns an empty node with no name rather than null, so calls can be
	 * chained. String lookups on that empty node return null.
	 */
	public XMLParseResult getChild(String name) {
		if (children != null) {
			for (int loop = 0; loop < children.size(); loop++) {
				XMLParseResult result = (XMLParseResult)children.get(loop);
				if (result.name.equals(name)) {
					return result;
				}
			}
		}
		return new XMLParseResult();
	}

	public Iterator getChildren() {
		return children.iterator();
	}

	private ArrayList getChildren(String name) {
		ArrayList result = new ArrayList();
		if (children != null) {
			Iterator iterator = children.iterator();
			while (iterator.hasNext()) {
				XMLParseResult child = (XMLParseResult)iterator.next();
				if (child.name.equals(name)) result.add(child);
			}
		}
		return result;
	}

	/**
	 * Works on a list built once at construction, so children added later are not seen. next
	 * returns null past the end rather than throwing.
	 */
	private class IteratorImpl implements XMLParseResultIterator {
		int currentPos = 0;
		ArrayList items = null;
		IteratorImpl(String name) {
			items = XMLParseResult.this.getChildren(name);
		}
		public XMLParseResult next() {
			if (!hasNext()) return null;
			return (XMLParseResult)items.get(currentPos++);
		}
		public boolean hasNext() {
			return currentPos < items.size();
		}
	}

	public XMLParseResultIterator iterator(String name) {
		log.trace("Getting iterator for " + name + " in " + getName()); 
		return new IteratorImpl(name);
	}

	/**
	 * The builder is namespace aware, and this node is appended directly under the new document,
	 * so it becomes the document element. Any exception is caught, and the document built so far,
	 * or null, is returned.
	 */
	public Document getAsDocument() {
		Document document = null;
		try {
			DocumentBuilderFactory dbFactory = 
				DocumentBuilderFactory.newInstance();
			dbFactory.setNamespaceAware(true);
			DocumentBuilder documentBuilder = 
				dbFactory.newDocumentBuilder();
			document = documentBuilder.newDocument();
			createElement(document, document);
			log.debug("Document after conversion is " + XMLUtils.convertDocumentToString(document));
		} catch (java.lang.Exception exc) {
		}
		return document;
	}

	private void createElement(Document document, Node parent) {

		// Create element
		Element element = document.createElement(getName());

		// Add content
		Node textNode = document.createTextNode(body);
		// The body is always added as a text node, even when empty, and it comes before any text
		// derived from attributes.
		element.appendChild(textNode);

		// Add attributes
		if (attributes != null) {
		Set keySet = attributes.keySet();
		Iterator attributeIterator = keySet.iterator();
		while (attributeIterator.hasNext()) {
			String attributeName = (String)attributeIterator.next();
			String attributeValue = (String)attributes.get(attributeName);
			// xmlns is dropped, xlink:href becomes extra text content, xmlns:xhtml and other
			// xhtml: attributes are copied, other prefixed names are dropped, and unprefixed names
			// are copied. For example, b="1" x:c="2" xlink:href="u" yields attribute b, with the
			// body text followed by u.
			if (attributeName.equals("xmlns")) {
				continue;
			} else if (attributeName.equals("xlink:href")) {
				textNode = document.createTextNode(attributeValue);
				element.appendChild(textNode);
			} else if (attributeName.equals("xmlns:xhtml")) {
				element.setAttribute(attributeName, attributeValue);
			} else if (attributeName.indexOf(':') > 0) {
				String prefix = attributeName.substring(0, attributeName.indexOf(':'));
				if (prefix.equals("xhtml")) element.setAttribute(attributeName, attributeValue);
			} else {
				element.setAttribute(attributeName, attributeValue);
			}
		}
		}

		// Create children
		Iterator children = getChildren();
		while (children.hasNext()) {
			XMLParseResult child = (XMLParseResult)children.next();
			child.createElement(document, element);
		}

		// The element is attached to its parent only after its whole subtree has been built.
		parent.appendChild(element);
	}
}
