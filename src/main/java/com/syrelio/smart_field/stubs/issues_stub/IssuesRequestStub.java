/*
 * Request for issues that adds the paging fields pageNo and pageSize to the inherited request
 * fields; the constants for comments, status and issueId name keys that have no matching field
 * here.
 */
package com.syrelio.smart_field.stubs.issues_stub;

import com.syrelio.smart_field.stubs.base_stub.BaseRequestStub;

public class IssuesRequestStub extends BaseRequestStub {

    public static final String REQUEST_PARAM_COMMENTS = "comments";
    public static final String REQUEST_PARAM_PAGE_NO = "pageNo";
    public static final String REQUEST_PARAM_PAGE_SIZE = "pageSize";
    public static final String REQUEST_PARAM_STATUS = "status";
    public static final String REQUEST_PARAM_ISSUE_ID = "issueId";

    public int pageNo;
    public int pageSize;

}
