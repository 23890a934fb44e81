<?xml version="1.0" encoding="UTF-8"?>
<!--
  STAND-IN for the generation templates, which are not part of this code: writes the plainest
  documentation page of a process model, its id, description, parameters and steps.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html" indent="yes" encoding="UTF-8"/>
	<xsl:param name="modelName"/>

	<xsl:template match="/*">
		<html>
			<head><title><xsl:value-of select="$modelName"/></title></head>
			<body>
				<h1><xsl:value-of select="$modelName"/></h1>
				<p>Id: <xsl:value-of select="@id"/></p>
				<p><xsl:value-of select="@description"/></p>
				<h2>Parameters</h2>
				<ul>
					<xsl:for-each select="descendant::*[local-name() = 'parameter' and @name]">
						<li><xsl:value-of select="@name"/> = <xsl:value-of select="@value"/></li>
					</xsl:for-each>
				</ul>
				<h2>Steps</h2>
				<table border="1">
					<tr><th>Name</th><th>Type</th><th>Id</th></tr>
					<xsl:for-each select="descendant::*[@name and local-name() != 'parameter']">
						<tr>
							<td><xsl:value-of select="@name"/></td>
							<td><xsl:value-of select="local-name()"/></td>
							<td><xsl:value-of select="@id"/></td>
						</tr>
					</xsl:for-each>
				</table>
			</body>
		</html>
	</xsl:template>
</xsl:stylesheet>
