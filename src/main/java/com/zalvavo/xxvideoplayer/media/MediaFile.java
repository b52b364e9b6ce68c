/*
 * A serializable record of one video: path, file name, folder path, duration, size and resume
 * position. It travels between screens inside an intent extra.
 */
package com.zalvavo.xxvideoplayer.media;

import java.io.Serializable;

public class MediaFile implements Serializable
{
	private String path;
	private String fileName;
	private String folderPath;
	/**
	 * Milliseconds, the unit FileUtils formats.
	 */
	private long duration;
	/**
	 * Bytes.
	 */
	private long size;
	private int resumePosition;
	
	/**
	 * Strings start empty, not null, and numbers start at zero, so a record read before its
	 * setters run still gives usable values.
	 */
	public MediaFile () 
	{
		setPath("");
		setFileName("");
		setFolderPath("");
		setDuration(0);
		setSize(0);
		setResumePosition(0);
	}
	
	public String getPath() 
	{
		return path;
	}
	
	public String getFileName() 
	{
		return fileName;
	}
	
	public String getFolderPath() 
	{
		return folderPath;
	}
	
	public long getDuration() 
	{
		return duration;
	}
	
	public long getSize() 
	{
		return size;
	}
	
	public int getResumePosition() 
	{
		return resumePosition;
	}
	
	public void setPath(String path) 
	{
		this.path = path;
	}
	
	public void setFileName(String fileName) 
	{
		this.fileName = fileName;
	}
	
	public void setFolderPath(String folderPath) 
	{
		this.folderPath = folderPath;
	}
	
	public void setDuration(long duration) 
	{
		this.duration = duration;
	}
	
	public void setSize(long size) 
	{
		this.size = size;
	}
	
	public void setResumePosition(int resumePosition) 
	{
		this.resumePosition = resumePosition;
	}
}
