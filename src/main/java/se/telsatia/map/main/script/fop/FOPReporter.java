/*
 * Renders reports with Apache FOP by running an XSLT stylesheet over XML text and feeding the
 * resulting XSL-FO straight into FOP. The public render methods differ only in the MIME format and
 * output stream they pass to the private render. That method picks one of three FOP setups: a
 * stream target, a format with no stream, or a print job. getTemplateFromResource reads stylesheet
 * text from the classpath so callers can pass it as xslString.
 */
package se.telsatia.map.main.script.fop;

import java.awt.print.PrinterJob;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;

import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.fop.apps.FOUserAgent;
import org.apache.fop.apps.Fop;
import org.apache.fop.apps.FopFactory;
import org.apache.fop.apps.MimeConstants;
import org.apache.fop.render.print.PrintRenderer;

import se.telsatia.map.common.error.ErrorHandler;

public class FOPReporter {
	
	/**
	 * Created once in the constructor; each render call builds a new Fop from it.
	 */
	public FopFactory fopFactory = null;
	
	public FOPReporter(){
		fopFactory = FopFactory.newInstance();
	}
	
	/**
	 * Builds the text one byte per char; an IOException ends reading silently and returns whatever
	 * was read so far.
	 */
	public String getTemplateFromResource(String fileName){
		StringBuilder sb = new StringBuilder();
		char b;
		try (InputStream in = this.getClass().getClassLoader().getResourceAsStream(fileName)) {
			// the byte cast turns the end-of-stream value back into -1
			while ((byte) (b = (char) in.read()) != -1) {
				sb.append(b);
			}
		} catch (IOException e) {
		}
		return sb.toString();
	}
	
	public void renderAWT(String xmlString, String xslString){
		render(xmlString, xslString, MimeConstants.MIME_FOP_AWT_PREVIEW, null);
	}
	
	public void renderPDF(String xmlString, String xslString, OutputStream output) {
		render(xmlString, xslString, MimeConstants.MIME_PDF, output);
	}
	
	public void renderPDF(String xmlString, String xslString, String file) {
		try{
			FileOutputStream output = new FileOutputStream(file);
			renderPDF(xmlString, xslString, output);
			// render logs its own exceptions instead of throwing them, so the stream is still
			// closed after a failed render.
			output.close();
		}catch (Exception e) {
			ErrorHandler.logAndReportException(e);
		}
	}
	
	public void renderPrint(String xmlString, String xslString) {
		// A null format together with null output selects the direct-print branch in render.
		render(xmlString, xslString, null, null);
	}
	
	
	
	public void renderRTF(String xmlString, String xslString, OutputStream output) {
		render(xmlString, xslString, MimeConstants.MIME_RTF, output);
	}
	
	
	
	/**
	 * Exceptions from setup or the transform are logged through ErrorHandler and not passed to the
	 * caller.
	 */
	private void render(String xmlString, String xslString, String format, OutputStream output) {
		try {
			StringReader xmlReader = new StringReader(xmlString);
			StringReader xslReader = new StringReader(xslString);
			Fop fop = null;
			if(output != null){
				FOUserAgent fua = fopFactory.newFOUserAgent();
				fop = fopFactory.newFop(format, fua, output);
			}else if (format != null){
				// Used when a format is given without a stream, as renderAWT does for the preview
				// format.
				fop = fopFactory.newFop(format);
			} else { // direct print
			      // Setup output
				PrinterJob printerJob = PrinterJob.getPrinterJob();
				printerJob.setJobName("Evince Printing");

				FOUserAgent userAgent = fopFactory.newFOUserAgent();
				PrintRenderer printRenderer = new PrintRenderer(printerJob);
				printRenderer.setUserAgent(userAgent);
				// The override makes FOP send pages to this PrintRenderer, and so to the
				// PrinterJob, instead of to a format's renderer.
				userAgent.setRendererOverride(printRenderer);
				fop = fopFactory.newFop(userAgent);
			}
			
			// Setup JAXP using the given stylesheet
			TransformerFactory factory = TransformerFactory.newInstance();
			Transformer transformer = factory.newTransformer(new StreamSource(xslReader));
			
			// Passed to the stylesheet, which can read it as a top-level parameter named
			// versionParam.
			transformer.setParameter("versionParam", "2.0");
			
			
			// Resulting SAX events (the generated FO) must be piped through to
			// FOP
			Result res = new SAXResult(fop.getDefaultHandler());
			
			// Start XSLT transformation and FOP processing
			transformer.transform(new StreamSource(xmlReader), res);
			
			
		} catch (Exception e) {
			ErrorHandler.logAndReportException(e);
		}
	}

	
}
