/*
 * Loads a java.util.Properties set from a classpath resource and answers lookups from it.
 * Subclasses call setProperties, or the path constructor, before any getter, because the getters
 * use the loaded object. put changes only the in-memory values until save writes them all back.
 */
package com.ks.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

/**
 * java.util Property 相關
 *
 */
public abstract class KsAbstractProperties{
	private Properties properties;
	protected KsAbstractProperties() {}
	protected KsAbstractProperties(String path) throws IOException{
		this();
		setProperties(path);
	}
	protected final void setProperties(String path) throws IOException {
		InputStream inputStream = null;
		try {
			// A new Properties object replaces the old one before loading, so a failed load leaves
			// an empty set.
			properties = new Properties();
			inputStream = getClass().getResourceAsStream(path);
			properties.load(inputStream);
		} finally {
			// The stream is closed even when load throws.
			if( inputStream != null ){
				inputStream.close();
			}
		}
	}
	
	
	public String getProperty(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }
	
	public String getProperty(String key) {
		String value = properties.getProperty(key);
		return value;
	}
	
	public Enumeration<?> propertyNames() {
		return properties.propertyNames();
	}
	
	//單一鍵相同的值利用逗號隔開。
	public List<String> getPropertys( String key ){
		List<String> list = new ArrayList<String>();
		// Example: "a,b, c" gives ["a", "b", " c"]. The parts are not trimmed, and Arrays.asList
		// returns a fixed-size list. A missing key gives an empty ArrayList.
		String value = properties.getProperty(key);
		if( value == null ){
			return list;
		}
		String[] parts = value.split(",");
	    list = Arrays.asList( parts );
		return list;
	}
	
	/**
	 * 重設key value
	 * @param key
	 * @param value
	 */
	public void put(String key , String value){
		properties.put(key, value);
	}
	
	/**
	 * 儲存key value
	 * @param filePath
	 * @param comments
	 * @throws IOException 
	 */
	public void save(String filePath, String comments) throws IOException{
		// The file is found through the classpath resource URL, so filePath must already exist
		// there.
		OutputStream out = new FileOutputStream(this.getClass().getResource(filePath).getPath());
		try {
			properties.store(out, comments);
		} finally {
			out.close();
		}
	}
}
