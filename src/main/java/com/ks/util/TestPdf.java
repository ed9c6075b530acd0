/*
 * A manual scratch program run from main, with each step running in order and sharing only local
 * variables. It prints a shifted date and a hex conversion, then lists every print service's
 * attributes and state. Next it fills and flattens one form field of an existing PDF and saves the
 * result. Last, it writes a new PDF holding a Code 128 barcode image. Because main declares throws
 * Exception, any failure stops every later step.
 */
package com.ks.util;

import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.Barcode128;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfWriter;

import java.awt.print.PrinterJob;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.Attribute;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.attribute.standard.PrinterState;
import javax.print.attribute.standard.PrinterStateReasons;

public class TestPdf {
	public static void main(String[] args) throws Exception {
		System.out.println(KsDateUtils.dateAdd(new Date(), -10,Calendar.SECOND));
		System.out.println(KsConvert.hexStringToBinary("0102030a"));
		
		
	      DocFlavor myFormat = DocFlavor.INPUT_STREAM.AUTOSENSE;
	      HashPrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();
	      PrintService defaultService = PrintServiceLookup.lookupDefaultPrintService();
	      PrintService[] services = PrinterJob.lookupPrintServices();
	      
	      for(PrintService ps : services){
	     	 PrintServiceAttributeSet prnAttr =ps.getAttributes();
	     	 for(Attribute attr : prnAttr.toArray() ){
	     		 System.out.println(attr.getName());
	     	 }
	     	 //获取打印机的当前状态相关属性。使用@link的getAttributes()方法也是发现属性的可获取方式，事实上getAttribute方法更为有效。    
	        PrinterState prnState = ps.getAttribute(PrinterState.class);  
	        //返回可获取的属性，这些属性描述了打印机的状态      
	        PrinterStateReasons pr = ps.getAttribute(PrinterStateReasons.class);  
	        // getAttribute returns null when a service does not report PrinterState, so this can
	        // print null.
	        System.out.println(prnState);
	      
	      }
	      
	      
	      // A HashSet keeps no insertion order, but contains still finds "3" among the three
	      // entries, so "3" is printed.
	      Set< String > clientId = new HashSet<String>();
	      clientId.add("1");
	      clientId.add("3");
	      clientId.add("2");
	      if(clientId.contains("3")){
	    	  System.out.println("3");
	      }
	      PdfReader reader = new PdfReader("D:\\doc\\示例集团\\工作\\barcode.pdf");
	      ByteArrayOutputStream bos = new ByteArrayOutputStream();
	      // The stamper writes the changed PDF into the in-memory buffer bos, and the bytes are
	      // complete only after ps.close().
	      PdfStamper ps = new PdfStamper(reader, bos);
	      // The font is loaded with IDENTITY_H encoding and not embedded, then given to the form
	      // as a substitution font so that field text outside the form's own fonts can be drawn.
	      BaseFont bf = BaseFont.createFont("C:/WINDOWS/Fonts/simsun.ttc,1" , BaseFont.IDENTITY_H , false);  
	      ArrayList<BaseFont> fontList = new ArrayList<BaseFont>();
	      fontList.add(bf);  
	      AcroFields s = ps.getAcroFields();
	      s.setSubstitutionFonts(fontList);  
	      s.setField("barcode","1234567890123");
	      // Flattening turns the filled fields into fixed page content, so the barcode field can
	      // no longer be edited in the output.
	      ps.setFormFlattening(true);  
	      ps.close();  
	      

	      
	      
	      
	       // This must follow ps.close(); written earlier, the buffer would hold an incomplete
	       // PDF.
	       FileOutputStream fos = new FileOutputStream("D:\\bar1.pdf");  
		     fos.write(bos.toByteArray());  
		     fos.close();
		     
		     Ticket ticket  = new Ticket();
		     ticket.setTicketId("2017112214000");
		     ticket.setTicketCreateTime("2017年11月22日");
		     ticket.setTicketCompany("示例集团");
		     ticket.setSysName("大包号测试系统");
		     ticket.setMoneyLittle("50,000.00");
		     ticket.setMoneyBig("伍万元整");
		     ticket.setAccountCompany("中国银行");
		     ticket.setBedNumber("500");
		     ticket.setUsername("demo_user");
		     ticket.setPassword("PASSWORD_PLACEHOLDER");
		     
		     
		     Document document = new Document();
		     
			 FileOutputStream out= new FileOutputStream("D:\\aaabbbccc.pdf");
			 document.open();
			 PdfWriter pf = PdfWriter.getInstance(document, out);
			 document.open();
			 String myString="B201711221930";
			 Barcode128 code128 = new Barcode128();
			 code128.setCode(myString.trim());
			 code128.setCodeType(12); 
			 // Passing null for both colors leaves the bars and text in the default color. The
			 // barcode is drawn into a template on the writer's direct content and wrapped as an
			 // Image.
			 Image code128Image = code128.createImageWithBarcode(pf.getDirectContent(),null,null);
			 // The position is in points from the page's lower left corner, and scalePercent(125)
			 // enlarges the image to one and a quarter times its size.
			 code128Image.setAbsolutePosition(10, 80);
			 code128Image.scalePercent(125);
			       document.add(code128Image);
			       
			    // Closing the document writes the page and ends the PDF file.
			    document.close();     
			 
			 
	}
}
