/*
 * Turns an HTML report into RTF and PDF files. writeXslFoFromHtml rewrites image sources to
 * absolute file URLs, cleans the HTML into a DOM with HtmlCleaner and copies it with the identity
 * transform in xml2FO. It then runs that DOM twice through fo2PDF with a classpath stylesheet,
 * writing breeze.rtf and breeze.pdf into the given directory. fo2PDF pipes the stylesheet's output
 * into a new FOP instance as SAX events. createPngEncode and xmlAppend are standalone helpers for
 * Base64-encoding bundled images and escaping XML text.
 */
package se.telsatia.map.main.script.report;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.fop.apps.Fop;
import org.apache.fop.apps.FopFactory;
import org.apache.fop.apps.MimeConstants;
import org.htmlcleaner.CleanerProperties;
import org.htmlcleaner.DomSerializer;
import org.htmlcleaner.HtmlCleaner;
import org.w3c.dom.Document;

import se.telsatia.map.common.connection.Base64;
import se.telsatia.map.common.error.ErrorHandler;
import se.telsatia.map.common.error.Logg;
import se.telsatia.map.main.IniManager;
import se.telsatia.map.main.script.fop.FOPReporter;

public class XslHelper {

	/**
	 * Loads image/<name> relative to this class's package and returns its bytes as Base64 text, or
	 * null when it is missing or after an IOException.
	 */
	public static String createPngEncode(String imageName) {
		InputStream in = null;
		ByteArrayOutputStream baos = null;
		try {		
			in = XslHelper.class.getResourceAsStream("image/" + imageName);
			if (in == null) {
				return null;
			}
			byte[] buf = in.readAllBytes();
			// The whole resource is already in memory; this capacity only sizes the buffer, which
			// grows as needed.
			baos = new ByteArrayOutputStream(100000);
			OutputStream b64Stream = new Base64.OutputStream(baos);
			b64Stream.write(buf); // write the bytes into the base64 stream
			b64Stream.close();
			return baos.toString();			
		}
		catch (IOException e){
		}finally {
			try {
				if (in != null) {
					in.close();
				}
				if (baos != null) {
					baos.close();
				}
			} catch (IOException e) {
			}
		}
		return null;
	}

	/**
	 * format picks the renderer, such as the MIME_RTF or MIME_PDF that writeXslFoFromHtml passes.
	 * output is written to but not closed here, so the caller closes it; exceptions are logged,
	 * not thrown.
	 */
	public static void fo2PDF(Document foDocument, String xslString, String format, OutputStream output) {
		FopFactory fopFactory;
		fopFactory = FopFactory.newInstance();
		
		// Setup output
		try {
			Fop fop = null;
			
			
			fop = fopFactory.newFop(format, output);
			
			StringReader xslReader =new StringReader(xslString);
			
			Transformer transformer ;
			TransformerFactory factory = TransformerFactory.newInstance();
			transformer = factory.newTransformer(new StreamSource(xslReader));
			transformer.setParameter("versionParam", "2.0");
			
			// Setup input stream
			Source src = new DOMSource(foDocument);
			
			// The stylesheet must produce XSL-FO, since its SAX output goes straight into FOP's
			// handler.
			Result res = new SAXResult(fop.getDefaultHandler());
			transformer.transform(src, res);
		} catch (Exception e) {
			ErrorHandler.logAndReportException(e);
		}
	}

