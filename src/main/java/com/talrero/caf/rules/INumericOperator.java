package com.talrero.caf.rules;

/**
 * 
 * The numeric operator interface represents add, subtract, multiply and divide terms.	
 *
 */
public interface INumericOperator extends ITerm
{

}
