/*
 * Runs one crop of a fixed file, printing the time before and after along with the result code;
 * the loop runs once and stops early on a 0 result. unloadAllNativeLibs reads the class loader's
 * private nativeLibraries list by reflection and calls finalize on each entry, printing and
 * swallowing any Throwable.
 */
package com.ks.image;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Vector;

public class TestExtract {

	public static void main(String[] args) {
		System.out.println(System.currentTimeMillis());
		KsExtract e=new KsExtract();
		String src="E:/";
		for(int i=0;i<1;i++){
			e.setFolderSrc(src);
			e.setFolderOutput(src);
			// Input and output share one folder, so the suffix keeps the crop from overwriting the
			// source file.
			e.setSuffix("_s");
			int result = e.cropImage("3378539930143.jpg");
			System.out.println("crop result:" + result);
			if(result==0){
				break;
			}
			System.out.println("count:" + i);
		}
		System.out.println(System.currentTimeMillis());
	}
	
	
	/**
	 * 释放NAtive句柄 , 加锁以防止并发
	 */
	public synchronized static void unloadAllNativeLibs() {
		try {
			ClassLoader classLoader = TestExtract.class.getClassLoader();
			Field field = ClassLoader.class.getDeclaredField("nativeLibraries");
			field.setAccessible(true);
			Vector<Object> libs = (Vector<Object>) field.get(classLoader);
			Iterator<Object> it = libs.iterator();
			while (it.hasNext()) {
				Object object = it.next();
				Method finalize = object.getClass().getDeclaredMethod("finalize");
				finalize.setAccessible(true);
				finalize.invoke(object);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

}
