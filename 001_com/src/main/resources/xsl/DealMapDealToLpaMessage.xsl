<?xml version="1.0" encoding="UTF-8"?>
<!--
  Partner deals to LPA messages. All four partners (DealMap, CityGrid, Nimble, MobileSpinach) answer in
  the same <deals><deal> form, so they share this stylesheet. Each deal becomes one <message> with a PAN
  campaign id (fakePaniCreativeId + a unique request id), the flight's creative id, the store as a
  storefront in LPA degrees, and the image nodes built by PaniImageNodeCreator.createImageElements.
-->
<xsl:stylesheet version="2.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
                xmlns:imgUtil="java:com.velvorix.nmg.pani.util.PaniImageNodeCreator"
                xmlns:paniUtils="java:com.velvorix.nmg.pani.util.PaniUtils"
                xmlns:util="java:com.velvorix.nmg.pani.util.Utilities"
                exclude-result-prefixes="imgUtil paniUtils util">
    <xsl:output method="xml" indent="no" omit-xml-declaration="yes"
                cdata-section-elements="campaignid creativeid advertisername introtext mainmessagetext action data countrycode language nostorefront storefrontid name addr1 addrcity addrstate addrzip phone longitude latitude url expirydate"/>

    <xsl:param name="imgUtil"/>
    <xsl:param name="paniUtils"/>
    <xsl:param name="fakePaniCreativeId" select="'80000000'"/>
    <xsl:param name="lpaCreativeId" select="''"/>
    <xsl:param name="storefrontId" select="''"/>
    <xsl:param name="sourceLatitude" select="'0.0'"/>
    <xsl:param name="sourceLongitude" select="'0.0'"/>
    <xsl:param name="isKilometers" select="'false'"/>
    <xsl:param name="defaultUserAction" select="'LANDINGPAGE'"/>
    <xsl:param name="advertiserSource" select="''"/>
    <xsl:param name="partnerName" select="''"/>
    <xsl:param name="citygridCategory" select="''"/>
    <xsl:param name="language" select="'en-us'"/>

    <!-- The partner's name, or the first part of the flight name ("citygrid-food" gives "citygrid"). -->
    <xsl:variable name="partner" select="lower-case(if (string($partnerName)) then $partnerName
            else if (contains($advertiserSource, '-')) then substring-before($advertiserSource, '-') else $advertiserSource)"/>
    <!-- A CityGrid flight names its category after the dash ("citygrid-food" gives "food"). -->
    <xsl:variable name="category" select="if (string($citygridCategory)) then $citygridCategory
            else if ($partner = 'citygrid') then substring-after($advertiserSource, '-') else ''"/>

    <xsl:template match="/">
        <messages><xsl:apply-templates select="deals/deal"/></messages>
    </xsl:template>

    <xsl:template match="deal">
        <xsl:variable name="campaignId" select="concat($fakePaniCreativeId, string(paniUtils:getUniqueIdentifier($paniUtils)))"/>
        <xsl:variable name="lat" select="normalize-space(latitude)"/>
        <xsl:variable name="lon" select="normalize-space(longitude)"/>
        <message>
            <campaignid><xsl:value-of select="$campaignId"/></campaignid>
            <creativeid><xsl:value-of select="$lpaCreativeId"/></creativeid>
            <advertisername><xsl:value-of select="normalize-space(name)"/></advertisername>
            <introtext>
                <xsl:variable name="intro" select="normalize-space(title)"/>
                <xsl:value-of select="if (string-length($intro) gt 40) then concat(substring($intro, 1, 37), '...') else $intro"/>
            </introtext>
            <mainmessagetext><xsl:value-of select="normalize-space(description)"/></mainmessagetext>
            <callstoaction>
                <calltoaction>
                    <action><xsl:value-of select="$defaultUserAction"/></action>
                    <data><xsl:value-of select="normalize-space(url)"/></data>
                </calltoaction>
            </callstoaction>
            <language><xsl:value-of select="$language"/></language>
            <nostorefront>0</nostorefront>
            <storefront>
                <storefrontid><xsl:value-of select="$storefrontId"/></storefrontid>
                <name><xsl:value-of select="normalize-space(name)"/></name>
                <addr1><xsl:value-of select="normalize-space(address)"/></addr1>
                <addrcity><xsl:value-of select="normalize-space(city)"/></addrcity>
                <addrstate><xsl:value-of select="normalize-space(state)"/></addrstate>
                <addrzip>
                    <xsl:variable name="zip" select="normalize-space(zip)"/>
                    <xsl:value-of select="if ($zip castable as xs:integer and string-length($zip) lt 5) then format-number(xs:integer($zip), '00000') else $zip"
                                  xmlns:xs="http://www.w3.org/2001/XMLSchema"/>
                </addrzip>
                <phone><xsl:value-of select="normalize-space(phone)"/></phone>
                <longitude><xsl:value-of select="util:convertDealmapDegreesToLpaDegrees($lon)"/></longitude>
                <latitude><xsl:value-of select="util:convertDealmapDegreesToLpaDegrees($lat)"/></latitude>
                <countrycode><xsl:value-of select="normalize-space(country)"/></countrycode>
            </storefront>
            <expirydate>
                <xsl:variable name="expiry" select="util:convertDealmapDateTimeToLpaDateTime(normalize-space(expires))"/>
                <xsl:value-of select="if (string($expiry)) then $expiry else util:endofDayToday()"/>
            </expirydate>
            <xsl:copy-of select="imgUtil:createImageElements($imgUtil, $campaignId, $partner, $category, '', '',
                    normalize-space(imageurl), '', normalize-space(name), $sourceLatitude, $sourceLongitude, $lat, $lon, $isKilometers, '')/*"/>
        </message>
    </xsl:template>
</xsl:stylesheet>
