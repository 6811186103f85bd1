package se.telsatia.map.main.script.report;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XslHelperTest {

  @Test
  void xhtmlBecomesPdfAndRtfWithItsText(@TempDir Path dir) throws Exception {
    XslHelper.writeXslFoFromHtml(new StringBuffer(
        "<html><head><title>t</title></head><body><h1>Report</h1><p>Mean value <b>42</b></p></body></html>"),
        dir.toFile());

    String rtf = Files.readString(new File(dir.toFile(), "breeze.rtf").toPath());
    assertTrue(rtf.contains("Report") && rtf.contains("Mean value") && rtf.contains("42"), rtf);
    byte[] pdf = Files.readAllBytes(new File(dir.toFile(), "breeze.pdf").toPath());
    assertTrue(new String(pdf, 0, 5).equals("%PDF-") && pdf.length > 1000);
  }
}
