package com.talrero.caf.faces.view.cache;

import com.talrero.caf.common.ListTools;
import com.talrero.caf.faces.el.StaticMethodBinding;
import com.talrero.caf.faces.view.xml.IBindingExpressionReWriter;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.el.MethodExpression;
import javax.el.ValueExpression;
import javax.faces.FacesException;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.el.MethodBinding;
import javax.faces.el.ValueBinding;
import javax.faces.event.ActionEvent;
import javax.faces.event.ValueChangeEvent;

/**
 * The class BaseCachedBuilder is the base for builders which record property settings
 * once and apply them to each object they build.
 */
public abstract class BaseCachedBuilder 
    {
    protected static final Class<?>[] NO_ARGS = new Class[0];
    
    protected static final Pattern SIGNATURE_PATTERN = Pattern.compile(".* .*\\((.*)\\)");
    

    protected List<Property> m_properties = null;

    protected Map<Object, Object> m_attributes = null;
    
    protected Map<String, ValueExpression> m_bindings = null;
    
    protected Map<String, Object> m_propertyDescriptors = null;
    
    
    /**
    * Binding expression re-writer of the current thread
    */    
    private static ThreadLocal<IBindingExpressionReWriter> m_bindingExpressionReWriter = new ThreadLocal<IBindingExpressionReWriter>();    
        
    
    /**
     * Define a binding expression re-writer for the current thread.
     * @param bindingExpressionRewriter The re-writer to use, or <code>null</code> for none.
     */
    public static void setBindingExpressionReWriter(IBindingExpressionReWriter bindingExpressionRewriter)
    {
        m_bindingExpressionReWriter.set(bindingExpressionRewriter);
    }    
    
    
    /**
     * Obtain the current thread's binding expression re-writer
     * @return The re-writer, or <code>null</code> if none is defined.
     */
    public static IBindingExpressionReWriter getBindingExpressionReWriter()
    {
        return m_bindingExpressionReWriter.get();
    }   
        
    
    /**
     * Records the property of the given name for later setting on built objects,
     * or stores the value as an attribute when the built class has no such property.
     * 
     * @param ctx      FacesContext instance
     * @param name     Property name
     * @param value    Value to set
     */
    public void addProperty(FacesContext ctx, String name, Object value)
    {
    	addProperty(ctx, name, value, null);
    }

    /**
     * Records the property of the given name and signature for later setting on built objects,
     * or stores the value as an attribute when the built class has no such property.
     * 
     * @param ctx        FacesContext instance
     * @param name       Property name
     * @param value      Value to set
     * @param signature  Signature abbreviation for method binding setters, e.g. (String, MyClass) 
     */	
    public void addProperty(FacesContext ctx, String name, Object value, String signature)
    {
    	try
    	{    		
    		Object descriptor = null;
    		if ("action".equals(name))
    		{
    			descriptor = this.getPropertyDescriptor(ctx, "actionExpression");
    			if (descriptor == null)
    				descriptor = this.getPropertyDescriptor(ctx, name);
    		}
    		else
    			descriptor = this.getPropertyDescriptor(ctx, name);
			
    		if (descriptor != null)
    		{
    			if (descriptor instanceof PropertyDescriptor)
    				addProperty(ctx, (PropertyDescriptor)descriptor, value, signature);
    			else if (descriptor instanceof List)
    			{
    				List list = (List)descriptor;

    				for (int i = 0; i < list.size(); i++)
    				{
    					addProperty(ctx, (PropertyDescriptor)list.get(i), value, signature);
    				}
    			}
    		}
    		else
    		{
    			addAttribute(name, value);
    		}
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    		throw new RuntimeException(e);
    	}
    }

    /**
     * Creates properties for build and cache time properly, 
     * using the setter of the passed <code>descriptor</code>.
     * 
     * @param ctx             <code>FacesContext</code> instance.
     * @param descriptor      The descriptor of the property.
     * @param value           The <code>Object</code> to add.
     * @param signature       Signature abbreviation for method binding setters, e.g. (String, MyClass)
     */
    protected void addProperty(FacesContext ctx, PropertyDescriptor descriptor, Object value, String signature)
        throws Exception
    {
        Method setter = descriptor.getWriteMethod();
        if (setter != null && setter.getParameterTypes().length == 1)
        {
            String name = descriptor.getName();
            Class<?> argType = setter.getParameterTypes()[0];
            Class<?> valueType = (value != null ? value.getClass() : null);
            
            String stringValue = value != null ? value.toString() : null; 
            if (argType == MethodBinding.class || 
                argType == MethodExpression.class)
            {
                Class<?>[] methodArgs = NO_ARGS;
                
                if (signature != null)
                {
                    Matcher matcher = SIGNATURE_PATTERN.matcher(signature);
                    if (matcher.matches())
                    {
                        signature = matcher.group(1);
                    }
                }
                
                if (signature != null && signature.length() > 0)
                {
                    StringTokenizer tokens = new StringTokenizer(signature, ", ");
                    methodArgs = new Class[tokens.countTokens()];
                    for (int i = 0; i < methodArgs.length; i++)
                    {
                        methodArgs[i] = Class.forName(tokens.nextToken());
                    }
                }
                else
                {
                    methodArgs = getMethodBindingArgTypes(name);
                }                

                Object binding = null;
                
                if (argType == MethodBinding.class)                
                {
                    if (isExpression(value))
                    {
                        binding = ctx.getApplication().createMethodBinding(stringValue, methodArgs);
                    }
                    else
                        binding = new StaticMethodBinding(stringValue);
                }
                else
                {
                    if (isExpression(value))
                    {
                        binding = ctx.getApplication().getExpressionFactory().createMethodExpression(
                                ctx.getELContext(), 
                                (String)value, 
                                null,
                                methodArgs);
                    }
                    else
                    {
                        binding = ctx.getApplication().getExpressionFactory().createMethodExpression(
                                ctx.getELContext(), 
                                (String)value, 
                                null,
                                methodArgs);
                    }
                }                
                
                if (m_properties == null)
                    m_properties = new ArrayList<Property>(16); 

                m_properties.add(new Property(setter, new Object[] { binding }, methodArgs));
                
            }   
            else if (isExpression(value))
            {
                ValueExpression binding = ctx.getApplication().getExpressionFactory()
                    .createValueExpression(ctx.getELContext(), stringValue, Object.class);
                if (m_bindings == null)
                    m_bindings = new HashMap<String, ValueExpression>(8);                
                m_bindings.put(name, binding);
            }
            else if (value == null || argType.isAssignableFrom(valueType))
            {
                if (m_properties == null)
                    m_properties = new ArrayList<Property>(16); 
                
                m_properties.add(new Property(setter, new Object[] { value }, null));
            }
            else
            {
                Object convertedValue = convertToType(valueType, value, argType);                
                if (convertedValue != null)
                {
                    if (m_properties == null)
                        m_properties = new ArrayList<Property>(16); 
                    
                    m_properties.add(new Property(setter, new Object[] { convertedValue }, null));
                }
            }            
        }
    }
    
    
    /**
     * Adds the attribute with the given name and value.
     * 
     * @param name The name of the attribute.
     * @param value The value of the attribute.
     */
    public void addAttribute(Object name, Object value)
    {
        if (m_attributes == null)
            m_attributes = new HashMap<Object, Object>(16);
        m_attributes.put(name, value);
    }


    
    /**
     * Returns the class of the objects this builder builds.
     * 
     * @param ctx <code>FacesContext</code> instance.
     */
    protected abstract Class<?> getClassToBuild(FacesContext ctx);
    
    
    /**
     * Returns method binding argument types for the given property name. This method is
     * useful for returning correct method signature for View Handler's "predefined" method bindings.
     * 
     * @param propertyName Property name
     */
    protected Class<?>[] getMethodBindingArgTypes(String propertyName)
    {
        Class<?>[] methodArgs = NO_ARGS;
        if (propertyName.equals("valueChangeListener"))
        {
            methodArgs = new Class[1];
            methodArgs[0] = ValueChangeEvent.class;
        }
        else if (propertyName.equals("actionListener"))
        {
            methodArgs = new Class[1];
            methodArgs[0] = ActionEvent.class;            
        }   
        return methodArgs;
    }
    
    
    /**
     * Determines whether the given value is an EL-expression.
     *  
     * @param o The value of the given attribute.
     * @return <code>True</code> if the given value is an EL-expression, otherwise <code>False</code>.
     */
    protected boolean isExpression(Object o)
    {
        return o instanceof String && ((String)o).indexOf("#{") != -1; 
    }
    
    
    /**
     * Sets the available properties to the given object.
     * 
     * @param ctx <code>FacesContext</code> instance.
     * @param o The given object.
     * 
     * @throws Exception If an error occurs during the execution.
     */
    protected void setProperties(FacesContext ctx, Object o)
            throws Exception
    {
        IBindingExpressionReWriter berw = getBindingExpressionReWriter();       
        if (m_properties != null)
        {
            for (int i = 0; i < m_properties.size(); i++)
            {
                Property property = m_properties.get(i);
                
                Object[] params = null;
                
                if (berw != null)
                {
                    if (property.value[0] instanceof MethodBinding)
                    {
                        Class<?>[] expectedArgs = property.expectedArgs;
                        if (expectedArgs == null)
                            expectedArgs = NO_ARGS;
                        params = new Object[] { 
                                berw.rewriteMethodBinding((MethodBinding)property.value[0], 
                                        expectedArgs) 
                        };
                    }
                    else if (property.value[0] instanceof MethodExpression)
                    {
                        Class<?>[] expectedArgs = property.expectedArgs;
                        if (expectedArgs == null)
                            expectedArgs = NO_ARGS;
                        params = new Object[] { 
                                berw.rewriteMethodBinding((MethodExpression)property.value[0], 
                                        expectedArgs) 
                        };
                    }
                    else if (property.value[0] instanceof ValueBinding)
                    {
                        params = new Object[] { 
                                berw.rewriteValueBinding((ValueBinding)property.value[0]) 
                        };
                    }
                    else if (property.value[0] instanceof ValueExpression)
                    {
                        params = new Object[] { 
                                berw.rewriteValueBinding((ValueExpression)property.value[0]) 
                        };
                    }
                    else
                    {
                        params = property.value;
                    }
                }
                else
                {
                    params = property.value;
                }
                
                property.setter.invoke(o, params);
            }
        }
        
        if (m_bindings != null)
        {
            if (o instanceof UIComponent)
            {
                UIComponent component = (UIComponent)o;

                Iterator<Map.Entry<String, ValueExpression>> i = m_bindings.entrySet().iterator();
                while (i.hasNext())
                {
                    Map.Entry<String, ValueExpression> entry = i.next();
                    
                    String name = entry.getKey();
                    ValueExpression binding = entry.getValue();
                    
                    // Rewrite binding
                    if (berw != null)
                    {
                        component.setValueExpression(name, 
                                berw.rewriteValueBinding(binding));
                    }
                    else
                        component.setValueExpression(name, binding);
                }
            }
            else
            {
                Iterator<Map.Entry<String, ValueExpression>> i = m_bindings.entrySet().iterator();
                while (i.hasNext())
                {
                    Map.Entry<String, ValueExpression> entry = i.next();
                    
                    String name = entry.getKey();
                    ValueExpression binding = entry.getValue();
                    
                    // Rewrite binding
                    if (berw != null)
                    {
                        binding = berw.rewriteValueBinding(binding);
                    }
                    
                    Object value = binding.getValue(ctx.getELContext());
                    
        	    	Object descriptor = this.getPropertyDescriptor(ctx, name);

        	    	if (descriptor instanceof PropertyDescriptor)
        	    		setProperty(ctx, o, (PropertyDescriptor)descriptor, value);
        	    	else if (descriptor instanceof List)
        	    	{
        	    		List list = (List)descriptor;

        	    		for (int j = 0; j < list.size(); j++)
        	    		{
        	    			setProperty(ctx, o, (PropertyDescriptor)list.get(j), value);
        	    		}
        	    	}       	    	      	    	
                }                
            }
        }        
    }
    
    
    protected void setProperty(FacesContext ctx, Object o, PropertyDescriptor descriptor, Object value)
        throws Exception
    {
		Method setter = descriptor.getWriteMethod();
		if (setter != null && setter.getParameterTypes().length == 1)
		{
			Class<?> argType = setter.getParameterTypes()[0];
			Class<?> valueType = (value != null ? value.getClass() : null);

			if (value != null || argType.isPrimitive() == false)
			{    		
				if (value == null || argType.isAssignableFrom(valueType))
				{
					setter.invoke(o, value);
				}
				else
				{
					Object convertedValue = convertToType(valueType, value, argType);                
					if (convertedValue != null)
					{
						setter.invoke(o, convertedValue);

					}
				}
			}
		}
    }
    
    
    
    /**
     * Gets property descriptor by given property name from internal cache or use introspection to obtain it.
     * 
     * @param ctx <code>FacesContext</code> instance.
     * @param property
     *            The property name.
     * @return Returns the property descriptor, a list of descriptors sharing the name,
     *         or <code>null</code> if no property descriptor exists.
     * @throws FacesException
     *             If the class to build could not be introspected.
     */
    protected Object getPropertyDescriptor(FacesContext ctx, String property)
        throws FacesException
    {
        if (m_propertyDescriptors == null)
        {
            BeanInfo beanInfo = null;
            
            try
            {
                beanInfo = Introspector.getBeanInfo(getClassToBuild(ctx));
            }
            catch (Exception e)
            {
                throw new FacesException(e);
            }
            
            PropertyDescriptor[] descriptors = beanInfo.getPropertyDescriptors();


            m_propertyDescriptors = new HashMap<String, Object>(descriptors.length * 2);
            for (int i = 0; i < descriptors.length; i++)
            {
            	String name = descriptors[i].getName();
            	Object existing = m_propertyDescriptors.get(name);
            	if (existing instanceof PropertyDescriptor)
            	{
            		List<PropertyDescriptor> list = new ArrayList<PropertyDescriptor>(4);
            		list.add((PropertyDescriptor)existing);
            		list.add(descriptors[i]);
            		m_propertyDescriptors.put(name, list);
            	}
            	else if (existing instanceof List)
            	{
            		List list = (List)existing;
            		list.add(descriptors[i]);
            	}
            	else
            	{
            		m_propertyDescriptors.put(name, descriptors[i]);
            	}
            }
        }
        
        return m_propertyDescriptors.get(property);
    }    

    
    /**
     * Converts the given object to the given type according to the value of the type.
     * 
     * @param originalType The type of the original value.
     * @param originalValue The value which should be converted.
     * @param convertedType The desired type of the object.
     * @return The converted object, if no proper conversion exists will return <code>null</code>.
     * 
     * @throws Exception In case of an error during the conversion. 
     */
    protected Object convertToType(Class<?> originalType, Object originalValue, Class<?> convertedType)
        throws Exception
    {
        Object convertedValue = null;
        
        String stringValue = originalValue != null ? originalValue.toString() : null;

        if (convertedType == Boolean.class || convertedType == Boolean.TYPE)
        {
            convertedValue = stringValue.equalsIgnoreCase("true") ? Boolean.TRUE : Boolean.FALSE;
        }
        else if (convertedType == Byte.class || convertedType == Byte.TYPE)
        {
            convertedValue = new Byte(stringValue);
        }        
        else if (convertedType == Character.class || convertedType == Character.TYPE)
        {
            convertedValue = stringValue.length() > 0 ? new Character(stringValue.charAt(0)) : new Character('\u0000');
        }
        else if (convertedType == Integer.class || convertedType == Integer.TYPE)
        {
            convertedValue = stringValue.length() > 0 ? new Integer(stringValue) : new Integer(0);
        }
        else if (convertedType == Long.class || convertedType == Long.TYPE)
        {
            convertedValue = stringValue.length() > 0 ? new Long(stringValue) : new Long(0);
        }
        else if (convertedType == Float.class || convertedType == Float.TYPE)
        {
            convertedValue = stringValue.length() > 0 ? new Float(stringValue) : new Float(0);
        }        
        else if (convertedType == Double.class || convertedType == Double.TYPE)
        {
            convertedValue = stringValue.length() > 0 ? new Double(stringValue) : new Double(0);
        }
        else if (convertedType == Collection.class || convertedType == List.class)
        {
            convertedValue = ListTools.stringToList(stringValue);
        }
        else if (convertedType == Set.class)
        {
            convertedValue = new LinkedHashSet<Object>(ListTools.stringToList(stringValue));
        }
        else if (convertedType == Iterator.class)
        {
            convertedValue = ListTools.stringToList(stringValue).iterator();
        }
        else if (convertedType == Enumeration.class)
        {
            convertedValue = Collections.enumeration(ListTools.stringToList(stringValue));
        }
        else if (convertedType == Map.class)
        {
            convertedValue = ListTools.stringToMap(stringValue);
        }
        else
        {
            Constructor<?> constructor = null;
            try
            {
                constructor = convertedType.getConstructor(new Class[] { String.class }); 
            }
            catch(Exception e) {}
            
            if (constructor != null)
            {
                convertedValue = constructor.newInstance(new Object[] { stringValue });
            }
        }
        
        return convertedValue;
    }
    
    
    
    
    /**
     * The class Property represents a setter method with the arguments to pass to it
     * and, for method bindings, the expected method argument types.
     */
    protected class Property
    {
        public Method setter = null;
        
        public Object[] value = null;

        public Class<?>[] expectedArgs = null;
        
        
        public Property()
        {
        }
        
        public Property(Method setter, Object[] value, Class<?>[] expectedArgs)
        {
            this.setter = setter;
            this.value = value;
            this.expectedArgs = expectedArgs;
        }
    }    
}
