package com.velvorix.nmg.pani.image.urlformatter;

/**
 * Generalizes the image file name.  This interface is used so that consumers of imaged
 * views use the same file naming conventions for common uses.  Having applications submit
 * their own icon file naming conventions introduces the possibility of file naming mismatches.
 */
public interface IImageFileName {
	/** Gets the path to the image from the image directory.  This does not contain the server context path. */
	public String getImageFileName();
}
