/*
 * Error code and message from a response header; keys absent from the JSON keep placeholder
 * defaults, and a null read by a getter comes back as an empty string.
 */
package com.calvalin.illico.http.json;

public class JsonError {
    private String code =  "<unknown_error_code>";
    private String message = "<no_detail_message>";

    public String getMessage() {
        if (message==null) {
            return "";
        }
        return message;
    }

    public String getCode() {
        if (code==null) {
            return "";
        }
        return code;
    }
}
