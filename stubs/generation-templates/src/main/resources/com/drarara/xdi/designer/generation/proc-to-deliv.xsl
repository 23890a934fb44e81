<?xml version="1.0" encoding="UTF-8"?>
<!--
  STAND-IN for the generation templates, which are not part of this code: writes the plainest
  delivery of a process model. The root element of the model gives the process id and
  description, each <parameter name value> element a delivery parameter, every other element with
  a name a step, in document order.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
	xmlns:deliv="http://www.drarara.com/xdi/delivery">
	<xsl:output method="xml" indent="yes" encoding="UTF-8"/>
	<xsl:param name="deliveryId"/>
	<xsl:param name="packageId"/>
	<xsl:param name="configurationCode"/>
	<xsl:param name="buildUser"/>
	<xsl:param name="buildDate"/>

	<xsl:template match="/*">
		<deliv:delivery deliveryId="{$deliveryId}" processId="{@id}" configurationCode="{$configurationCode}"
			packageId="{$packageId}" version="1" buildUser="{$buildUser}" deliveryDate="{$buildDate}"
			description="{@description}">
			<xsl:for-each select="descendant::*[local-name() = 'parameter' and @name]">
				<deliv:parameter name="{@name}" value="{@value}"/>
			</xsl:for-each>
			<xsl:for-each select="descendant::*[@name and local-name() != 'parameter']">
				<deliv:step id="{@id}" name="{@name}" type="{local-name()}"/>
			</xsl:for-each>
		</deliv:delivery>
	</xsl:template>
</xsl:stylesheet>
