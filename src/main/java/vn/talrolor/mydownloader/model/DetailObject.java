/*
 * Holds an error code and message as two public mutable fields.
 */
package vn.talrolor.mydownloader.model;

public class DetailObject {

    public int errorcode;
    public String message;
}
