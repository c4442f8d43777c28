/*
 * Declares a public class with no fields, methods or constructors of its own.
 */
package info.solritra.markazuzzaitunah;

public class PdfPrint {
}
