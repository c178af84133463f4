/*
 * A Visitable content element, so it can stand among a subpod's contents, that wraps only the
 * image of the units table.
 */
package com.fenvetra.alpha;

import com.fenvetra.alpha.visitor.Visitable;

/** A table of the units used in a pod, as an image. */
public class WAUnits implements Visitable {
	private static final long serialVersionUID = 1L;

	private final WAImage image;

	WAUnits(WAImage image) {
		this.image = image;
	}

	public WAImage getImage() {
		return image;
	}
}