	public static void writeXslFoFromHtml(StringBuffer html, File path) throws Exception {
		// Sources starting with ..\ are first marked as temp so the next replace does not prefix
		// them. For example, img src="a.png" becomes img src="output\a.png" (with the file separator
		// that IniManager gives), while img src="..\b.png" becomes img src="b.png".
		html = new StringBuffer(html.toString().replace("img src=\"..\\", "temp src=\"").replace("img src=\"", "img src=\"output" + IniManager.getFileSeparator()).replace("temp src=", "img src="));
		String reportDir = path.getAbsolutePath();
		// A trailing separator is needed because the next replace joins reportDir directly to the
		// relative source.
		if(!reportDir.endsWith(IniManager.getFileSeparator()))
			reportDir += IniManager.getFileSeparator();
		html = new StringBuffer(html.toString().replace("img src=\"", "img src=\"file:///" + reportDir));
		InputStream is = new ByteArrayInputStream(html.toString().getBytes());
		// get an instance of cleaner
		HtmlCleaner cleaner = new HtmlCleaner();
		CleanerProperties props = cleaner.getProperties();
		// configure cleaner and create a document
		DomSerializer ds = new DomSerializer(props, true);
		Document htmlDoc = null;
		try {
			// If cleaning fails, the error is logged and htmlDoc stays null, which is still passed
			// to xml2FO.
			htmlDoc = ds.createDOM(cleaner.clean(is));
		} catch (Exception ex) {
			ErrorHandler.logAndReportException(ex);
		}
		Document fo = null;
		try {
			fo = xml2FO(htmlDoc);
		} catch (Exception ex) {
			ErrorHandler.logAndReportException("ERROR: " + ex.getMessage(), ex);
			// A failed copy logs and returns, so neither output file is created.
			return;
		}
		try {
			FOPReporter fopReporter = new FOPReporter();
			// Loaded as text through FOPReporter and reused for both renders.
			String xslFO = fopReporter.getTemplateFromResource("se/telsatia/map/main/script/report/xsl/xhtml2fo3.xsl");
			// The same FO DOM is rendered twice, RTF first and then PDF; fo2PDF logs its own
			// exceptions, so each stream is closed even when its render fails.
			OutputStream output = new FileOutputStream(new File(path, "breeze.rtf"));
			fo2PDF(fo, xslFO, MimeConstants.MIME_RTF, output);
			output.close();
			output = new FileOutputStream(new File(path, "breeze.pdf"));
			fo2PDF(fo, xslFO, MimeConstants.MIME_PDF, output);
			output.close();
		} catch (FileNotFoundException ex) {
			ErrorHandler.logAndReportException("Error creating PDF", ex);
		} catch (IOException ex) {
			ErrorHandler.logAndReportException("Error writing PDF", ex);
		}
	}

	/**
	 * Appends txt to buf with &, ", < and > replaced by their entities; for example a<b appends
	 * a&lt;b. Other characters, apostrophes included, are appended unchanged.
	 */
	public void xmlAppend(StringBuffer buf, String txt) {
		boolean ok;
		char[] replace = { '&', '"', '<', '>' };
		char ch;
		String[] replace_str = { "&amp;", "&quot;", "&lt;", "&gt;" };
		for (int i = 0; i < txt.length(); i++) {
			ok = true;
			ch = txt.charAt(i);
			for (int j = 0; j < replace.length; j++) {
				if (ch == replace[j]) {
					buf.append(replace_str[j]);
					ok = false;
					break;
				}
				// The unchanged character is appended only on the last inner pass, once no
				// replacement has matched.
				if (j == replace.length - 1 && ok) buf.append(ch);
			}

		}

		return;
	}

	/**
	 * Identity transform: returns a copy of the DOM; a failed transform is thrown.
	 */
	public static Document xml2FO(final Document data) throws Exception {
		// Identity transform (XML pass-through)
		Source src = new DOMSource(data);
		DOMResult res = new DOMResult();
		// newTransformer with no stylesheet gives an identity transform; a null result ends the
		// whole JVM with status 1.
		Transformer trans = TransformerFactory.newInstance().newTransformer();
		if (trans == null) {
			Logg.error("Error creating transformer");
			System.exit(1);
		}
		
		trans.transform(src, res);
		// With no node set on the DOMResult, the transformer creates a new Document, which is
		// returned.
		return (Document)res.getNode();
	}

}
