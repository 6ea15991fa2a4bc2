/*
 * Log submission body. It copies the module and API names into ctroller and action so that they
 * appear in the payload, where BaseRequest's transient copies do not.
 */
package com.evtalor.threebears.model.request;

/**
 * 用于提交Log的请求参数
 *
 */
public class LogRequest extends BaseRequest implements Cloneable {

	// Api Path
	public String ctroller;
	public String action;

    // Log fields
	public long time;
	public String type;       // log type
	public String module;
	public String area;
	public String other;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /**
     * Returns null if the inherited clone throws. As a result clone() never actually throws, and
     * callers of either method must check for null.
     */
    public LogRequest copy() {
        LogRequest newObj = null;
		try {
            newObj = (LogRequest) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return newObj;
    }

    public LogRequest(String apiModule, String apiName) {
        super(apiModule, apiName);
        ctroller = apiModule;
        action = apiName;
    }

	

}
