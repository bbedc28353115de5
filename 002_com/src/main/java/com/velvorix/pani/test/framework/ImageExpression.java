package com.velvorix.pani.test.framework;

import java.util.ArrayList;
import java.util.List;

/**
 * Expressions checking one image element, chosen by its type code, and the file its url names.
 */
public class ImageExpression implements INodeExpression {

    private String nodeName;
    private List<String> expressionList;

    public ImageExpression(String typeCode) {
        // The type code goes inside double quotes as it is, so it must not contain one.
        // normalize-space ignores whitespace around the type text.
        nodeName = "/image[normalize-space(type/text()[1]) =\"" + typeCode + "\"]";
        expressionList = new ArrayList<String>();
    }

    public void setStandardImageDetails(String fileName) {
        // The check uses contains, not equality, so the url only has to include the file name
        // somewhere.
        addExpression("/url[contains(text()[1], \"" + fileName + "\")]");
    }

    /**
     * A proximity banner's url names the banner service with the element code and the icon file.
     */
    public void setProximityBannerDertails(String iconFileName, String elementCode) {
        addExpression("/url[contains(text()[1], \"elementcode=" + elementCode + "\")]");
        addExpression("/url[contains(text()[1], \"" + iconFileName + "\")]");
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
