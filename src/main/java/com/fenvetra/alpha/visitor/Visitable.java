package com.fenvetra.alpha.visitor;

import java.io.Serializable;

/**
 * An element of a subpod's, info's or banner's contents: an image, plain text, image map,
 * input form, link or units entry. Callers tell them apart with instanceof.
 */
public interface Visitable extends Serializable {
}
