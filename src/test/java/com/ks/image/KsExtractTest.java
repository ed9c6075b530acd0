/*
 * Tests KsExtract.cropImage on synthetic scans in a temporary folder. scan draws filled black
 * boxes on a white 5000x3800 grayscale image and saves it. extract points both the source and
 * output folders at that same folder. Each test checks the returned count and which files appear,
 * covering three cases: cropping to the boxes that pass, keeping a colour scan in colour, and
 * writing no file when no box passes.
 */
package com.ks.image;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

class KsExtractTest {

	@TempDir
	Path dir;

	/** A white 5000x3800 grayscale scan with black boxes {x, y, width, height}. */
	String scan(String name, int[]... boxes) {
		// The OpenCV native library must be loaded before the first Mat is created.
		System.loadLibrary(Core.NATIVE_LIBRARY_NAME);
		Mat m = new Mat(3800, 5000, CvType.CV_8UC1, new Scalar(255));
		for (int[] b : boxes) {
			// The corner points are inclusive and a thickness of -1 fills the shape. A box {1600,
			// 300, 400, 300} therefore blacks out exactly x 1600 to 1999 and y 300 to 599.
			Imgproc.rectangle(m, new Point(b[0], b[1]), new Point(b[0] + b[2] - 1, b[1] + b[3] - 1), new Scalar(0), -1);
		}
		Imgcodecs.imwrite(dir.resolve(name).toString(), m);
		m.release();
		return name;
	}

	KsExtract extract() {
		KsExtract e = new KsExtract();
		e.setFolderSrc(dir + "/");
		e.setFolderOutput(dir + "/");
		return e;
	}

	@Test
	void cropsToTheUnionOfTheShapesThatPass() {
		KsExtract e = extract();
		e.setPrefix("p_");
		e.setSuffix("_s");
		String name = scan("a.b.jpg", new int[] { 1600, 300, 400, 300 }, new int[] { 2500, 1000, 600, 800 },
				new int[] { 100, 1000, 500, 400 }, // left of minX
				new int[] { 3000, 2500, 50, 50 }); // too small
		assertEquals(1, e.cropImage(name));
		// The prefix goes in front of the name and the suffix goes before the first dot. So
		// "a.b.jpg" becomes "p_a_s.b.jpg", not "p_a.b_s.jpg".
		File out = dir.resolve("p_a_s.b.jpg").toFile();
		assertTrue(out.exists());
		Mat crop = Imgcodecs.imread(out.getPath(), Imgcodecs.IMREAD_GRAYSCALE);
		// x 1600 to 3100, y 300 to 1800, with the one-pixel border the contour traces around each box
		assertEquals(1502, crop.width(), 2);
		assertEquals(1502, crop.height(), 2);
	}

	@Test
	void cropsAColourScanInColour() {
		String name = scan("colour.jpg", new int[] { 1600, 300, 400, 300 });
		Mat colour = Imgcodecs.imread(dir.resolve(name).toString(), Imgcodecs.IMREAD_COLOR);
		// Re-encodes the grayscale scan as a three-channel file, so the crop must keep three
		// channels.
		Imgcodecs.imwrite(dir.resolve(name).toString(), colour);
		colour.release();
		KsExtract e = extract();
		e.setSuffix("_s");
		assertEquals(1, e.cropImage(name));
		Mat crop = Imgcodecs.imread(dir.resolve("colour_s.jpg").toString(), Imgcodecs.IMREAD_UNCHANGED);
		assertEquals(3, crop.channels());
	}

	@Test
	void nothingPassesNothingWritten() {
		KsExtract e = extract();
		String name = scan("c.jpg", new int[] { 100, 1000, 500, 400 }, new int[] { 3000, 2500, 50, 50 });
		assertEquals(0, e.cropImage(name));
		// Only the input file remains in the folder, which shows no output was written.
		assertEquals(1, dir.toFile().list().length);
	}
}
