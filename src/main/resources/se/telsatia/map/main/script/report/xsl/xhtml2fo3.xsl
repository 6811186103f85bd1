<?xml version="1.0" encoding="UTF-8"?>
<!-- XHTML to XSL-FO for the reports: headings, paragraphs, lists, table rows, bold, italic and images. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:fo="http://www.w3.org/1999/XSL/Format">
  <xsl:param name="versionParam"/>

  <xsl:template match="/">
    <fo:root>
      <fo:layout-master-set>
        <fo:simple-page-master master-name="page" page-height="29.7cm" page-width="21cm" margin="2cm">
          <fo:region-body/>
        </fo:simple-page-master>
      </fo:layout-master-set>
      <fo:page-sequence master-reference="page">
        <fo:flow flow-name="xsl-region-body" font-family="sans-serif" font-size="10pt">
          <fo:block>
            <xsl:apply-templates select="//*[local-name()='body'] | /*[not(//*[local-name()='body'])]"/>
          </fo:block>
        </fo:flow>
      </fo:page-sequence>
    </fo:root>
  </xsl:template>

  <xsl:template match="*[local-name()='head' or local-name()='style' or local-name()='script']"/>

  <xsl:template match="*[local-name()='h1' or local-name()='h2' or local-name()='h3' or local-name()='h4']">
    <fo:block font-size="14pt" font-weight="bold" space-before="10pt" space-after="4pt"><xsl:apply-templates/></fo:block>
  </xsl:template>

  <xsl:template match="*[local-name()='p' or local-name()='div' or local-name()='li' or local-name()='tr' or local-name()='br']">
    <fo:block space-before="4pt"><xsl:apply-templates/></fo:block>
  </xsl:template>

  <xsl:template match="*[local-name()='td' or local-name()='th']">
    <fo:inline><xsl:apply-templates/><xsl:text> </xsl:text></fo:inline>
  </xsl:template>

  <xsl:template match="*[local-name()='b' or local-name()='strong']">
    <fo:inline font-weight="bold"><xsl:apply-templates/></fo:inline>
  </xsl:template>

  <xsl:template match="*[local-name()='i' or local-name()='em']">
    <fo:inline font-style="italic"><xsl:apply-templates/></fo:inline>
  </xsl:template>

  <xsl:template match="*[local-name()='img']">
    <fo:block><fo:external-graphic src="url('{@src}')"/></fo:block>
  </xsl:template>
</xsl:stylesheet>
