package com.velvorix.nmg.pani.image.nodebuilderlist;

import com.velvorix.nmg.pani.image.nodebuilder.IImageNodeBuilder;

import java.util.List;

/**
 * Supplies the ordered builders that produce image nodes.
 */
public interface IImageNodeBuilderList {

	/**
	 * Returns the list of image node builders.
	 * @return
	 */
	public List<IImageNodeBuilder> getImageNodeBuilders();
	
}
