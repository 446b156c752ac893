/*
 * Parses one XML file into a DOM kept in doc, then evaluates XPath queries against it;
 * getTagsByPath reduces getNodesByPath's node set to each node's text, so init must run before
 * either query.
 */
package input;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Reads the annotated question XML and looks its nodes up by XPath.
 */
public class AnnotationReader {
	Document doc = null;

	public void init(String xmlFile) {
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new java.io.File(xmlFile));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public NodeList getNodesByPath(String xpath) {
		try {
			return (NodeList) XPathFactory.newInstance().newXPath().evaluate(xpath, doc, XPathConstants.NODESET);
		} catch (XPathExpressionException e) {
			// A malformed expression becomes an unchecked exception carrying the expression text.
			throw new IllegalArgumentException(xpath, e);
		}
	}

	/**
	 * The text of each node the path selects.
	 */
	public String[] getTagsByPath(String xpath) {
		NodeList list = getNodesByPath(xpath);
		String[] res = new String[list.getLength()];
		for (int i = 0; i < res.length; i++)
			res[i] = list.item(i).getTextContent();
		return res;
	}
}
