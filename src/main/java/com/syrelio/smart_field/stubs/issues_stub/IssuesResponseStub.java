/*
 * Response carrying an array of Issue objects on top of the inherited status and code, with key
 * names for each issue's fields and the error code 800 for no issues.
 */
package com.syrelio.smart_field.stubs.issues_stub;

import com.syrelio.smart_field.models.issues_model.Issue;
import com.syrelio.smart_field.stubs.base_stub.BaseResponseStub;

public class IssuesResponseStub extends BaseResponseStub {

    public static final String RESPONSE_TAG_REPORTED_BY = "reportedBy";
    public static final String RESPONSE_TAG_ISSUES = "issues";
    public static final String RESPONSE_TAG_DESCRIPTION = "desc";
    public static final String RESPONSE_TAG_REPORTED_AT = "reportedAt";
    public static final String RESPONSE_TAG_SITE_NAME = "siteName";
    /**
     * Same string as the inherited RESPONSE_TAG_STATUS.
     */
    public static final String RESPONSE_TAG_ISSUE_STATUS = "status";
    public static final String RESPONSE_TAG_ID = "id";
    public static final String RESPONSE_TAG_ERROR_CODE = "errorCode";

    public static final int ERROR_CODE_NO_ISSUES = 800;

    public Issue[] issues;

}
