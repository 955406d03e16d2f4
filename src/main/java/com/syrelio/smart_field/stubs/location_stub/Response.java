/*
 * One result entry in LocationResponseStub: status, code and request number.
 */
package com.syrelio.smart_field.stubs.location_stub;

public class Response{
    public String status;
    public int code;
    public int requestNo;
}
