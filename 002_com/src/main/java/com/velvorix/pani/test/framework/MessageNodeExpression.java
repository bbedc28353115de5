package com.velvorix.pani.test.framework;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Expressions checking one message element: the creative id passed to the stylesheet, the texts,
 * and the expressions of its storefronts and images with their node names in front.
 */
public class MessageNodeExpression implements INodeExpression {

    private String nodeName;
    private List<String> expressionList;

    public MessageNodeExpression(Map<String, Object> propertiesMap) {
        this(0, propertiesMap);
    }

    /**
     * Index 0 gives "/message"; any other index gives "/message[n]", XPath positions starting at 1.
     */
    public MessageNodeExpression(int nodeIndex, Map<String, Object> propertiesMap) {
        nodeName = (nodeIndex == 0) ? "/message" : "/message[" + nodeIndex + "]";
        expressionList = new ArrayList<String>();
        // If lpaCreativeId is absent, the concatenation writes the text "null", and the check then
        // expects that literal.
        addExpression("/creativeid[normalize-space(text()[1]) =\"" + propertiesMap.get("lpaCreativeId") + "\"]");
    }

    public void setAdvertiserNameData(String name) {
        addExpression("/advertisername[normalize-space(text()[1]) =\"" + name + "\"]");
    }

    public void setIntroTextData(String text) {
        addExpression("/introtext[normalize-space(text()[1]) =\"" + text + "\"]");
    }

    /**
     * A storefront with a relative node name ("storefront[n]") needs the slash in front of it.
     */
    public void addStorefrontNodeExpression(StorefrontExpression storefront) {
        String name = storefront.getNodeName().startsWith("/") ? storefront.getNodeName() : "/" + storefront.getNodeName();
        addChild(name, storefront);
    }

    public void addImageExpression(ImageExpression image) {
        // Image node names already start with a slash, so no prefix is added here.
        addChild(image.getNodeName(), image);
    }

    private void addChild(String name, INodeExpression child) {
        // The child's entries are copied now. Expressions added to the child afterwards never
        // reach this node, so finish a child before adding it.
        for (String expression : child.getListOfExpressions()) {
            expressionList.add(name + expression);
        }
    }

    @Override
    public void addExpression(String expression) {
        expressionList.add(expression);
    }

    @Override
    public List<String> getListOfExpressions() {
        // This is the live list, not a copy, so callers that change it change this node's checks.
        return expressionList;
    }

    @Override
    public String getNodeName() {
        return nodeName;
    }
}
