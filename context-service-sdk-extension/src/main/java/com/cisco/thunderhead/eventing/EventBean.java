package com.cisco.thunderhead.eventing;

import com.cisco.thunderhead.BaseBean;
import com.google.gson.annotations.Expose;

/**
 * An event carries either a numeric value or a log message. Whichever field is not set keeps its
 * default: 0 for value, null for logMsg.
 */
public class EventBean extends BaseBean {
    @Expose private String   name;
    @Expose private String   type;
    @Expose private long     value   = 0;
    @Expose private String   logMsg  = null;

    public EventBean () {

    }
    
    /**
     * logMsg stays null.
     */
    public EventBean (String name, String type, long value) {
        this.name = name;
        this.type = type;
        this.value = value;
    }
    
    /**
     * value stays 0, so it cannot be told apart from a reported zero.
     */
    public EventBean (String name, String type, String logMsg) {
        this.name = name;
        this.type = type;
        this.logMsg = logMsg;
    }

    /**
     * Returns eventBean name.
     * 
     * @return eventBean name.
     */
    public String getName() {
        return name;
    }
    
    /**
     * Sets eventBean name.
     * 
     * @param name eventBean name.
     */
    public void setName(String name) {
        this.name = name;
    }    
    
    /**
     * Returns eventBean type.
     * 
     * @return eventBean type.
     */
    public String getType() {
        return type;
    }
    
    /**
     * Sets eventBean type.
     * 
     * @param type eventBean type.
     */
    public void setType(String type) {
        this.type = type;
    }    
    
    /**
     * Returns eventBean logMsg.
     * 
     * @return eventBean logMsg.
     */
    public String getLogMsg() {
        return logMsg;
    }
    
    /**
     * Sets eventBean logMsg.
     * 
     * @param logMsg eventBean logMsg.
     */
    public void setLogMsg(String logMsg) {
        this.logMsg = logMsg;
    }
    
    /**
     * Returns eventBean value.
     * 
     * @return eventBean value.
     */
    public long getValue() {
        return value;
    }
    
    /**
     * Sets eventBean value.
     * 
     * @param value eventBean value.
     */
    public void setValue(long value) {
        this.value = value;
    }    
    
    /**
     * Returns name, value, type and logMsg of this eventBean. 
     * 
     * @return one string with name, value, type and logMsg of this eventBean. 
     */
    public String getLogString() {
        // Null fields print as "null". For example: "EventBean name: n, EventBean value: 0,
        // EventBean type: t, EventBean logMsg: null".
        StringBuilder userStrBuf = new StringBuilder();
        
        userStrBuf.append("EventBean name: " + getName() 
                          + ", ");
        
        userStrBuf.append("EventBean value: " + getValue() 
                          + ", ");
        
        userStrBuf.append("EventBean type: " + getType() 
                          + ", ");
                
        userStrBuf.append("EventBean logMsg: " + getLogMsg());
 
        return userStrBuf.toString();
}
    
}
