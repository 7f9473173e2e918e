package com.telmerex.configuration;

import com.telmerex.crypto.Crypto;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * <p>
 * Gives access to a configuration element, its attributes and its child elements.
 * (Note that property names and configuration location are case sensitive).
 * <p>
 * The class contains multiple get and set methods to retrieve and store data within the
 * underlying node. This is done by using W3C nodes.
 */
public class Configuration {

    /**
     * Shared factory; each constructor call creates its own DocumentBuilder.
     */
    private static final DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();

    public static final String ENCRYPTED_PREFIX = "encrypted:";

    private static Logger log = LoggerFactory.getLogger(Configuration.class);
    private static final String PROTECTED_STRING = "******";
    /**
     * Names are matched exactly and case sensitively, which is why several spellings are listed.
     * They apply to attribute names and to the names of elements whose text is masked.
     */
    private static final List<String> PROTECTED_ITEMS = new ArrayList<String>();
    static {
        PROTECTED_ITEMS.add("password");
        PROTECTED_ITEMS.add("Password");
        PROTECTED_ITEMS.add("SSHPassword");
        PROTECTED_ITEMS.add("FTPPassword");
    }

    private static final String CONFIG_PARAM = "Param";
    private static final String CONFIG_NAME = "Name";
    private static final String CONFIG_VALUE = "Value";

    private Node node;

    /**
     * The element is created in a fresh document but is not appended to it, so it has no parent.
     * If no builder can be made, the error is only logged and node stays null.
     */
    public Configuration(String name) {
        try {
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            node = documentBuilder.newDocument().createElement(name);
        } catch (ParserConfigurationException e) {
            log.error("Error creating a node-backed Configuration", e);
        }
    }

    /**
     * Wraps the given node without copying it. Every wrapper of the same node sees the same
     * changes.
     */
    Configuration(Node node) {
        this.node = node;
    }

