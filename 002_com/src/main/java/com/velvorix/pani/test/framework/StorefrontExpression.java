/*
 * Builds the expected XPath suffixes for one storefront element. The constructor sets the node
 * name and always adds the storefrontid check, and each setter appends a further check on one
 * child element. The harness joins the node name with each suffix and evaluates the result.
 */
package com.velvorix.pani.test.framework;

import java.util.ArrayList;
import java.util.List;

public class StorefrontExpression implements INodeExpression {

    private String nodeName;
    private List<String> expressionList;
    
    public StorefrontExpression(String storefrontId) {
        this(0, storefrontId);
    }
    
    public StorefrontExpression(int nodeIndex, String storefrontId) {
        // Index 0 gives "/storefront"; any other index gives "storefront[n]" with no leading
        // slash, so the parent's name must supply the separator. XPath positions start at 1, so
        // "storefront[2]/name[...]" selects the second storefront.
        nodeName = (nodeIndex == 0) ? "/storefront" : "storefront[" + nodeIndex + "]";
        expressionList = new ArrayList<String>();                
        // normalize-space trims the first text node, so "12345" matches both
        // <storefrontid>12345</storefrontid> and <storefrontid> 12345 </storefrontid>. Values are
        // placed between double quotes as given, so they must not contain a double quote.
        addExpression("/storefrontid[normalize-space(text()[1]) =\"" + storefrontId + "\"]");
    }

    /**
     * Setters only append and never replace, so calling one twice adds two checks that must both
     * hold.
     */
    public void setStorefrontName(String name) {
        addExpression("/name[normalize-space(text()[1]) =\"" + name + "\"]");
    }
    
    public void setAddress1(String address) {
        addExpression("/addr1[normalize-space(text()[1]) =\"" + address + "\"]");
    }
    
    public void setAddress2(String address) {
        addExpression("/addr2[normalize-space(text()[1]) =\"" + address + "\"]");    
    }
    
    public void setCity(String city) {
        addExpression("/addrcity[normalize-space(text()[1]) =\"" + city + "\"]");
    }
    
    public void setState(String state) {
        addExpression("/addrstate[normalize-space(text()[1]) =\"" + state + "\"]");
    }
    
     public void setZip(String zip) {
        addExpression("/addrzip[normalize-space(text()[1]) =\"" + zip + "\"]");
    }
     
     public void setPhone(String phone) {
         addExpression("/phone[normalize-space(text()[1]) =\"" + phone + "\"]");
     }
    
     public void setLatitude(String latitude) {
        addExpression("/latitude[normalize-space(text()[1]) =\"" + latitude + "\"]");
    }
     
    public void setLongitude(String longitude) {
        addExpression("/longitude[normalize-space(text()[1]) =\"" + longitude + "\"]");
    }

    public void setCountryCode(String countryCode) {
        addExpression("/countrycode[normalize-space(text()[1]) =\"" + countryCode + "\"]");
    }
    
    @Override
    public void addExpression(String expression) {
        expressionList.add(expression);
    }

    @Override
    public List<String> getListOfExpressions() {
        return expressionList;
    }

    @Override
    public String getNodeName() {
        return nodeName;
    }    
}
