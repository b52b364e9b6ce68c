/*
 * Mutable holder for a media folder's display name, path and number of media files. A new instance
 * starts with empty strings and a count of 1, not 0, until the setters change them.
 */
package com.zalvavo.xxvideoplayer.media;

public class MediaFolder 
{
	private String displayName;
	private int numberOfMediaFiles;
	private String path;
	
	public MediaFolder () 
	{
		setDisplayName("");
		setNumberOfMediaFiles(1);
		setPath("");
	}
	
	public String getDisplayName() 
	{
		return displayName;
	}
	
	public int getNumberOfMediaFiles() 
	{
		return numberOfMediaFiles;
	}
	
	public String getPath() 
	{
		return path;
	}
	
	public void setDisplayName(String displayName) 
	{
		this.displayName = displayName;
	}
	
	public void setNumberOfMediaFiles(int numberOfMediaFiles) 
	{
		this.numberOfMediaFiles = numberOfMediaFiles;
	}
	
	public void setPath(String path) 
	{
		this.path = path;
	}
}
