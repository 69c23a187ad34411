// Stand-in for the Netless whiteboard SDK's Promise: the answer to an asynchronous call.
package com.herewhite.sdk.domain;

public interface Promise<T> {
    void then(T t);

    void catchEx(SDKError t);
}
