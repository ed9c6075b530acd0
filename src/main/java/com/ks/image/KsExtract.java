/*
 * Crops a scanned image to the area covered by its larger shapes. cropImage reads a file from
 * folderSrc and turns it into a binary mask with an adaptive threshold. It then finds the
 * contours, keeps those whose area and bounding box fall inside the configured limits, and takes
 * the union of their boxes. That union is cut out and written as a quality-80 JPEG to
 * folderOutput, under a name changed by prefix and suffix. The limits, folders and name parts are
 * plain fields that the setters may change between calls.
 */
package com.ks.image;

import com.ks.util.KsStringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfInt;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

public class KsExtract {

	private String folderSrc="C:/tmp/scanimage/";// 输入文件夹
	/**
	 * Built from the starting folderSrc when the object is created, so a later setFolderSrc does
	 * not move the output folder; both setters are needed to change both folders.
	 */
	private String folderOutput=folderSrc+"output/";// 输出文件夹
	
	/**
	 * All bounds are exclusive: a box passes only if x > minX and x < maxX, and likewise for y,
	 * width and height, so a box lying exactly on a limit is dropped.
	 */
	private int minX = 1400;// 左上角X坐标最小值
	private int maxX = 4800;
	
	private int minY = 140;
	private int maxY = 3600;
	
	private int minWidth = 200; // 宽度
	private int maxWidth = 2500;
	
	private int minHeight = 120;// 高度
	private int maxHeight = 2900;
	
	/**
	 * Compared with contourArea in pixels using a strict test, so a contour of exactly 5000 is
	 * skipped.
	 */
	private int minArea = 5000;//轮廓最小面积
	
	private String prefix;//输出文件的前缀
	private String suffix;
	
	private Logger log=Logger.getLogger(this.getClass());

