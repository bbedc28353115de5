package com.velvorix.pani.test.framework;

import java.util.List;

/**
 * A node of the expected LPA document: its path and the XPath predicates checked below it.
 */
public interface INodeExpression {

    void addExpression(String expression);

    /**
     * Parents put getNodeName() in front of each entry as it is, so entries start with '/'.
     */
    List<String> getListOfExpressions();

    String getNodeName();
}
