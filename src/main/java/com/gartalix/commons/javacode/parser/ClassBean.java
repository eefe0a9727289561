/*
 * Wraps a JavaParser class or interface declaration and reads or renames it by its simple name.
 * setClassName changes the wrapped syntax tree node itself. The method list and field map are
 * package-private and start empty.
 */
package com.gartalix.commons.javacode.parser;

import com.github.javaparser.ast.body.ClassOrInterfaceDeclaration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * class 相关信息,包括：类名、方法、属性
 * 
 */
public class ClassBean {
    ClassOrInterfaceDeclaration classDec;
    List<MethodBean> methodList = new ArrayList<MethodBean>();
    HashMap<String, FieldBean> fieldMap = new HashMap<String, FieldBean>();

    ClassBean(ClassOrInterfaceDeclaration classDec) {
        this.classDec = classDec;
    }

    /**
     * 获取class类名
     * 
     * @return
     */
    public String getClassName() {
        return this.classDec.getNameAsString();
    }

    /**
     * 设置class类名
     * 
     * @param name
     */
    public void setClassName(String name) {
        this.classDec.setName(name);
    }

}
