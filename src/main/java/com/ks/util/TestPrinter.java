/*
 * A manual check that empties each message list held in a concurrent map after copying its
 * entries. It then silently prints a PDF file through PDFBox's command-line print tool.
 */
package com.ks.util;

import com.ks.tcp.MessageInfo;

import java.awt.print.PrinterException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.pdfbox.tools.PrintPDF;

public class TestPrinter {
	public static void main(String[] args) {
       try {
    	   ConcurrentHashMap<String, List<MessageInfo>> msgHt = new  ConcurrentHashMap<String, List<MessageInfo>> ();
    	   List<MessageInfo> list = new ArrayList<MessageInfo>();
    	   MessageInfo t = new MessageInfo();
    	   t.setId(1);
    	   t.setScheduleTime(System.currentTimeMillis());
    	   list.add(t);
    	   MessageInfo t2 = new MessageInfo();
    	   t2.setId(2);
    	   t2.setIntvTime(5);
    	   list.add(t2);
    	   MessageInfo t3 = new MessageInfo();
    	   t3.setId(3);
    	   list.add(t3);
    	   msgHt.put("192", list);
    	   
    	   for(String key : msgHt.keySet()){
    		   List<MessageInfo> list2 = new ArrayList<MessageInfo>();
    		  List<MessageInfo> msgLst = msgHt.get(key);

    		   for(int i=0;i< msgLst.size();i++){
    			   list2.add(msgLst.get(i));
    		   }
    		   // Removing index 0 once per copied element empties msgLst. With the three messages
    		   // here, three removals leave it empty while list2 still holds all three.
    		   for(int i=0;i<list2.size();i++){
    			   msgLst.remove(0);
    		   }
    		   
    	   }
    	   
    	   // The arguments ask for printing with no dialog to a printer chosen by name. Failures
    	   // are only reported as stack traces by the catch blocks below.
    	   PrintPDF.main(
               new String[] { 
            		   "-silentPrint",
            		   "-printerName",
            		   "ZDesigner GX420d 192",
            		   "C:\\lastmileLable1.pdf"
            		   });
    	   
       }catch (PrinterException e) {
		e.printStackTrace();
	} catch (IOException e) {
		e.printStackTrace();
	}

}
}
