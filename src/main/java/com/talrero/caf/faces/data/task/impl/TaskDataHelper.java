/*
 * Converts task data between IData documents and nested Maps, recursing into nested documents and
 * arrays of them, and hands object-to-map cloning to ObjectUtil. Two helpers change such maps in
 * place: one records each map's key order under __fieldsOrder, and the other strips __class
 * entries. When a map is turned back into IData, a byte array stored under a key ending in _serial
 * is deserialized and stored under the key without that suffix.
 */
package com.talrero.caf.faces.data.task.impl;

import com.talrero.caf.common.ObjectUtil;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class TaskDataHelper {
    
    /**
     * Suffix that marks a key whose byte[] value holds a serialized object; see mapToIData.
     */
    public static final String SERIAL_OBJECT_KEY = "_serial";
    
    public static final int    MAX_ARRAY_DIFF_ELEMENTS       = 3;
    
    public static Object cloneObjectToMap( Object object, String[] properties ) throws Exception
    {
        return ObjectUtil.cloneObjectToMap( object, properties );
    }


    public static void addMapOrder(Map<String, Object> object) {
        if (object != null) {
            Iterator<Map.Entry<String, Object>> it = object.entrySet().iterator();
            // The array is sized before the order entry is added, so __fieldsOrder never lists
            // itself. It is put only after the loop because adding an entry during iteration would
            // break the iterator.
            String[] order = new String[object.size()];
            int i =0;
            // For each element in the map, proceed
            while (it.hasNext()) {
                // Get element
                Map.Entry<String, Object> entry = it.next();
                order[i++] = entry.getKey();
                // Nested maps and map arrays get their own __fieldsOrder, recorded depth-first.
                if(entry.getValue() instanceof Map<?, ?>)
                    addMapOrder((Map) entry.getValue());
                if (entry.getValue() instanceof Map<?, ?>[]) {
                    Map<String, Object>[] objectsList=(Map<String, Object>[])entry.getValue();
                    for(Map<String, Object> obj : objectsList)
                        addMapOrder(obj);
                }
            }
            object.put("__fieldsOrder", order);
        }
    }

    public static void cleanObjectMap(Map<String, Object> object){
        if (object != null) {
            Iterator<Map.Entry<String, Object>> it = object.entrySet().iterator();
            // For each element in the map, proceed
            while (it.hasNext()) {
                // Get element
                Map.Entry<String, Object> entry = it.next();
                // Removal goes through the iterator, the only way to drop an entry mid-iteration
                // without a ConcurrentModificationException.
                if("__class".equals(entry.getKey()))
                    it.remove();
                if(entry.getValue() instanceof Map<?, ?>)
                    cleanObjectMap((Map) entry.getValue());
                if (entry.getValue() instanceof Map<?, ?>[]) {
                    Map<String, Object>[] objectsList=(Map<String, Object>[])entry.getValue();
                    for(Map<String, Object> obj : objectsList)
                        cleanObjectMap(obj);
                }
            }
        }
    }
    
    public static Object cloneObjectFromMap( Map<String, Object> map, Class<?> objectClass, String[] properties ) throws Exception
    {
        return ObjectUtil.cloneObjectFromMap( map, objectClass, properties, true );
    }
    
    public static Map<String, Object> iDataToMap( IData data ) throws Exception
    {
        if( data == null )
            return null;
        
        // Hashtable rejects null values, hence the null check before each put; keys with null
        // values are simply left out.
        Map<String, Object> result = new Hashtable<String, Object>();
        
        IDataCursor cur = data.getCursor();
        
        while( cur.next() ) {
            String key = cur.getKey();
            Object value = cur.getValue();
            
            if( value instanceof IData )
                value = iDataToMap( (IData) value );
        
            if( value instanceof IData[] ) {
                IData[] dataArray = (IData[]) value;
                // Each IData element becomes a Hashtable in a new array of the same length; a null
                // element stays null because iDataToMap returns null for it.
                Map<String, Object>[] array = new Hashtable[dataArray.length];
                for( int i=0; i<dataArray.length; i++ )
                    array[i] = iDataToMap( dataArray[i] );
                
                value = array;
            }
            
            if( value != null )
                result.put( key, value );
        }
        return result;
    }
    
    public static IData mapToIData( Map<String, Object> map ) throws Exception
    {
        IData data = IDataFactory.create();
        
        // A null map yields an empty IData rather than null, unlike iDataToMap, which returns null
        // for null input.
        if( map == null )
            return data;
        
        IDataCursor cur = data.getCursor();
        
        try {
            Iterator<Map.Entry<String, Object>> it = map.entrySet().iterator();
            
            while( it.hasNext() ) {
                Map.Entry<String, Object> entry = it.next();
                String key = entry.getKey();
                Object value = entry.getValue();
                
                if( value instanceof Map<?, ?> )
                    value = mapToIData( (Map) value );
                else if( value instanceof Map<?, ?>[] ) {
                    Map<String, Object>[] mapArray = (Map<String, Object>[]) value;
                    IData[] arr = new IData[mapArray.length];
                    for( int i=0; i<mapArray.length; i++ )
                        arr[i] = mapToIData(mapArray[i]);
                    
                    value = arr;
                }
                
                // serialized objects are stored as bytes under "<name>_serial"
                if( key.endsWith( SERIAL_OBJECT_KEY ) && value instanceof byte[] ) {
                    ByteArrayInputStream bais = new ByteArrayInputStream((byte[])value);
                    value = ObjectUtil.load(bais, Thread.currentThread().getContextClassLoader());
                    key = key.substring( 0, key.length()-SERIAL_OBJECT_KEY.length() );
                }
                
                if( value != null )
                    cur.insertAfter(key, value);
            }
        }
        finally {
            // The cursor is released in finally even when a nested conversion or deserialization
            // throws.
            cur.destroy();
        }
        return data;
    }
}
