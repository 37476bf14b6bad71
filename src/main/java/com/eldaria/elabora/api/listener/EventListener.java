/*
 * Generic registration contract: implementers add and drop listeners of type T.
 */
package com.eldaria.elabora.api.listener;

public interface EventListener<T> {
    
    void addEventListener(T listener);
    
    void removeEventListener(T listener);

}
