package com.talrero.rtl.markup.css;

import java.util.List;

/**
 * Public ICSSValue interface, that exposes the type and value of a CSS primitive value or
 * a list of values of any kind.
 * <p>If the CSS value holds multiple values, the method getList may be used to retrieve
 * each individual item of the list.
 */
public interface ICSSValue {
    /**
     * A variable-length list of values, obtained with the getList method. 
     */
    public static final int TYPE_LIST       =  30;

    /**
     * The CSS data used for building the object was not parseable or needs to be specified in string form.
     */
    public static final int TYPE_NONE       =  0;

    /**
     * The CSS data used for building the object is a string.
     */
    public static final int TYPE_STRING     =  2;

    /**
     * The CSS data used for building the object is a number without any units (it may have a "%"
     * symbol appended, though).
     */
    public static final int TYPE_NUMBER     =  5;

    /**
     * The CSS data used for building the object is a number expressed as a percentage (it may not have
     * any units different than "%").
     */
    public static final int TYPE_PERCENTAGE =  6;

    /**
     * The CSS data used for building the object is a number expressed as a length.
     */
    public static final int TYPE_LENGTH     =  7;

    /**
     * A URI value, obtained with getValue.
     */
    public static final int TYPE_URI        = 10;

    /**
     * A keyword value (a valid CSS identifier), obtained with getValue.
     */
    public static final int TYPE_KEYWORD    =  1;

    /**
     * An identifier having a counter.
     */
    public static final int TYPE_COUNTER    = 20;

    /**
     * An RGB color value.
     */
    public static final int TYPE_COLOR      = 21;

    /**
     * The CSS data used for building the object is a number expressed as an angle.
     */
    public static final int TYPE_ANGLE      = 22;

    /**
     * The CSS data used for building the object is a number expressed as a time.
     */
    public static final int TYPE_TIME       = 23;

    /**
     * The CSS data used for building the object is a number expressed as a frequency.
     */
    public static final int TYPE_FREQUENCY  = 24;

    /**
     * A CSS Symbol that marks a percentage number.
     */
    public static final String SYMBOL_PERCENTAGE = "%";

    /**
     * A CSS Symbol that marks a URI value.
     */
    public static final String SYMBOL_URI = "url";

    /**
     * Returns the type of the descriptor whose value this object represents.
     * 
     */
    public int getType();
    
    /**
     * The string representation of the value.
     * 
     */
    public String getValue();
    
    /**
     * If the value is of type TYPE_PERCENTAGE, this string contains the symbol "%".
     * If the value is of type TYPE_COUNTER, a counter function.
     * @return The units for the numerical value or null, in the case of another type.
     * 
     */
    public String getUnits();
    
    /**
     * Returns a list of ICSSValue that this ICSSValue represents.
     * 
     */
    public List getList();
    
    /**
     * Parses a value string and returns an ICSSValue Object.
     * 
     */
    public ICSSValue valueOf(String value);
}
