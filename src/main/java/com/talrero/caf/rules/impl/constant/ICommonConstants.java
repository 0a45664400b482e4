/*
 * Gives the string ids under which each constant term definition registers, for example "int" for
 * integer constants.
 */
package com.talrero.caf.rules.impl.constant;

/**
 * Ids of the constant term definitions.
 */
public interface ICommonConstants {
    String BOOLEAN = "boolean";
    String INTEGER = "int";
    String LONG = "long";
    String FLOAT = "float";
    String DOUBLE = "double";
    String STRING = "string";
    String OBJECTARRAY = "objectArray";
    String BINDING_EXPRESSION = "bindingExpression";
}
