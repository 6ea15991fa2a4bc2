/*
 * Request with category, type, title, code and cate filters for a caller-named module and method.
 */
package com.evtalor.threebears.model.request;

public class CateSearchRequest extends BaseRequest {
    public String cate_id;
    public String type;
    public String title;
    public String code;
    public String cate;

    public CateSearchRequest(String moduleName, String methodName) {
        super(moduleName, methodName);
    }
}
