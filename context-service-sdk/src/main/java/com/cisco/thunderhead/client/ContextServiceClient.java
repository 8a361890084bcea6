package com.cisco.thunderhead.client;

import com.cisco.thunderhead.BaseDbBean;
import com.cisco.thunderhead.ContextObject;
import com.cisco.thunderhead.access.AccessToken;
import com.cisco.thunderhead.connector.Connector;
import com.cisco.thunderhead.errors.ApiException;
import com.cisco.thunderhead.plugin.Plugin;
import com.cisco.thunderhead.rest.FlushStatusBean;

import java.util.List;
import java.util.Map;

/**
 * Interface defining the communication functionality between a POD toolkit client and a Context Service.
 */
public interface ContextServiceClient extends Connector, Plugin{

    /**
     * Creates a context entry given a valid context entry.
     * Create will encrypt the context if fieldSets are attached to the context 
     * @param bean the context entry being persisted.
     * @param <T> BaseDbBean
     * @return ClientResponse
     */
    @Deprecated
    <T extends BaseDbBean> ClientResponse encryptAndCreate(T bean);
    
    /**
     * Creates a context entry given a valid context entry.
     * Create will encrypt the context if fieldSets are attached to the context 
     * @param bean the context entry being persisted.
     * @param <T> BaseDbBean
     * @return ClientResponse
     */
    <T extends BaseDbBean> ClientResponse create(T bean);
    
    /**
     * Creates a context entry as user
     * Create will encrypt the context if fieldSets are attached to the context 
     * @param bean the context entry being persisted.
     * @param auth user auth info
     * @param <T> BaseDbBean
     * @return the response
     */
    <T extends BaseDbBean> ClientResponse create(T bean, UserAuthInfo auth);
    
    /**
     * Update a context entry given a valid context entry.
     * Update will encrypt context if fieldSets are attached to the context 
     * @param bean the context entry being persisted
     * @param <T> BaseDbBean
     * @return ClientResponse
     */
    @Deprecated
    <T extends BaseDbBean> ClientResponse encryptAndUpdate(T bean);
    
    /**
     * Update a context entry given a valid context entry.
     * Update will encrypt context if fieldSets are attached to the context 
     * @param bean the context entry being persisted
     * @param <T> BaseDbBean
     * @return ClientResponse
     */
    <T extends BaseDbBean> ClientResponse update(T bean);
    
    /**
     * Update a context entry given a valid context entry as user
     * Update will encrypt context if fieldSets are attached to the context 
     * @param bean the context entry being persisted
     * @param auth user auth info
     * @param <T> BaseDbBean
     * @return ClientResponse
     */
    <T extends BaseDbBean> ClientResponse update(T bean, UserAuthInfo auth);
    
    /**
     * Retrieve a decrypted context entry based on the specified context entry id.
     * Retrieve will decrypt this context if fieldSets are attached to this context 
     * @param toReturn the class associated with the id. 
     * @param id The id of the context entry.
     * @param <T> BaseDbBean
     * @return The context entry.
     */
    @Deprecated
    <T extends BaseDbBean> T getAndDecrypt(Class<T> toReturn, String id);
    
    /**
     * Retrieve a decrypted context entry based on the specified context entry id.
     * Retrieve will decrypt this context if fieldSets are attached to this context 
     * @param toReturn the class associated with the id. 
     * @param id The id of the context entry.
     * @param <T> BaseDbBean
     * @return The context entry.
     */
    <T extends BaseDbBean> T get(Class<T> toReturn, String id);
    
    /**
     * Retrieve a decrypted context entry based on the specified context entry id.
     * Retrieve will decrypt this context if fieldSets are attached to this context 
     * @param toReturn the class associated with the id. 
     * @param id The id of the context entry.
     * @param auth user auth info
     * @param <T> BaseDbBean
     * @return The context entry.
     */
    <T extends BaseDbBean> T get(Class<T> toReturn, String id, UserAuthInfo auth);

    /**
     * Search for Context object or JSON data  by untyped query parameters. 
     * 
     * When accessing 'data' as part of context object, value of data item should be either primitive type [String, Number, Boolean]
     * or JSON formatted string e.g. "?data.starCount=-999&data.city=SanJoes&data.about.age=100&data.about.gender=male"
     * 
     * If you want to query for some object which is not one of the supported Mongo type, you must
     * query on each of the iternal properties of that object
     * 
     * @param toReturn the class associated with the search. 
     * @param queryParams Query parameters
     * @param op Whether each parameter should be evaluated as an AND or an OR (AllOrAny)
     * @param <T> BaseDbBean
     * @return List of Context objects
     */
    @Deprecated
    <T extends BaseDbBean> List<T> searchAndDecrypt(Class<T> toReturn, Map<String, String> queryParams, Operation op);
    
