/*
 * Wraps every failure of fetching, parsing or downloading in one checked exception that only this
 * package can create.
 */
package com.fenvetra.alpha;

/**
 * Any failure of a request. The cause is never null: a {@link com.fenvetra.alpha.net.WAHttpException}
 * for HTTP and I/O errors, an org.xml.sax.SAXException for an answer that is not well-formed XML,
 * or whatever else went wrong.
 */
public class WAException extends Exception {
	private static final long serialVersionUID = 1L;

	WAException(Throwable cause) {
		super(cause);
	}
}
