/*
 * Collects the expected XPath suffixes for the "/messages" root. addMessage copies each expression
 * of a child, prefixed with the child's node name, and the harness then prefixes "/messages" to
 * everything.
 */
package com.velvorix.pani.test.framework;

import java.util.ArrayList;
import java.util.List;

public class RootMessagesExpression implements INodeExpression {

    private String nodeName;
    private List<String> expressionList;
    
    public RootMessagesExpression() {
        nodeName = "/messages";
        expressionList = new ArrayList<String>();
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
    
    /**
     * Copies at call time, so expressions added to the child afterwards are not included; a child
     * named "X" with "/y" is stored as "X/y".
     */
    public void addMessage(INodeExpression messageNodeExpression) {
        for (String expression : messageNodeExpression.getListOfExpressions()) {
            expressionList.add(messageNodeExpression.getNodeName() + expression);
        }
    }

}
