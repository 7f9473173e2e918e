package com.telmerex.util.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLParser extends DefaultHandler {

	/**
	 * Shared by all instances; the features below are set once for every parser it makes.
	 */
	private static final SAXParserFactory factory = SAXParserFactory.newInstance();
	private ParseState parseState = new ParseState();
	private static Logger log=LoggerFactory.getLogger(XMLParser.class);

	// Do not resolve external entities while parsing
	static {
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException | SAXException e) {
			// Parsing still proceeds, with the factory's default entity handling.
			log.warn("Could not disable external entities.", e);
		}
	}

	/** Parser this XML from the specified string */
	public XMLParseResult parse(String string) throws IOException, SAXException {
		StringReader reader = new StringReader(string);
		return parse(new InputSource(reader));
	}

	/** Parser this XML from the specified file */
	public XMLParseResult parse(File file) throws IOException, SAXException {
		FileInputStream stream = new FileInputStream(file);
		InputSource source = new InputSource(stream);
		// A file is read as bytes, so the parser takes the encoding that the file declares. The
		// String overload needs none because it supplies characters.
		try {
			return parse(source);
		} finally {
			stream.close();
		}
	}

	/** Parse this XML from the specified stream. */
	public XMLParseResult parse(InputSource inputSource) throws IOException, SAXException {
		try {
			log.debug("Parsing XML with encoding " + inputSource.getEncoding());

			// A fresh state per call lets one instance parse several documents in turn, but only
			// one at a time.
			parseState = new ParseState();
			
			SAXParser parser = factory.newSAXParser();
			parser.parse(inputSource, this);
		} catch (ParserConfigurationException pce) {
			log.error("Parser problems.", pce);
			throw new SAXException(pce);
		}
		
		// Null when the input held no element.
		return parseState.root;
	}

	/** Creates a new document hierarchy for this element */
	public void startElement(String namespaceURI, String localName, String qName, Attributes attrs)
		throws org.xml.sax.SAXException {
		
		// Children are later matched by this trimmed qualified name.
		String elementName = qName.trim();
		parseState.push(new XMLParseResult(elementName));
		
		//Take whatever is placed as the root and set it at the root;
		if(parseState.root == null)
			parseState.root = parseState.peek();

		for (int loop = 0; loop < attrs.getLength(); loop++) {
			// Keyed by qualified name, so names like "xlink:href" keep the prefix that
			// XMLParseResult checks for.
			parseState.peek().addAttribute(attrs.getQName(loop), attrs.getValue(loop));
		}
	}
	
	/** Pop the finished element and add it to its parent */
	public void endElement(String namespaceURI, String localName, String qName) throws org.xml.sax.SAXException {
		XMLParseResult result = parseState.pop();
		// The root leaves the stack empty here and is kept only through parseState.root.
		if(parseState.peek() != null)
			parseState.peek().addChild(result);
	}

	/** Append text to the body of the current element */
	public void characters(char[] ch, int start, int length) throws org.xml.sax.SAXException {
		String oldValue = parseState.peek().body;
		String elementBody = new String (ch, start, length);
		// SAX may split one text run into several calls, so chunks are appended. Whitespace
		// between child elements also lands in the body.
		parseState.peek().body = oldValue + elementBody;
	}

	/** Stack that stores and provides operation to push/pop/peek data on the stack.*/
	private class ParseState {
		private XMLParseResult root = null;
		private ArrayList stack = new ArrayList();
		/**
		 * Always equals the stack size; pop and peek on an empty stack return null.
		 */
		private int currentDepth = 0;
		
		XMLParseResult pop() {
			if(currentDepth == 0)
				return null;
			else
				return (XMLParseResult)stack.remove(--currentDepth);
		}
		
		XMLParseResult peek() {
			if(currentDepth == 0)
				return null;
			else
				return (XMLParseResult)stack.get(currentDepth - 1);
		}
		
		void push(XMLParseResult parseResult) {
			stack.add(currentDepth++, parseResult);
		}
	}
}