    /**
     * Determine if specified child exists
     * 
     * @param name
     * @return
     */
    public boolean hasChild(String name) {
        // Matches any child node type by name, not just elements, unlike getChildrenByName. A null
        // name throws NullPointerException.
        for (Node childNode = node.getFirstChild(); childNode != null; childNode = childNode.getNextSibling()) {
            if (name.equals(childNode.getNodeName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks if specified attribute exists
     */
    public boolean hasAttribute(String name) {
        // A null name yields false rather than an exception.
        return name != null && node.hasAttributes() && node.getAttributes().getNamedItem(name) != null;
    }

    /**
     * Retrieves a (possibly encrypted) attribute.
     * 
     * @param name
     *            name of the attribute
     * @return attribute
     * @throws ConfigurationException
     *             attribute does not exist, or error decrypting attribute
     */
    public String getAttribute(String name) throws ConfigurationException {
        if (hasAttribute(name)) {
            String value = node.getAttributes().getNamedItem(name).getNodeValue();
            // Values carrying ENCRYPTED_PREFIX come back decrypted.
            return decrypt(value);
        }
        throw new ConfigurationException("No attribute found for: " + name);
    }

    /**
     * Retrieves a (possibly encrypted) attribute. If the attribute does not exist the default value is returned.
     * 
     * @param name
     *            name of the attribute
     * @return attribute
     * @throws ConfigurationException
     *             error retrieving or decrypting attribute
     */
    public String getAttribute(String name, String defaultValue) throws ConfigurationException {
        // A missing attribute gives the default, but a present attribute that fails to decrypt
        // still throws.
        if (hasAttribute(name)) {
            return getAttribute(name);
        }
        return defaultValue;
    }

    /**
     * Retrieves attribute as {@code int}.
     * 
     * @param name
     *            name of the attribute
     * @return attribute as {@code int}
     * @throws ConfigurationException
     *             thrown when attribute is not an integer.
     */
    public int getAttributeAsInt(String name) throws ConfigurationException {
        try {
            // parseInt does not trim, so " 5 " is rejected.
            return Integer.parseInt(getAttribute(name));
        } catch (NumberFormatException e) {
            throw new ConfigurationException("Attribute '" + name + "' not a integer.", e);
        }

    }

    /**
     * Retrieves attribute as {@code long}.
     * 
     * @param name
     *            name of the attribute
     * @return attribute as {@code long}
     * @throws ConfigurationException
     *             thrown when attribute is not a long.
     */
    public long getAttributeAsLong(String name) throws ConfigurationException {
        try {
            return Long.parseLong(getAttribute(name));
        } catch (NumberFormatException e) {
            throw new ConfigurationException("Attribute '" + name + "' not a long.", e);
        }

    }

    /**
     * Retrieves attribute as {@code int}.
     * 
     * @param name
     *            name of the attribute
     * @param defaultValue
     *            fall-back value when attribute is not found or not an integer.
     * @return attribute as {@code int}
     */
    public int getAttributeAsInt(String name, int defaultValue) throws ConfigurationException {
        // The default is also returned for non-integer text or a decryption failure, since all of
        // these surface as ConfigurationException.
        try {
            return getAttributeAsInt(name);
        } catch (ConfigurationException e) {
            return defaultValue;
        }
    }

    /**
     * Retrieves content as defined by the text within the XML element this object wraps.
     * 
     * @return String of the content
     */
    public String getContent() throws ConfigurationException {
        // getTextContent joins the text of all descendants, so nested child text is included.
        // Nodes whose text content is null, such as the document node, give "".
        if (node.getTextContent() != null) {
            String value = node.getTextContent();
            return decrypt(value);
        }
        return "";
    }

    /**
     * Sets the text content of the underlying XML element. 
     * 
     * @param value
     *            value to be set as the text content of this element
     */
    public void setContent(final String value) {
        // Replaces all existing children of an element with a single text node.
        node.setTextContent(value);
    }

    /**
     * Retrieve an attribute from the {@code Param} node having a matching {@code Name} property.
     * 
     * @param parameterName
     *            name of the {@code Param} in the configuration XML.
     * @return value of the {@code Param} in the configuration XML.
     * @throws ConfigurationException
     *             the parameter was not found
     */
    public String getParameterValue(String parameterName) throws ConfigurationException {
        // Params are scanned in document order, and the first one whose Name matches wins. A Param
        // without a Name attribute makes getAttribute throw before later Params are checked.
        for (Configuration config : getChildrenByName(CONFIG_PARAM)) {
            String name = config.getAttribute(CONFIG_NAME);
            if (name != null && name.equals(parameterName)) {
                return config.getAttribute(CONFIG_VALUE);
            }
        }
        throw new ConfigurationException("Configuration parameter '" + parameterName + "' not found.");
    }

    /**
     * Retrieve a Parameter from the configuration, or the default value if it is not found.
     * 
     * @param name
     *            name of the parameter.
     * @param def
     *            default value.
     * @return value of the configuration item, or default value if the parameter was not found.
     */
    public String getParameterValue(String name, String def) {
        // The default also covers a matching Param that lacks a Value attribute.
        try {
            return getParameterValue(name);
        } catch (ConfigurationException e) {
            return def;
        }
    }

    /**
     * Retrieve an integer from the configuration, if the parameter does not exist, or it is not an integer it will
     * raise a ConfigurationException
     * 
     * @param name
     *            name of the parameter
     * @return value of the configuration item
     * @throws ConfigurationException
     *             if the parameter was not found or the parameter does not contain a valid integer
     */
    public int getParameterValueAsInt(String name) throws ConfigurationException {
        try {
            return Integer.parseInt(getParameterValue(name));
        } catch (NumberFormatException e) {
            throw new ConfigurationException("Parameter " + name + " does not contain an integer value");
        }
    }

    /**
     * 
     * @param name
     * @param defaultValue
     * @return integer value of the params
     */
    public int getParameterValueAsInt(String name, int defaultValue) {
        try {
            return getParameterValueAsInt(name);
        } catch (ConfigurationException e) {
            return defaultValue;
        }
    }

    /**
     * Retrieves a boolean value from a attribute, or Node value.
     * 
     * <p>
     * The following values are allowed:
     * <ul>
     * <li>True values:
     * <ul>
     * <li>true</li>
     * <li>on</li>
     * <li>yes</li>
     * <li>1</li>
     * </ul>
     * </li>
     * <li>False values:
     * <ul>
     * <li>false</li>
     * <li>off</li>
     * <li>no</li>
     * <li>0</li>
     * </ul>
     * </li>
     * </ul>
     * 
     * The values are case insensitive. An exception will be thrown when none of these values is found.
     * </p>
     * 
     * @param configurationItem
     *            name of the child element or attribute with the boolean item
     * @return parsed boolean
     * @throws ConfigurationException
     *             the item does not exist or does not contain a boolean value
     */
    boolean getBooleanValue(String configurationItem) throws ConfigurationException {
        // A child element takes precedence over an attribute with the same name. The value is
        // trimmed and lowercased, so " YES " is true. Empty content throws.
        String value;
        if (hasChild(configurationItem)) {
            value = getChild(configurationItem).getContent().trim().toLowerCase();
        } else {
            value = getAttribute(configurationItem).trim().toLowerCase();
        }
        if (value.equals("true") || value.equals("on") || value.equals("yes") || value.equals("1")) {
            return true;
        } else if (value.equals("false") || value.equals("off") || value.equals("no") || value.equals("0")) {
            return false;
        } else {
            throw new ConfigurationException(value + " for " + configurationItem + " is not a boolean value");
        }
    }

    /**
     * Retrieves a boolean value from a attribute, or Node value.
     * 
     * <p>
     * The following values are allowed:
     * <ul>
     * <li>True values:
     * <ul>
     * <li>true</li>
     * <li>on</li>
     * <li>yes</li>
     * <li>1</li>
     * </ul>
     * </li>
     * <li>False values:
     * <ul>
     * <li>false</li>
     * <li>off</li>
     * <li>no</li>
     * <li>0</li>
     * </ul>
     * </li>
     * </ul>
     * 
     * The values are case insensitive.
     * </p>
     * 
     * @param configurationItem
     *            name of the child element or attribute with the boolean item
     * @param defaultValue
     *            value to return if the specified node or attribute does not exist or contains an invalid value.
     * @return parsed boolean
     */
    public boolean getBooleanValue(String configurationItem, boolean defaultValue) {
        try {
            return getBooleanValue(configurationItem);
        } catch (ConfigurationException e) {
            return defaultValue;
        }
    }

    /**
     * Gets a list of child configurations matching the search key.
     * 
     * @param confName name of the child
     * @return the list of configurations with matching name
     */
    public List<Configuration> getChildrenByName(String confName) {
        // Only Element children are considered, and a null name matches every element. The result
        // is a new list of new wrappers, empty when nothing matches.
        List<Configuration> configurations = new ArrayList<Configuration>();
        for (Node childNode = node.getFirstChild(); childNode != null; childNode = childNode.getNextSibling()) {
            if (childNode instanceof Element && (confName == null || confName.equals(childNode.getNodeName()))) {
                configurations.add(new Configuration(childNode));
            }
        }
        return configurations;
    }

    /**
     * Gets a list of child Configurations
     */
    public List<Configuration> getChildren() {
        return this.getChildrenByName(null);
    }

    /**
     * Gets first child matching the configuration name
     */
    public Configuration getChild(String childConfiguration) {
        return getChild(childConfiguration, 0);
    }

    /**
     * Gets the child at the given index among those matching the configuration name
     */
    public Configuration getChild(String childConfiguration, int index) {
        // An out-of-range index, including a negative one, yields a new element with that name in
        // its own document. This is not null, and writes to it never reach this tree.
        try {
            return this.getChildrenByName(childConfiguration).get(index);
        } catch (IndexOutOfBoundsException e) {
            return new Configuration(childConfiguration);
        }
    }

    /**
     * Removes child associated with {@code configuration} or
     * attribute with specified name if it exists
     * 
     * @param configuration
     */
    public void removeValue(String configuration) {
        // Only the first matching child element is removed. The attribute is removed only when no
        // such child exists.
        if (hasChild(configuration)) {
            removeConfiguration( getChild(configuration) );
        } else if (hasAttribute(configuration)) {
            node.getAttributes().removeNamedItem(configuration);
        }
    }

    private void removeConfiguration(Configuration conf) {
        node.removeChild(conf.getNode());
    }

    /**
     * Returns name of configuration
     */
    public String getName() {
        return node.getNodeName();
    }

    /**
     * Adds child configuration
     * 
     *  @param configuration to add
     */

    public void addConfiguration(Configuration configuration) {
        // Moves the given node into this document and appends it, then copies its attributes onto
        // this node wherever this node lacks them. For example, with child a="1" b="2" and this
        // a="9", this ends with a="9" b="2"; the child keeps both.
        Node adoptedNode = adoptConfiguration(configuration);
        addAttributes(adoptedNode.getAttributes());
    }

    /**
     * adoptNode detaches the node from its old parent. The passed Configuration still wraps that
     * same node, which now lives here.
     */
    private Node adoptConfiguration(Configuration configuration) {
        Document document = node.getOwnerDocument();
        Node adoptedNode = document.adoptNode(configuration.getNode());
        node.appendChild(adoptedNode);
        return adoptedNode;
    }

    private void addAttributes(NamedNodeMap attributes) {
        for (int i = 0 ; i < attributes.getLength() ; i++) {
            Node attr = attributes.item(i);
            if (!hasAttribute(attr.getNodeName())) {
                setAttribute(attr.getNodeName(), attr.getNodeValue());
            }
        }
    }

    /**
     * Adds configuration with string as name and value
     * 
     * @param name attribute name
     * @param value attribute value
     */
    public void setAttribute(String name, Object value) {
        // Replaces any attribute with the same name. The value is stored via toString, so a null
        // value throws NullPointerException.
        NamedNodeMap attributes = node.getAttributes();
        Attr attribute = node.getOwnerDocument().createAttribute(name);
        attribute.setValue(value.toString());
        attributes.setNamedItem(attribute);
    }

    Node getNode() {
        return node;
    }

    /**
     * Decrypt item if necessary, and if item starts with {@link #ENCRYPTED_PREFIX}.
     * 
     * @param item complete value of the item to be decrypted.
     * @return the item, decrypted if necessary.
     * @throws ConfigurationException if decrypting fails
     */
    static String decrypt(String item) throws ConfigurationException {
        // Only values that start with the case-sensitive prefix and have at least one more
        // character are decrypted. A bare "encrypted:" is returned unchanged. A new Crypto is made
        // for each call.
        if (item.startsWith(ENCRYPTED_PREFIX) && item.length() > ENCRYPTED_PREFIX.length()) {
            String secret = item.substring(ENCRYPTED_PREFIX.length());
            try {
                Crypto crypto = new Crypto();
                return crypto.decrypt(secret);
            } catch (GeneralSecurityException e) {
                throw new ConfigurationException("Could not decrypt attribute", e);
            }
        } else {
            return item;
        }
    }

    /**
     * Returns name, attributes and child nodes as string in format: {@code Name(attribute=value)[children]},
     * with protected values masked
     */
    @Override
    public String toString() {
        // For an element Server with port="80", password="s" and child <Host>a</Host>, this yields
        // Server(port=80, password=******)[Host[a]], with attributes in NamedNodeMap order.
        StringBuffer stringBuffer = new StringBuffer();
        bufferAddNode(stringBuffer, node);
        return stringBuffer.toString();
    }

    /**
     * Recurses into element children, separating them with ", ". Nodes with their own value, such
     * as text, CDATA or comments, are appended trimmed with no separator. Text is masked when the
     * enclosing element's name is protected, so <Password>x</Password> prints Password[******].
     */
    private void bufferAddNode(StringBuffer buffer, Node currentNode) {
        buffer.append(currentNode.getNodeName());
        if (currentNode.hasAttributes()) {
            boolean followUp = false;
            buffer.append("(");
            NamedNodeMap attributes = currentNode.getAttributes();
            for (int i = 0 ; i < attributes.getLength() ; i++) {
                Node attr = attributes.item(i);
                if (followUp) buffer.append(", ");
                buffer.append(attr.getNodeName())
                        .append("=");
                if(PROTECTED_ITEMS.contains(attr.getNodeName())) {
                    buffer.append(PROTECTED_STRING);
                } else {
                    buffer.append(attr.getNodeValue());
                }
                followUp = true;
            }
            buffer.append(")");
        }
        if (currentNode.hasChildNodes()) {
            boolean followUp = false;
            buffer.append("[");
            for (Node childNode = currentNode.getFirstChild(); childNode != null; childNode = childNode.getNextSibling()) {
                if (childNode.getNodeValue() == null) {
                    if (followUp) buffer.append(", ");
                    bufferAddNode(buffer, childNode);
                    followUp = true;
                } else {
                    if(PROTECTED_ITEMS.contains(currentNode.getNodeName())) {
                        buffer.append(PROTECTED_STRING);
                    } else {
                        buffer.append(childNode.getNodeValue().trim());
                    }
                }
            }
            buffer.append("]");
        }
    }

    //
    // Old interface
    //
    @Deprecated
    public Configuration getConfiguration(String childConfiguration) {
        return getChild(childConfiguration);
    }

    @Deprecated
    public Configuration[] getConfigurations(String childConfiguration) {
        List<Configuration> tempConfs = this.getChildrenByName(childConfiguration);
        if (tempConfs != null) {
            Configuration[] resultConf = new Configuration[tempConfs.size()];
            for (int i = 0; i < tempConfs.size(); i++) {
                resultConf[i] = tempConfs.get(i);
            }
            return resultConf;
        }
        return null;
    }

    @Deprecated
    public String getStringValue(String name) throws ConfigurationException {
        return getAttribute(name);
    }

    @Deprecated
    public String getStringValue(String name, String def) {
        try {
            return getAttribute(name);
        } catch (ConfigurationException e) {
            return def;
        }
    }

    @Deprecated
    public boolean hasValue(String name) {
        return hasConfiguration(name) || hasAttribute(name);
    }

    @Deprecated
    public boolean hasConfiguration(String configuration) {
        return hasChild(configuration);
    }

    @Deprecated
    public String getValue(String name) throws ConfigurationException {
        // A child element is preferred over an attribute. Only the attribute path is decrypted.
        if (hasConfiguration(name)) {
            return getConfiguration(name).getValue();
        } else {
            return getAttribute(name);
        }
    }

    /**
     * Returns the raw, undecrypted value of the first child node. It throws NullPointerException
     * when there are no children.
     */
    @Deprecated
    private String getValue() {
        return node.getFirstChild().getNodeValue();
    }

    @Deprecated
    public int getIntValue(String name) throws ConfigurationException {
        String value = getValue(name);
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new ConfigurationException(value + " for " + name + " is not an integer value");
        }
    }

    @Deprecated
    public int getIntValue(String name, int def) {
        try {
            return getIntValue(name);
        } catch (ConfigurationException e) {
            return def;
        }
    }

    @Deprecated
    public Configuration[] getConfigurations() {
        return this.getConfigurations(null);
    }

    @Deprecated
    public void setConfigurations(List<Configuration> configurations) {
        removeChildNodes();
        // Appends the children without copying their attributes up, unlike addConfiguration.
        adoptConfigurations(configurations);
    }

    @Deprecated
    private void removeChildNodes() {
        while (node.hasChildNodes()) {
            node.removeChild(node.getFirstChild());
        }
    }

    @Deprecated
    private void adoptConfigurations(List<Configuration> configurations) {
        for (Configuration configuration : configurations) {
            adoptConfiguration(configuration);
        }
    }

    @Deprecated
    public Configuration getConfiguration(String childConfiguration, int index) {
        try {
            return getConfigurations(childConfiguration)[index];
        } catch (IndexOutOfBoundsException e) {
            return new Configuration(childConfiguration);
        }
    }

    @Deprecated
    public void setValue(String name, Object defaultValue) {
        NamedNodeMap attributes = node.getAttributes();
        Attr attribute = node.getOwnerDocument().createAttribute(name);
        attribute.setValue(defaultValue.toString());
        attributes.setNamedItem(attribute);
    }

    @Deprecated
    public void setParent(Configuration parent) {
        // Moves this node under parent and copies this node's missing attributes onto parent.
        parent.addConfiguration(this);
    }

    @Deprecated
    public Configuration getParent() {
        // For an element built by the String constructor this is null, since that element is never
        // appended.
        Node parentNode = node.getParentNode();
        if (parentNode != null) {
            return new Configuration(parentNode);
        }
        return null;
    }

    @Deprecated
    public List<String> getValueKeys() {
        List<String> valueKeys = new ArrayList<String>();

        if (node.hasAttributes()) {
            NamedNodeMap namedNodeMap = node.getAttributes();
            for (int i = 0; i < namedNodeMap.getLength(); i++) {
                valueKeys.add(namedNodeMap.item(i).getNodeName());
            }
        }
        return valueKeys;
    }

    @Deprecated
    public Configuration copy() {
        // The deep clone belongs to the same document but has no parent.
        Node clonedNode = node.cloneNode(true);
        return new Configuration(clonedNode);
    }

    @Deprecated
    public boolean isToBeLogged(String value) {
        // Returns false only for exact, case-sensitive protected names.
        if (PROTECTED_ITEMS.contains(value)) {
            return false;
        }
        return true;
    }
    
    @Deprecated
    public String getConfigurationAsString() {
        return toString();
    }
}
