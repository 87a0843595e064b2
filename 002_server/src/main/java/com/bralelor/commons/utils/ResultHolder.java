/*
 * Mutable response envelope holding a success flag, a message and data, usually built through the
 * success and error factories. The public no-argument constructor and setters let JSON readers
 * such as RestTemplate in MicroService rebuild it from a reply.
 */
package com.bralelor.commons.utils;

/**
 * 接口统一返回结构
 */
public class ResultHolder {

    private boolean success;

    private String message;

    private Object data;

    public ResultHolder() {
    }

    public static ResultHolder success(Object data) {
        ResultHolder resultHolder = new ResultHolder();
        resultHolder.setSuccess(true);
        resultHolder.setData(data);
        return resultHolder;
    }

    /**
     * success stays false and data stays null, so an error holder carries only its message.
     */
    public static ResultHolder error(String message) {
        ResultHolder resultHolder = new ResultHolder();
        resultHolder.setMessage(message);
        return resultHolder;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
