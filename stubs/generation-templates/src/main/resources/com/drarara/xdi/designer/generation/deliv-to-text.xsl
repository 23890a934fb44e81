<?xml version="1.0" encoding="UTF-8"?>
<!--
  STAND-IN for the generation templates, which are not part of this code: writes a delivery in a
  text form, one line a value, to compare deliveries with a text tool.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
	xmlns:deliv="http://www.drarara.com/xdi/delivery">
	<xsl:output method="text" encoding="UTF-8"/>

	<xsl:template match="/deliv:delivery">
		<xsl:text>delivery </xsl:text><xsl:value-of select="@deliveryId"/><xsl:text>&#10;</xsl:text>
		<xsl:text>process </xsl:text><xsl:value-of select="@processId"/><xsl:text>&#10;</xsl:text>
		<xsl:text>configuration </xsl:text><xsl:value-of select="@configurationCode"/><xsl:text>&#10;</xsl:text>
		<xsl:text>package </xsl:text><xsl:value-of select="@packageId"/><xsl:text>&#10;</xsl:text>
		<xsl:for-each select="deliv:parameter">
			<xsl:text>parameter </xsl:text><xsl:value-of select="@name"/><xsl:text>=</xsl:text>
			<xsl:value-of select="@value"/><xsl:text>&#10;</xsl:text>
		</xsl:for-each>
		<xsl:for-each select="deliv:step">
			<xsl:text>step </xsl:text><xsl:value-of select="position()"/><xsl:text> </xsl:text>
			<xsl:value-of select="@type"/><xsl:text> </xsl:text><xsl:value-of select="@name"/>
			<xsl:text>&#10;</xsl:text>
		</xsl:for-each>
	</xsl:template>
</xsl:stylesheet>
