/*
 * Runs the sample main classes TestPdf and TestPrinter, each in its own JVM with the test's
 * temporary folder as its working directory. The drive-letter paths they use then resolve inside
 * that folder. The test builds the input form with iText, puts a font where TestPdf looks for one,
 * and checks TestPdf's output with PDFBox. For TestPrinter, it watches the printer's output folder
 * for a new PDF.
 */
package com.ks.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.TextField;

/**
 * TestPdf and TestPrinter started as the README starts them, each in a folder of its own.
 */
class PdfProgramsTest {

	@TempDir
	Path dir;

	/** A PDF form with the text field "barcode". */
	static void form(File file) throws Exception {
		// Closing the document is what writes the file.
		Document d = new Document();
		PdfWriter w = PdfWriter.getInstance(d, new FileOutputStream(file));
		d.open();
		d.add(new Paragraph("barcode form"));
		// The field named barcode is added to the page as a form annotation.
		w.addAnnotation(new TextField(w, new Rectangle(100, 600, 400, 640), "barcode").getTextField());
		d.close();
	}

	int run(String mainClass) throws Exception {
		// Uses the java launcher of the running JVM and the same class path, so the child sees the
		// compiled classes and libraries.
		String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
		Process p = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), mainClass)
				.directory(dir.toFile()).inheritIO().start();
		return p.waitFor();
	}

	static String text(File pdf) throws Exception {
		try (PDDocument doc = PDDocument.load(pdf)) {
			return new PDFTextStripper().getText(doc);
		}
	}

	@Test
	void testPdfFillsTheFormAndDrawsTheBarcode() throws Exception {
		// The backslashes are not separators on this file system, so the whole string is one file
		// name inside the folder.
		form(dir.resolve("D:\\doc\\示例集团\\工作\\barcode.pdf").toFile());
		// Forward slashes are separators, so this creates three nested folders.
		Path fonts = Files.createDirectories(dir.resolve("C:/WINDOWS/Fonts"));
		// A CJK font from the host is copied in under the name the program expects.
		Files.copy(Paths.get("/usr/share/fonts/truetype/wqy/wqy-zenhei.ttc"), fonts.resolve("simsun.ttc"));
		assertEquals(0, run("com.ks.util.TestPdf"));

		File bar1 = dir.resolve("D:\\bar1.pdf").toFile();
		assertTrue(text(bar1).contains("1234567890123"));
		try (PDDocument doc = PDDocument.load(bar1)) {
			PDAcroForm acroForm = doc.getDocumentCatalog().getAcroForm();
			// Either no AcroForm or an empty one means the form was flattened.
			assertTrue(acroForm == null || acroForm.getFields().isEmpty());
		}
		File barcode = dir.resolve("D:\\aaabbbccc.pdf").toFile();
		try (PDDocument doc = PDDocument.load(barcode)) {
			assertEquals(1, doc.getNumberOfPages());
		}
		assertTrue(text(barcode).contains("B201711221930"));
	}

	@Test
	void testPrinterReachesTheDefaultPrinter() throws Exception {
		form(dir.resolve("C:\\lastmileLable1.pdf").toFile());
		// cups-pdf, the default printer here, writes each job into ~/PDF
		File out = new File(System.getProperty("user.home"), "PDF");
		// The existing names are recorded so that only a new file counts.
		Set<String> before = new HashSet<String>();
		String[] names = out.list();
		if (names != null) for (String n : names) before.add(n);
		assertEquals(0, run("com.ks.util.TestPrinter"));
		// Polls every 200 ms for up to 30 s, because the job's file may appear after the process
		// has exited.
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			names = out.list();
			if (names != null) for (String n : names) if (!before.contains(n) && n.endsWith(".pdf")) return;
			Thread.sleep(200);
		}
		throw new AssertionError("no new PDF in " + out);
	}
}
