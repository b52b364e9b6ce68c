/*
 * Plain mutable holder for a video's details: duration, file name, format, location, resolution
 * and size. Every value is kept as a string, so callers format durations or sizes before storing
 * them. Each field stays null until its setter is called.
 */
package com.zalvavo.xxvideoplayer.media;

public class VideoFileInfo 
{
	private String duration;
	private String fileName;
	private String format;
	private String location;
	private String resolution;
	private String size;
	
	public String getDuration() 
	{
		return duration;
	}
	
	public String getFileName()
	{
		return fileName;
	}
	
	public String getFormat() 
	{
		return format;
	}
	
	public String getLocation() 
	{
		return location;
	}
	
	public String getResolution()
	{
		return resolution;
	}
	
	public String getSize() 
	{
		return size;
	}
	
	public void setDuration(String duration) 
	{
		this.duration = duration;
	}

	public void setFileName(String fileName)
	{
		this.fileName = fileName;
	}
	
	public void setFormat(String format) 
	{
		this.format = format;
	}
	
	public void setLocation(String location) 
	{
		this.location = location;
	}
	
	public void setResolution(String resolution)
	{
		this.resolution = resolution;
	}
	
	public void setSize(String size) 
	{
		this.size = size;
	}
}