	/**
	 * Returns 1 when at least one contour passed every filter, and 0 otherwise. Exceptions are
	 * logged rather than thrown, and one raised after a match still returns 1.
	 */
	public int cropImage(String filename) {
		int result = 0;
		Mat image = null, imageA = null, image_roi = null, hierarchy = null;
		MatOfInt params=null;
		try {
			System.loadLibrary(Core.NATIVE_LIBRARY_NAME);

			// ANYDEPTH|ANYCOLOR keeps the file's own depth and channel count; an unreadable file
			// gives an empty Mat rather than null.
			image = Imgcodecs.imread(folderSrc + filename, Imgcodecs.IMREAD_ANYDEPTH | Imgcodecs.IMREAD_ANYCOLOR);

			// The CV_32F type is only a starting value; cvtColor and adaptiveThreshold reallocate
			// this Mat as 8-bit single channel.
			imageA = new Mat(image.size(), CvType.CV_32F);
			// adaptiveThreshold needs an 8-bit single-channel source, so a colour scan is thresholded
			// on its gray copy. Block size 65 must be odd, and 28 is subtracted from each local mean.
			if (image.channels() > 1) Imgproc.cvtColor(image, imageA, Imgproc.COLOR_BGR2GRAY);
			Imgproc.adaptiveThreshold(image.channels() > 1 ? imageA : image, imageA, 255, Imgproc.ADAPTIVE_THRESH_MEAN_C, Imgproc.THRESH_BINARY, 65, 28);

			List<MatOfPoint> contours = new ArrayList<MatOfPoint>();

			hierarchy = new Mat(); // 轮廓的层级信息
			// RETR_LIST returns every outline without nesting, so inner and outer contours are
			// filtered alike, and the hierarchy is never read afterwards.
			Imgproc.findContours(imageA, contours, hierarchy, Imgproc.RETR_LIST, Imgproc.CHAIN_APPROX_SIMPLE);

			// Starts sit at the far edge and ends at 0, so the first passing box sets all four.
			// For example, boxes (1500,200,300,150) and (2000,400,500,300) give a crop from
			// (1500,200) to (2500,700), which is 1000 by 500.
			int startX = image.width(), startY = image.height();
			int endX = 0, endY = 0;
			
			for (int i = 0; i < contours.size(); i++) {
				MatOfPoint point = contours.get(i);
				if(Imgproc.contourArea(point)>minArea){
					Rect rect = Imgproc.boundingRect(point);
					if(rect.x>minX && rect.x<maxX &&
							rect.y>minY && rect.y<maxY && 
							rect.width>minWidth && rect.width<maxWidth && 
							rect.height>minHeight && rect.height<maxHeight){
						if (rect.x < startX)
							startX = rect.x;
						if (rect.y < startY)
							startY = rect.y;

						if (rect.x + rect.width > endX)
							endX = rect.x + rect.width;
						if (rect.y + rect.height > endY)
							endY = rect.y + rect.height;
						
						result = 1;
					}
				}
				// Each contour's native memory is released inside the loop, whether or not the
				// contour passed.
				point.release();
			}
			contours.clear();
			contours = null;
			if (result == 1) {
				// Width and height are at least those of one passing box, so this rectangle is
				// never empty when result is 1.
				Rect rect_Crop = new Rect(startX, startY, endX - startX, endY - startY);
				// submat shares pixels with image, so image must stay alive until the write;
				// finally releases this view before the image.
				image_roi = image.submat(rect_Crop);
				if(KsStringUtils.isNotEmpty(prefix)){
					filename=prefix+filename;
				}
				if(KsStringUtils.isNotEmpty(suffix)){
					// The suffix goes before the first dot of the name after the prefix is added:
					// with suffix "_s", "a.jpg" becomes "a_s.jpg".
					int ext=filename.indexOf(".");
					filename=filename.substring(0, ext)+suffix+filename.substring(ext, filename.length());
				}
				// imwrite picks the format from the output name; the JPEG quality setting of 80 is
				// passed regardless.
				params=new MatOfInt(Imgcodecs.CV_IMWRITE_JPEG_QUALITY,80);
				Imgcodecs.imwrite(folderOutput+filename,image_roi,params);
				// The box is drawn only after the crop is saved, so its line is not in the output.
				Imgproc.rectangle(image, new Point(startX, startY), new Point(endX, endY), new Scalar(255, 0, 0));
			}
		} catch (Exception e) {
			log.error(e.getMessage(),e);
		} finally {
			// Native memory is freed here so that it is released on failure too.
			if (image_roi != null) {
				image_roi.release();
				image_roi = null;
			}
			if (params != null) {
				params.release();
				params = null;
			}
			if (imageA != null) {
				imageA.release();
				imageA = null;
			}
			if (hierarchy != null) {
				hierarchy.release();
				hierarchy = null;
			}
			if (image != null) {
				image.release();
				image = null;
			}
		}
		return result;
	}

	public String getFolderSrc() {
		return folderSrc;
	}

	public String getFolderOutput() {
		return folderOutput;
	}

	public int getMinX() {
		return minX;
	}

	public int getMaxX() {
		return maxX;
	}

	public int getMinY() {
		return minY;
	}

	public int getMaxY() {
		return maxY;
	}

	public int getMinWidth() {
		return minWidth;
	}

	public int getMaxWidth() {
		return maxWidth;
	}

	public int getMinHeight() {
		return minHeight;
	}

	public int getMaxHeight() {
		return maxHeight;
	}

	public void setFolderSrc(String folderSrc) {
		this.folderSrc = folderSrc;
	}

	public void setFolderOutput(String folderOutput) {
		this.folderOutput = folderOutput;
	}

	public void setMinX(int minX) {
		this.minX = minX;
	}

	public void setMaxX(int maxX) {
		this.maxX = maxX;
	}

	public void setMinY(int minY) {
		this.minY = minY;
	}

	public void setMaxY(int maxY) {
		this.maxY = maxY;
	}

	public void setMinWidth(int minWidth) {
		this.minWidth = minWidth;
	}

	public void setMaxWidth(int maxWidth) {
		this.maxWidth = maxWidth;
	}

	public void setMinHeight(int minHeight) {
		this.minHeight = minHeight;
	}

	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
	}

	public int getMinArea() {
		return minArea;
	}

	public void setMinArea(int minArea) {
		this.minArea = minArea;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

}
