/*
 * Wraps a JavaParser method declaration for printing.
 */
package com.gartalix.commons.javacode.parser;

import com.github.javaparser.ast.body.MethodDeclaration;

/**
 * method info 
 * 
 */
public class MethodBean {
    private MethodDeclaration methodDec;
    MethodBean(MethodDeclaration methodDec) {
        this.methodDec = methodDec;
    }
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Joins modifiers, name and parameters with single spaces, each printed by its own
        // toString.
        sb.append(this.methodDec.getModifiers()).append(" ").append(this.methodDec.getNameAsString()).append(" ").append(this.methodDec.getParameters());
        return sb.toString();
    }
}
