/*
 * Stand-in for the PMC open-access article reader, which no package registry serves: it parses an
 * article in the PMC (JATS) XML form and offers only the members the project calls.
 */
package pmcarticle;

import java.io.File;
import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import structuralelements.PMCArticleAuthor;
import structuralelements.PMCArticleFullText;
import structuralelements.PMCArticlePublicationDate;
import structuralelements.PMCArticleTitle;
import structuralelements.textelements.Sentence;

public class PMCArticle {
	private Element meta;
	private Element body;

	public PMCArticle(String xmlFile) {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			// PMC files name a DTD that is not at hand; it is not needed to read them.
			f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder b = f.newDocumentBuilder();
			Document doc = b.parse(new File(xmlFile));
			meta = first(doc.getDocumentElement(), "article-meta");
			body = first(doc.getDocumentElement(), "body");
		} catch (Exception e) {
			throw new IllegalArgumentException("cannot read PMC article " + xmlFile, e);
		}
	}

	private static Element first(Element parent, String tag) {
		if (parent == null)
			return null;
		NodeList list = parent.getElementsByTagName(tag);
		return list.getLength() == 0 ? null : (Element) list.item(0);
	}

	private static String text(Element parent, String tag) {
		Element e = first(parent, tag);
		return e == null ? null : e.getTextContent().replaceAll("\\s+", " ").trim();
	}

	public String getPmcId() {
		NodeList ids = meta.getElementsByTagName("article-id");
		for (int i = 0; i < ids.getLength(); i++) {
			Element id = (Element) ids.item(i);
			if ("pmc".equals(id.getAttribute("pub-id-type")))
				return id.getTextContent().trim();
		}
		return null;
	}

	public PMCArticleTitle getTitle() {
		return new PMCArticleTitle(text(meta, "article-title"));
	}

	public String getAbstractText() {
		return text(meta, "abstract");
	}

	public String getVolume() {
		return text(meta, "volume");
	}

	/** The authors in the order the article lists them. */
	public List<PMCArticleAuthor> getAuthors() {
		List<PMCArticleAuthor> authors = new ArrayList<PMCArticleAuthor>();
		NodeList contribs = meta.getElementsByTagName("contrib");
		for (int i = 0; i < contribs.getLength(); i++) {
			Element c = (Element) contribs.item(i);
			if (c.hasAttribute("contrib-type") && !"author".equals(c.getAttribute("contrib-type")))
				continue;
			authors.add(new PMCArticleAuthor(text(c, "given-names"), text(c, "surname")));
		}
		return authors;
	}

	/** The first pub-date of the article. */
	public PMCArticlePublicationDate getPublicationDate() {
		Element d = first(meta, "pub-date");
		if (d == null)
			return new PMCArticlePublicationDate(null, null, null);
		return new PMCArticlePublicationDate(text(d, "year"), text(d, "month"), text(d, "day"));
	}

	/** The sentences of the body's paragraphs; null when the article has no body. */
	public PMCArticleFullText getFullText() {
		if (body == null)
			return null;
		List<Sentence> sentences = new ArrayList<Sentence>();
		NodeList paras = body.getElementsByTagName("p");
		BreakIterator it = BreakIterator.getSentenceInstance(Locale.ENGLISH);
		for (int i = 0; i < paras.getLength(); i++) {
			Node p = paras.item(i);
			String txt = p.getTextContent().replaceAll("\\s+", " ").trim();
			it.setText(txt);
			for (int s = it.first(), e = it.next(); e != BreakIterator.DONE; s = e, e = it.next()) {
				String sen = txt.substring(s, e).trim();
				if (sen.length() > 0)
					sentences.add(new Sentence(sen));
			}
		}
		return new PMCArticleFullText(sentences);
	}
}
