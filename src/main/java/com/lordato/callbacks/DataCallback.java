/*
 * Generic callback that delivers either an obtained value of type T or a failure message.
 */
package com.lordato.callbacks;

public interface DataCallback<T> {

    void onDataObtained(T t);

    void onFailure(String message);
}
