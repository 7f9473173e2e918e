package com.telmerex.configuration;

import com.telmerex.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Configuration helper makes working with configuration easier by providing an XPath interface to the tree-based
 * configuration.
 * 
 */
public class ConfigurationHelper {

    private static Logger log = LoggerFactory.getLogger(ConfigurationHelper.class);

    /**
     * Shared factory; every call creates its own XPath object.
     */
    private static XPathFactory xPathFactory = XPathFactory.newInstance();

    /**
     * Retrieve a single configuration node
     * 
     * @param parentNode
     *            node to start querying from
     * @param configurationItem
     *            enumeration containing XPath location
     * @return Configuration object or null when nothing has been found
     */
    public static Configuration getConfiguration(Configuration parentNode, ConfigurationItem configurationItem) {
        return getConfiguration(parentNode, configurationItem.getXPathLocation());
    }

    /**
     * Retrieve a single configuration node
     * 
     * @param parentNode
     *            node to start querying from
     * @param xpathQuery
     *            location of node to be found
     * @return Configuration object or null when nothing has been found
     */
    public static Configuration getConfiguration(Configuration parentNode, String xpathQuery) {
        // A null parent, no match or an invalid expression all yield null. Expression errors are
        // only logged.
        if (parentNode != null) {
            XPath xpath = xPathFactory.newXPath();
            try {
                // NODE returns only the first match in document order. Relative paths start at
                // parentNode, while paths starting with "/" start at the document root.
                Node node = (Node) xpath.evaluate(xpathQuery, parentNode.getNode(), XPathConstants.NODE);
                if (node == null) {
                    return null;
                }
                return new Configuration(node);
            } catch (XPathExpressionException e) {
                log.warn("Error evaluating XPath.", e);
            }
        }
        return null;
    }

    /**
     * Retrieve multiple configurations
     * 
     * @param parentNode
     *            node to start querying from
     * @param configurationItem
     *            enumeration containing XPath location
     * @return list of Configuration objects or an empty list
     */
    public static List<Configuration> getConfigurations(Configuration parentNode, ConfigurationItem configurationItem) {
        return getConfigurations(parentNode, configurationItem.getXPathLocation());
    }

    /**
     * Retrieve multiple configurations
     * 
     * @param parentNode
     *            node to start querying from
     * @param xpathQuery
     *            location of node to be found
     * @return list of Configuration objects or an empty list
     */
    public static List<Configuration> getConfigurations(Configuration parentNode, String xpathQuery) {
        // On success the list is newly built and modifiable. A null parent or an invalid
        // expression returns an immutable empty list.
        if (parentNode != null) {
            XPath xpath = xPathFactory.newXPath();
            try {
                List<Configuration> foundConfigurations = new ArrayList<Configuration>();
                NodeList foundNodes = (NodeList) xpath.evaluate(xpathQuery, parentNode.getNode(),
                        XPathConstants.NODESET);
                if (foundNodes != null) {
                    for (int i = 0; i < foundNodes.getLength(); i++) {
                        foundConfigurations.add(new Configuration(foundNodes.item(i)));
                    }
                }
                return foundConfigurations;
            } catch (XPathExpressionException e) {
                log.warn("Error evaluating XPath.", e);
            }
        }
        return Collections.emptyList();
    }

    /**
     * Retrieve single configuration node as integer
     * 
     * @param parentNode
     *            node to start querying from
     * @param configurationItem
     *            enumeration containing XPath location
     * @param defaultValue value to return if configuration item is not found
     * @return integer at location specified in enumeration
     */
    public static int getIntValue(Configuration parentNode, ConfigurationItem configurationItem, int defaultValue) {
        return getIntValue(parentNode, configurationItem.getXPathLocation(), defaultValue);
    }

    /**
     * Retrieve single configuration node as integer
     * 
     * @param parentNode
     *            node to start querying from
     * @param xpathQuery
     *            location of node to be found
     * @param defaultValue value to return if configuration item is not found
     * @return integer at specified location
     */
    public static int getIntValue(Configuration parentNode, String xpathQuery, int defaultValue) {
        if (parentNode != null) {
            XPath xpath = xPathFactory.newXPath();
            try {
                // NUMBER applies XPath number(), so a missing node or non-numeric text is NaN and
                // gives the default. Surrounding whitespace is accepted, so " 5 " gives 5.
                // intValue truncates toward zero, so 2.9 gives 2 and -2.9 gives -2, and
                // out-of-range values clamp to the int limits.
                Double value  = (Double)xpath.evaluate(xpathQuery, parentNode.getNode(), XPathConstants.NUMBER);
                if (value.isNaN()) {
                    return defaultValue;
                }
                // XPath uses doubles. Cast to int.
                return value.intValue();
            } catch (XPathExpressionException e) {
                log.warn("Error evaluating XPath.", e);
            }
        }
        return defaultValue;
    }

