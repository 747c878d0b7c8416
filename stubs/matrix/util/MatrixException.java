// Stand-in for the ENOVIA server's MatrixException: the error of a call to the server.
package matrix.util;

public class MatrixException extends Exception {
	public MatrixException() {
		super();
	}

	public MatrixException(String message) {
		super(message);
	}
}
