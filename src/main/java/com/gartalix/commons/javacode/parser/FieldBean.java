/*
 * Wraps a JavaParser field declaration and reads or renames its first declared variable.
 */
package com.gartalix.commons.javacode.parser;

import com.github.javaparser.ast.body.FieldDeclaration;

/**
 * field info
 * 
 */
public class FieldBean {
    private FieldDeclaration fieldDec;

    FieldBean(FieldDeclaration fieldDec) {
        this.fieldDec = fieldDec;
    }

    /**
     * 获取属性名称
     * 
     * @return
     */
    public String getFieldName() {
        // Only the first variable is read, so for "int a, b;" the result is "a".
        return this.fieldDec.getVariable(0).getNameAsString();
    }

    /**
     * 设置属性名称
     * 
     * @param fieldName
     */
    public void setFieldName(String fieldName) {
        // Renames only the first variable; for "int a, b;" the "b" keeps its name.
        this.fieldDec.getVariable(0).setName(fieldName);
    }
}
