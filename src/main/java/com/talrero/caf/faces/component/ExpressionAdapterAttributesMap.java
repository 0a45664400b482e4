/*
 * Wraps an attribute map so that legacy ValueBinding and MethodBinding values put under listed old
 * names are adapted to ValueExpression or MethodExpression and stored under the mapped new name
 * instead. put, putIfAbsent and putAll apply this translation, and other operations go to the
 * wrapped map through MapWrapper. A key is renamed only when the value has the matching legacy
 * type and the relevant key map is non-null and contains that key; every other entry is stored
 * unchanged under its own key.
 */
package com.talrero.caf.faces.component;

import com.sun.faces.application.MethodExpressionMethodBindingAdapter;
import com.sun.faces.application.ValueExpressionValueBindingAdapter;
import com.talrero.caf.common.collections.MapWrapper;

import java.util.HashMap;
import java.util.Map;

import javax.faces.el.MethodBinding;
import javax.faces.el.ValueBinding;

/**
 * Extension to the Component Attributes map that will automatically
 * convert MethodBindings to EL MethodExpressions for certain
 * attributes when added.
 *
 */
public class ExpressionAdapterAttributesMap extends MapWrapper<String, Object>
{
   /**
    * Both maps go from old attribute name to new name, and either may be null, which turns off
    * that kind of conversion.
    */
   private Map<String, String> valueExpressionKeys = null;
   private Map<String, String> actionExpressionKeys = null;

   /**
    *
    * @param attributes a map containing the existing attributes
    * @param valueExpressionKeys oldName:newValueExpressionSupportedName
    * @param actionExpressionKeys oldName:newActionExpressionSupportedName
    */
   public ExpressionAdapterAttributesMap( Map<String, Object> attributes,
                                          Map<String, String> valueExpressionKeys,
                                          Map<String, String> actionExpressionKeys )
   {
      super( attributes );
      this.valueExpressionKeys = valueExpressionKeys;
      this.actionExpressionKeys = actionExpressionKeys;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public Object putIfAbsent( String key, Object value )
   {
      Object oldValue = null;
      // convert MethodBinding to MethodExpression
      if ( value instanceof ValueBinding )
      {
         // A ValueBinding under a key that is not listed is stored as is under its original key.
         if ( ( valueExpressionKeys != null ) && valueExpressionKeys.containsKey( key ) )
         {
            key = valueExpressionKeys.get( key );
            value = new ValueExpressionValueBindingAdapter( (ValueBinding) value );
         }
      }
      else if ( value instanceof MethodBinding )
      {
         if ( ( actionExpressionKeys != null ) && actionExpressionKeys.containsKey( key ) )
         {
            // Example: with applyButtonAction mapped to applyButtonActionExpression, putting a
            // MethodBinding under applyButtonAction writes an adapter under
            // applyButtonActionExpression, and nothing is written under applyButtonAction.
            key = actionExpressionKeys.get( key );
            value = new MethodExpressionMethodBindingAdapter( (MethodBinding) value );
         }
      }
      // Absence is checked under the translated key, so an existing entry under the new name
      // blocks the write.
      oldValue = super.putIfAbsent( key, value );
      return oldValue;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public Object put( String key, Object value )
   {
      Object oldValue = null;
      // convert MethodBinding to MethodExpression
      if ( value instanceof ValueBinding )
      {
         if ( ( valueExpressionKeys != null ) && valueExpressionKeys.containsKey( key ) )
         {
            key = valueExpressionKeys.get( key );
            value = new ValueExpressionValueBindingAdapter( (ValueBinding) value );
         }
      }
      else if ( value instanceof MethodBinding )
      {
         if ( ( actionExpressionKeys != null ) && actionExpressionKeys.containsKey( key ) )
         {
            key = actionExpressionKeys.get( key );
            value = new MethodExpressionMethodBindingAdapter( (MethodBinding) value );
         }
      }
      // The returned previous value is the one held under the translated key, not under the key
      // the caller passed.
      oldValue = super.put( key, value );
      return oldValue;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void putAll( Map<? extends String, ? extends Object> map )
   {
      // The copy is made only when at least one entry needs converting, so the caller's map is
      // never changed and a map with nothing to convert goes straight through.
      Map<String, Object> modifiedMap = null;
      if ( valueExpressionKeys != null  )
      {
         for ( String key : valueExpressionKeys.keySet() )
         {
            if ( map.containsKey( key ) )
            {
               Object value = map.get( key );
               if ( value instanceof ValueBinding )
               {
                  value = new ValueExpressionValueBindingAdapter( (ValueBinding)value );
                  if ( modifiedMap == null )
                  {
                      modifiedMap = new HashMap<String, Object>( map );
                  }
                  // The old key is dropped so that only the new name is stored; if the map already
                  // held the new name as well, the converted value overwrites it.
                  modifiedMap.remove( key );
                  key = valueExpressionKeys.get( key );
                  modifiedMap.put( key, value );
               }
            }
         }
      }
      if ( actionExpressionKeys != null )
      {
         for ( String key : actionExpressionKeys.keySet() )
         {
            if ( map.containsKey( key ) )
            {
               Object value = map.get( key );
               if ( value instanceof MethodBinding )
               {
                  value = new MethodExpressionMethodBindingAdapter(
                          (MethodBinding) value );
                  if ( modifiedMap == null )
                  {
                     modifiedMap = new HashMap<String, Object>( map );
                  }
                  modifiedMap.remove( key );
                  key = actionExpressionKeys.get( key );
                  modifiedMap.put( key, value );
               }
            }
         }
      }
      // Example: {applyButtonAction: binding, x: 1} is stored as {x: 1,
      // applyButtonActionExpression: adapter}.
      if ( modifiedMap != null )
      {
         super.putAll( modifiedMap );
      }
      else
      {
         super.putAll( map );
      }
   }
}