    /**
     * Retrieve single configuration node as boolean
     * 
     * @param parentNode
     *            node to start querying from
     * @param configurationItem
     *            enumeration containing XPath location
     * @param defaultValue value to return if configuration item is not found
     * @return boolean at location specified in enumeration
     */
    public static boolean getBooleanValue(Configuration parentNode, ConfigurationItem configurationItem, 
                boolean defaultValue) {
        return getBooleanValue(parentNode, configurationItem.getXPathLocation(), defaultValue);
    }

    /**
     * Retrieve single configuration node as boolean
     * 
     * @param parentNode
     *            node to start querying from
     * @param xpathQuery
     *            location of node to be found
     * @param defaultValue value to return if configuration item is not found
     * @return boolean at specified location
     */
    public static boolean getBooleanValue(Configuration parentNode, String xpathQuery, boolean defaultValue) {
        if (parentNode != null) {
            XPath xpath = xPathFactory.newXPath();
            try {
                // Boolean.valueOf yields true only for "true" in any case. Other non-empty text,
                // such as "yes", "1" or " true", gives false, unlike
                // Configuration.getBooleanValue. A missing node or empty text gives the default.
                String value = (String) xpath.evaluate(xpathQuery, parentNode.getNode(), XPathConstants.STRING);
                return StringUtils.isNotEmpty(value) ? Boolean.valueOf(value) : defaultValue;
            } catch (XPathExpressionException e) {
                log.warn("Error evaluating XPath.", e);
            }
        }
        return defaultValue;
    }

    /**
     * Retrieve configuration setting as string {@code xpathQuery} relative to {@code parentNode}.
     * If the value is an encrypted string (begins with {@link Configuration#ENCRYPTED_PREFIX}), the resulting string
     * is decrypted before it is returned. Missing or empty values yield the default value.
     * 
     * @param parentNode parent node. All XPath queries are relative to this node.
     * @param configurationItem item referred to with an XPath relative to {@code parentNode}
     * @param defaultValue default value to return if item does not exist, or decryption fails.
     * @return Value of the configuration item as string, which may be decrypted.
     */
    public static String getStringValue(Configuration parentNode, ConfigurationItem configurationItem,
            String defaultValue) {
        return getStringValue(parentNode, configurationItem.getXPathLocation(), defaultValue);
    }

    /**
     * Retrieve configuration setting as string. {@code xpathQuery} is relative to {@code parentNode}.
     * If the value is an encrypted string (begins with {@link Configuration#ENCRYPTED_PREFIX}), the resulting string
     * is decrypted before it is returned. Missing or empty values yield the default value.
     * 
     * @param parentNode parent node. All XPath queries are relative to this node.
     * @param xpathQuery Relative path of the configuration item.
     * @param defaultValue default value to return if item does not exist, or decryption fails.
     * @return Value of the configuration item as string, which may be decrypted.
     */
    public static String getStringValue(Configuration parentNode, String xpathQuery, String defaultValue) {
        if (parentNode != null) {
            XPath xpath = xPathFactory.newXPath();
            try {
                // The two-argument evaluate returns the string value, so a missing node gives ""
                // and thus the default. The result is not trimmed. A decryption failure is logged
                // and the default returned.
                String result = xpath.evaluate(xpathQuery, parentNode.getNode());
                if (result == null || "".equals(result)) {
                    return defaultValue;
                } else {
                    return Configuration.decrypt(result);
                }
            } catch (XPathExpressionException e) {
                log.warn("Error evaluating XPath.", e);
            } catch (ConfigurationException e) {
                log.error("Error decrypting configuration value", e);
            }
        }
        return defaultValue;
    }

    /**
     * Change value of setting relative to {@code parentNode}.
     * 
     * @param parentNode parent node. All XPath queries are relative to this node.
     * @param xpathQuery Relative path to the configuration item which should be changed.
     * @param newValue new value for the item.
     */
    public static void setStringValue(Configuration parentNode, String xpathQuery, String newValue) {
        // Only the first matching node is changed. A null parent, no match or an invalid
        // expression changes nothing, and expression errors are only logged.
        if (parentNode != null) {
            XPath xpath = xPathFactory.newXPath();
            try {
                Node node = (Node) xpath.evaluate(xpathQuery, parentNode.getNode(), XPathConstants.NODE);
                if (node == null) {
                    return;
                }
                // Attribute and text nodes have a node value and are set directly. For an element,
                // setTextContent replaces all its children with one text node.
                if (node.getNodeValue() != null) {
                    node.setNodeValue(newValue);
                } else {
                    node.setTextContent(newValue);
                }
            } catch (XPathExpressionException e) {
                log.warn("Error evaluating XPath.", e);
            }
        }
    }
}
