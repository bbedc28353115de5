<?xml version="1.0" encoding="UTF-8"?>
<!--
  API2 end-user actions: the request is copied as it is, except that each campaign id (<cid>) is passed
  through API2Flow.convertCid, which maps a PAN campaign id back to the campaign it was served for.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
                xmlns:api2="http://xml.apache.org/xalan/java/com.velvorix.nmg.mule.component.API2Flow"
                exclude-result-prefixes="api2">
    <xsl:param name="api2Flow"/>
    <xsl:param name="version" select="''"/>

    <xsl:template match="@*|node()">
        <xsl:copy><xsl:apply-templates select="@*|node()"/></xsl:copy>
    </xsl:template>

    <xsl:template match="cid">
        <cid><xsl:value-of select="api2:convertCid($api2Flow, normalize-space(.), string($version))"/></cid>
    </xsl:template>
</xsl:stylesheet>