    /**
     * Search for Context object or JSON data  by untyped query parameters. 
     * 
     * When accessing 'data' as part of context object, value of data item should be either primitive type [String, Number, Boolean]
     * or JSON formatted string e.g. "?data.starCount=-999&data.city=SanJoes&data.about.age=100&data.about.gender=male"
     * 
     * If you want to query for some object which is not one of the supported Mongo type, you must
     * query on each of the iternal properties of that object
     * 
     * @param toReturn the class associated with the search. 
     * @param queryParams Query parameters
     * @param op Whether each parameter should be evaluated as an AND or an OR (AllOrAny)
     * @param <T> BaseDbBean
     * @return List of Context objects
     */
    <T extends BaseDbBean> List<T> search(Class<T> toReturn, Map<String, String> queryParams, Operation op);
    
    /**
     * Search for Context object or JSON data  by untyped query parameters as user
     * 
     * When accessing 'data' as part of context object, value of data item should be either primitive type [String, Number, Boolean]
     * or JSON formatted string e.g. "?data.starCount=-999&data.city=SanJoes&data.about.age=100&data.about.gender=male"
     * 
     * If you want to query for some object which is not one of the supported Mongo type, you must
     * query on each of the iternal properties of that object
     * 
     * @param toReturn the class associated with the search. 
     * @param queryParams Query parameters
     * @param op Whether each parameter should be evaluated as an AND or an OR (AllOrAny)
     * @param auth user auth info
     * @param <T> BaseDbBean
     * @return List of Context objects
     */
    <T extends BaseDbBean> List<T> search(Class<T> toReturn, Map<String, String> queryParams, Operation op, UserAuthInfo auth);
    
    /**
     * Search by query parameters, each key holding one or more values.
     * @param toReturn the class associated with the search.
     * @param searchParams query parameters
     * @param op whether the parameters are combined with AND or OR
     * @param <T> BaseDbBean
     * @return the matching entries
     */
    <T extends BaseDbBean> List<T> search(Class<T> toReturn, SearchParameters searchParams, Operation op);

    <T extends BaseDbBean> List<T> search(Class<T> toReturn, SearchParameters searchParams, Operation op, UserAuthInfo auth);

    /**
     * Updates only the given fields of a context entry and returns the entry as stored.
     */
    <T extends BaseDbBean> T patch(T bean);

    <T extends BaseDbBean> T patch(T bean, UserAuthInfo auth);

    /**
     * Gets a context object of the given type by ID or location URL.
     */
    ContextObject getContextObject(String type, String id);

    ContextObject getContextObject(String type, String id, UserAuthInfo auth);

    /**
     * Deletes a context object of the given type by ID or location URL.
     */
    void deleteContextObject(String type, String id);

    void deleteContextObject(String type, String id, UserAuthInfo auth);

    /**
     * Delete a given context entry.
     * @param bean The context entry.
     * @param <T> BaseDbBean
     */
    <T extends BaseDbBean> void delete(T bean);
    
    /**
     * Delete a given context entry as user.
     * @param bean The context entry.
     * @param auth user auth info
     * @param <T> BaseDbBean
     */
    <T extends BaseDbBean> void delete(T bean, UserAuthInfo auth);
    
    /** 
     * Delete a Context bean by ID
     * @param ctxClass the class of bean type
     * @param id id of bean
     * @param <T> BaseDbBean
     * @throws ApiException in case of error
     */
    <T extends BaseDbBean> void delete(Class<T> ctxClass, String id) throws ApiException;
    
    /** 
     * Delete a Context bean by ID as user
     * @param ctxClass the class of bean type
     * @param id id of bean
     * @param auth user auth info
     * @param <T> BaseDbBean
     * @throws ApiException in case of error
     */
    <T extends BaseDbBean> void delete(Class<T> ctxClass, String id, UserAuthInfo auth) throws ApiException;

    /**
     * Delete all the context entries for the specified entry type.
     * 
     * @param ctxClass the class of bean type
     * @param <T> BaseDbBean
     */
    <T extends BaseDbBean> void flush(Class<T> ctxClass);
    
    /**
     * Delete all the context entries for the specified entry type as user.
     * 
     * @param ctxClass the class of bean type
     * @param auth user auth info
     * @param <T> BaseDbBean
     */
    <T extends BaseDbBean> void flush(Class<T> ctxClass, UserAuthInfo auth);

    void flush(String type);

    void flush(String type, UserAuthInfo auth);

    /**
     * Waits up to waitSeconds for the flush of the entry type to complete.
     */
    <T extends BaseDbBean> FlushStatusBean waitForFlushComplete(Class<T> ctxClass, int waitSeconds);

    FlushStatusBean waitForFlushComplete(String type, int waitSeconds);

    <T extends BaseDbBean> FlushStatusBean waitForFlushComplete(Class<T> ctxClass, int waitSeconds, UserAuthInfo auth);

    FlushStatusBean waitForFlushComplete(String type, int waitSeconds, UserAuthInfo auth);

    /**
     * @return Access token associated with this client. Null if client is not associated with an access token.
     */
    AccessToken getAccessToken(String token);
}
