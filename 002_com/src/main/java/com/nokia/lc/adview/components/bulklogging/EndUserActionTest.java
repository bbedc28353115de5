/*
 * Serializes an EndUserAction holding three Action entries with cids 666, 777 and 888 through
 * Jackson's XmlMapper, then renames the root element and collapses doubled action wrappers by
 * plain string replacement before printing; nothing is asserted.
 */
package com.nokia.lc.adview.components.bulklogging;

import com.fasterxml.jackson.dataformat.xml.XmlMapper;

import org.junit.Test;

public class EndUserActionTest
{
    @Test public void testRenderViaJackson() throws Exception
    {
        EndUserAction eua = new EndUserAction();
        Action action = new Action();
        action.setCid("666");
        eua.getAction().add(action);
        action = new Action();
        action.setCid("777");
        eua.getAction().add(action);
        action = new Action();
        action.setCid("888");
        eua.getAction().add(action);
        
        XmlMapper xmlmapper = new XmlMapper();
        String xml = xmlmapper.writeValueAsString(eua);
        xml = xml.replace("EndUserAction", "enduseractions");
        xml = xml.replace("<action><action>", "<action>");
        xml = xml.replace("</action></action>", "</action>");
        System.out.println(xml);
    }
}
